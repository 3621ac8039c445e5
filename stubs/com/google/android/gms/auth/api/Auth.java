// Stand-in for the Google Sign-In SDK's entry point, Auth: no Google account service
// here, so each sign-in attempt fails through the client's connection-failed listener, no one is
// ever signed in, and signing out or revoking only reports that it is done.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /**
     * Names the sign-in API when it is added to a client.
     */
    public static final String GOOGLE_SIGN_IN_API = "sign-in";

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {

        /**
         * No activity answers this action here.
         */
        private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.stub.SIGN_IN";

        private SignInApi() {
        }

        /**
         * Returns the sign-in intent. The attempt fails at once: the client reports a failed
         * connection.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            client.reportConnectionFailed();
            return new Intent(ACTION_SIGN_IN);
        }

        /**
         * Reads the sign-in result: never a success, since no one can sign in here.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(new Status("no sign-in service"));
        }

        /**
         * Signs out. No one is signed in here, so there is nothing to clear.
         */
        public Pending signOut(GoogleApiClient client) {
            return new Pending(new Status("signed out"));
        }

        /**
         * Revokes access. None was ever granted here.
         */
        public Pending revokeAccess(GoogleApiClient client) {
            return new Pending(new Status("access revoked"));
        }
    }

    /**
     * A call whose result is already known. setResultCallback(callback) delivers it, posted to the main looper.
     */
    public static final class Pending {
        private final Status mStatus;

        private Pending(Status status) {
            mStatus = status;
        }

        public void setResultCallback(final ResultCallback<Status> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(mStatus);
                }
            });
        }
    }
}
