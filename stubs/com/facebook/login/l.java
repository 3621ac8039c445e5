// Stand-in for the Facebook SDK's login result (short name l): no Facebook service here, so no
// login ever succeeds and no result is ever made.
package com.facebook.login;

import com.facebook.a_2;

public abstract class l {

    /**
     * The access token.
     */
    public abstract a_2 a();
}
