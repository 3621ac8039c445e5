// Stand-in for the Google Sign-In SDK's GoogleSignInResult: no Google account service
// here, so it is never a success and carries no account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {

    private final Status mStatus;

    public GoogleSignInResult(Status status) {
        mStatus = status;
    }

    /**
     * The signed-in account: always null here.
     */
    public GoogleSignInAccount getSignInAccount() {
        return null;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Whether sign-in succeeded: never, here.
     */
    public boolean isSuccess() {
        return false;
    }
}
