/*
 * Gives callers one entry point for OAuth login with a chosen provider. login() first reads the
 * stored account info. If that account's login type matches the requested provider it reports
 * loggedIn, and otherwise it logs that provider out. It then creates or reuses the provider
 * instance, sets the callback and starts its login. logout() and onActivityResult() forward to the
 * current instance and do nothing before the first login().
 */
package com.velsadex.slib.oauth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;

// Steps:
// - Call login() to start login transaction and receive callback (if needed);
// - Call logout() to log out of the current login;
// - Call onActivityResult() in owner's onActivityResult() callback;

public class SOAuthLogin {
    private static final String TAG = "SOAuthLogin";
    private static final boolean DEBUG = false;

    private SOAuthLoginBase mLoginIns;
    private Provider mProvider;
    private FragmentActivity mOwner;

    public enum Provider {
        GOOGLE,
        FACEBOOK
    }

    public enum FailCause {
        UNKNOWN,
        CONNECTION_FAILED,
        LOGIN_FAILED,
        CANCELED
    }

    @SuppressWarnings("unused")
    public interface OnResultCallback {
        void loggedIn();
        void failed(FailCause cause);
    }

    public SOAuthLogin(FragmentActivity owner) {
        mOwner = owner;
    }

    /**
     * Compares enum names as strings, so a stored GOOGLE type matches Provider.GOOGLE even though
     * the two are different enum types.
     */
    private static boolean alreadyLoggedIn(Provider provider, SUserAccInfo accInfo) {
        return accInfo.loginType.toString().equals(provider.toString());
    }

    /**
     * A fresh instance for the stored login type, used only for the check below. Any other type
     * returns null, which skips that check.
     */
    private static SOAuthLoginBase loadLoginIns(FragmentActivity owner, SUserAccInfo accInfo) {
        SOAuthLoginBase result = null;
        if (accInfo.loginType == SUserAccInfo.LOGIN_TYPE.GOOGLE) {
            result = new SGoogleLogin(owner);
        } else if (accInfo.loginType == SUserAccInfo.LOGIN_TYPE.FACEBOOK) {
            result = new SFacebookLogin(owner);
        }
        return result;
    }

    public void login(Provider provider, final OnResultCallback callback) {
        Log.i(TAG, "login");
        SUserAccInfo accInfo = SConfigsBase.getUserAccInfo();
        SOAuthLoginBase loginIns = loadLoginIns(mOwner, accInfo);
        if (loginIns != null) {
            // When the stored login matches, loggedIn is reported here, and the provider's own
            // login still runs below.
            if (alreadyLoggedIn(provider, accInfo)) {
                if (callback != null) callback.loggedIn();
            } else {
                loginIns.logout();
            }
        }

        // The instance is kept and reused on later calls for the same provider; another provider
        // gets its own.
        if (mLoginIns == null || mProvider != provider) {
            mProvider = provider;
            // Only a provider outside the switch cases returns early, before any callback is set.
            switch (provider) {
                case GOOGLE:
                    mLoginIns = new SGoogleLogin(mOwner);
                    break;
                case FACEBOOK:
                    mLoginIns = new SFacebookLogin(mOwner);
                    break;
                default:
                    return;
            }
        }

        // The callback is replaced on every login(), so earlier callers stop receiving results.
        mLoginIns.setOnResultCallback(callback);
        mLoginIns.login();
    }

    public void logout() {
        if (mLoginIns != null) {
            mLoginIns.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mLoginIns != null) {
            mLoginIns.onActivityResult(requestCode, resultCode, data);
        }
    }
}
