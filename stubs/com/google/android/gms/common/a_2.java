// Stand-in for Play services' connection result (short name a_2): no Google Play services here,
// so every one made tells of a failed connection.
package com.google.android.gms.common;

public class a_2 {

    public a_2() {
    }
}
