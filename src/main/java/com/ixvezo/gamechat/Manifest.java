/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.ixvezo.gamechat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvezo.gamechat.permission.C2D_MESSAGE";
    }
}
