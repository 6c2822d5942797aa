/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.norsarex.lok_poll;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norsarex.lok_poll.permission.C2D_MESSAGE";
    }
}
