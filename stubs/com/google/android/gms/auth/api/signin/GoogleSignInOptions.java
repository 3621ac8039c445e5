// Stand-in for the Google Sign-In SDK's GoogleSignInOptions: no Google account service here, so
// the options hold nothing.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    /**
     * The default sign-in options.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /**
     * requestEmail() returns the builder itself, and build() builds the options.
     */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Asks for the email address.
         */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
