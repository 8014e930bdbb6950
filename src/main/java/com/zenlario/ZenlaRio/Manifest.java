/*
 * Holds the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.zenlario.ZenlaRio;

/**
 * Permission for FCM
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenlario.ZenlaRio.permission.C2D_MESSAGE";
    }
}
