// Stand-in for Play services' ConnectionResult: no Google Play services here,
// so every one made tells of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public ConnectionResult() {
    }
}
