/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which can't be had here: it logs the
 * topic subscriptions that the real one would ask the push service for.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only logs; the SDK registers the topic with the push service.
     */
    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribe " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i("FirebaseMessaging", "unsubscribe " + topic);
    }
}
