/*
 * Reports the default locale's language code, looked up fresh on every call rather than stored.
 */
package com.galnovel.sports.betwinner.pojos;

import java.util.Locale;

/**
 * App configuration read when notification settings change.
 */
public class Config {

    /**
     * The device's language code, such as "en".
     */
    public String getLanguageForNotifications() {
        return Locale.getDefault().getLanguage();
    }
}
