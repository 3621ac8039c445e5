// Stand-in for the Facebook SDK's LoginResult: no Facebook service here, so no
// login ever succeeds and no result is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public abstract class LoginResult {

    /**
     * The access token.
     */
    public abstract AccessToken getAccessToken();
}
