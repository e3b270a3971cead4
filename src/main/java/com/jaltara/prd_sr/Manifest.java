/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.jaltara.prd_sr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jaltara.prd_sr.permission.C2D_MESSAGE";
    }
}
