/*
 * Exposes one custom permission name as a compile-time string constant for code to reference.
 */
package com.SollaNix.FlirtChat.Match.Singles;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.SollaNix.FlirtChat.Match.Singles.permission.C2D_MESSAGE";
    }
}
