// Stand-in for Play services' Status: a result with a short message, made only by the stand-in
// sign-in API.
package com.google.android.gms.common.api;

public final class Status {

    private final String mMessage;

    public Status(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "Status: " + mMessage;
    }
}
