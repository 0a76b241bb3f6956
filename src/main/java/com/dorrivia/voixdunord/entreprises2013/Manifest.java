/*
 * Holds this package's C2D_MESSAGE permission name used for cloud-to-device push messages.
 */
package com.dorrivia.voixdunord.entreprises2013;

public final class Manifest {

    public final static class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dorrivia.voixdunord.entreprises2013.permission.C2D_MESSAGE";
    }
}
