/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galnovel.sports.betwinner;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galnovel.sports.betwinner.permission.C2D_MESSAGE";
    }
}
