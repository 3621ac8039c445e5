// Stand-in for the Google Sign-In SDK's GoogleSignInOptions: no Google account service here, so
// the options hold nothing.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    /**
     * The default sign-in options.
     */
    public static final GoogleSignInOptions e = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /**
     * Builder. b() returns the builder itself, and d() builds the options.
     */
    public static final class a_2 {

        public a_2(GoogleSignInOptions options) {
        }

        /**
         * Asks for the email address.
         */
        public a_2 b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}
