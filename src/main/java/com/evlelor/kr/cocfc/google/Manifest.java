/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.evlelor.kr.cocfc.google;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.evlelor.kr.cocfc.google.permission.C2D_MESSAGE";
    }
}
