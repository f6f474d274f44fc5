/*
 * Declares two permission name constants, C2D_MESSAGE and MAPS_RECEIVE, both prefixed with the
 * app's package name.
 */
package com.ralvinor.capitalmovie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvinor.capitalmovie.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ralvinor.capitalmovie.MAPS_RECEIVE";
    }
}
