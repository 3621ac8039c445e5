/*
 * Base for provider logins that holds the owner activity and a result callback.
 * setOnResultCallback replaces the callback, which may be null, so subclasses check it before
 * reporting. Subclasses supply login, logout, revoke and activity-result handling.
 */
package com.velsadex.slib.oauth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

abstract class SOAuthLoginBase {
    private static final String TAG = "SOAuthLoginBase";
    private static final boolean DEBUG = false;

    FragmentActivity mOwner;
    SOAuthLogin.OnResultCallback mOnResultCallback;

    SOAuthLoginBase(FragmentActivity owner) {
        mOwner = owner;
    }

    void setOnResultCallback(SOAuthLogin.OnResultCallback callback) {
        mOnResultCallback = callback;
    }

    abstract void login();

    abstract void logout();

    abstract void revoke();

    abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
