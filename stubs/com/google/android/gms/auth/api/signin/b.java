// Stand-in for the Google Sign-In SDK's sign-in result (short name b): no Google account service
// here, so it is never a success and carries no account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class b {

    private final Status mStatus;

    public b(Status status) {
        mStatus = status;
    }

    /**
     * The signed-in account: always null here.
     */
    public GoogleSignInAccount a() {
        return null;
    }

    public Status b() {
        return mStatus;
    }

    /**
     * Whether sign-in succeeded: never, here.
     */
    public boolean c() {
        return false;
    }
}
