/*
 * Holds permission name strings for this application package as constants other code can
 * reference.
 */
package com.pelrodor.pelrodor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelrodor.pelrodor.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.pelrodor.pelrodor.permission.MAPS_RECEIVE";
    }
}
