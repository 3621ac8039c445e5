// Stand-in for the Facebook SDK's AccessToken: no Facebook service here, so no
// one is ever logged in and there is never a current token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    /**
     * The current token: always null here.
     */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
