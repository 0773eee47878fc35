/*
 * Permission names as fully qualified string constants under the app package, usable wherever a
 * permission string is expected.
 */
package com.beltavik;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.beltavik.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE="com.beltavik.permission.MAPS_RECEIVE";

        public static final String UA_DATA="com.beltavik.permission.UA_DATA";
    }
}
