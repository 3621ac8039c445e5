// Stand-in for a Play services internal check (short name c), used by com.google.firebase.a.a_2.
package com.google.android.gms.common.internal;

public final class c {

    private c() {
    }

    /**
     * Returns the reference, or throws NullPointerException if it is null.
     */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
