// Stand-in for a Play services internal type (short name dk), only named by
// com.google.firebase.a.a_2.
package com.google.android.gms.internal;

public class dk {
}
