// Stand-in for the Google Sign-In SDK's entry point (short name a_2): no Google account service
// here, so each sign-in attempt fails through the client's connection-failed listener, no one is
// ever signed in, and signing out or revoking only reports that it is done.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.h;

public final class a_2 {

    /**
     * Names the sign-in API when it is added to a client.
     */
    public static final String f = "sign-in";

    public static final SignInApi k = new SignInApi();

    private a_2() {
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
        public Intent a(c client) {
            client.reportConnectionFailed();
            return new Intent(ACTION_SIGN_IN);
        }

        /**
         * Reads the sign-in result: never a success, since no one can sign in here.
         */
        public b a(Intent data) {
            return new b(new Status("no sign-in service"));
        }

        /**
         * Signs out. No one is signed in here, so there is nothing to clear.
         */
        public Pending b(c client) {
            return new Pending(new Status("signed out"));
        }

        /**
         * Revokes access. None was ever granted here.
         */
        public Pending c(c client) {
            return new Pending(new Status("access revoked"));
        }
    }

    /**
     * A call whose result is already known. a(callback) delivers it, posted to the main looper.
     */
    public static final class Pending {
        private final Status mStatus;

        private Pending(Status status) {
            mStatus = status;
        }

        public void a(final h<Status> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(mStatus);
                }
            });
        }
    }
}
