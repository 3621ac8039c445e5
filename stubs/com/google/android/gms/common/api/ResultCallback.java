// Stand-in for Play services' ResultCallback: called with the result of a pending
// call of the stand-in sign-in API.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
