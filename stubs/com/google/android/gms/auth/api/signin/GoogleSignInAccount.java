// Stand-in for the Google Sign-In SDK's GoogleSignInAccount: no one can sign in here, so no
// account is ever made.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public abstract class GoogleSignInAccount {

    /**
     * Id.
     */
    public abstract String a();

    /**
     * Email.
     */
    public abstract String c();

    /**
     * Display name.
     */
    public abstract String d();

    /**
     * Given name.
     */
    public abstract String e();

    /**
     * Family name.
     */
    public abstract String f();

    /**
     * Photo URL.
     */
    public abstract Uri g();
}
