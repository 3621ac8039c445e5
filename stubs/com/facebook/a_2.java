// Stand-in for the Facebook SDK's access token (short name a_2): no Facebook service here, so no
// one is ever logged in and there is never a current token.
package com.facebook;

public final class a_2 {

    private a_2() {
    }

    /**
     * The current token: always null here.
     */
    public static a_2 a() {
        return null;
    }
}
