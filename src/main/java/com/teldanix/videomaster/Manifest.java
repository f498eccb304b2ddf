/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.teldanix.videomaster;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "reverse.videomaker.effect.permission.C2D_MESSAGE";
    }
}
