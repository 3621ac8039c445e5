// Stand-in for Play services' result callback (short name h): called with the result of a pending
// call of the stand-in sign-in API.
package com.google.android.gms.common.api;

public interface h<R> {

    void onResult(R result);
}
