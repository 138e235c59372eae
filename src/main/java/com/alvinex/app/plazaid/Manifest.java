package com.alvinex.app.plazaid;

/**
 * Permission names as string constants, for code that has to name these permissions.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alvinex.app.restaurant.permission.C2D_MESSAGE";

        /**
         * Allows the app to receive data from Google Maps Android API
         */
        public static final String MAPS_RECEIVE="com.alvinex.app.restaurant.permission.MAPS_RECEIVE";
    }
}
