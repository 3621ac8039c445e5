/*
 * Keeps one dk reference, passed to c.a before it is stored, and declares three empty nested
 * classes.
 */
package com.google.firebase.a;

import com.google.android.gms.internal.dk;

public final class a_2 {
    private final dk a;

    public a_2(dk a) {
        com.google.android.gms.common.internal.c.a(a);
        this.a = a;
    }

    public static class c {}

    public static class b {}

    public static class a_3 {}
}
