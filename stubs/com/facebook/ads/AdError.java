// Stand-in for the Facebook Audience Network SDK's AdError: no ad server here, so the only error
// made is a no-fill.
package com.facebook.ads;

public class AdError {

    static final int NO_FILL_ERROR_CODE = 1001;

    private final int mErrorCode;

    AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
