package com.velsadex.slib.oauth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b;
import com.google.android.gms.common.a_2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;
import com.google.android.gms.common.api.h;
import com.velsadex.slib.oauth.SOAuthLogin.FailCause;

/**
 * Google sign-in. The API client is built once in the constructor and bound to the owner.
 */
class SGoogleLogin extends SOAuthLoginBase {
    private static final String TAG = "SGoogleLogin";
    private static final boolean DEBUG = false;

    // Request code for the sign-in activity result.
    private static final int RC_SIGN_IN = 0x9001;

    private c.c_2 mOnConnectionFailedListener;
    private h<Status> mResultCallback;
    private c mGoogleApiClient;

    SGoogleLogin(FragmentActivity owner) {
        super(owner);

        // A failed client connection is reported as CONNECTION_FAILED, whatever the login state.
        mOnConnectionFailedListener = new c.c_2() {
            @Override
            public void onConnectionFailed(a_2 connectionResult) {
                if (mOnResultCallback != null) {
                    mOnResultCallback.failed(FailCause.CONNECTION_FAILED);
                }
            }
        };

        mGoogleApiClient = newInstance(mOwner, mOnConnectionFailedListener);

        // Shared by logout() and revoke() as the handler of their pending results.
        mResultCallback = new h<Status>() {
            @Override
            public void onResult(Status status) {
                if (mOnResultCallback != null) {
                    mOnResultCallback.failed(FailCause.LOGIN_FAILED);
                }
            }
        };
    }

    private void handleResult(b result) {
        // Each account field is logged only when the account is non-null and the field non-empty.
        if (result.c()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.a();

            StringBuilder sb = new StringBuilder();
            if ((acct != null) && !TextUtils.isEmpty(acct.a())) sb.append("Id: " + acct.a() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.c())) sb.append("Email: " + acct.c() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.d())) sb.append("DisplayName: " + acct.d() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.f())) sb.append("FamilyName: " + acct.f() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.e())) sb.append("GivenName: " + acct.e() + "\r\n");
            if ((acct != null) && (acct.g() != null) && !TextUtils.isEmpty(acct.g().toString()))
                sb.append("PhotoUrl: " + acct.g().toString());

            Log.i(TAG, "onActivityResult " + sb.toString());

            if (mOnResultCallback != null) {
                mOnResultCallback.loggedIn();
            }
        } else {
            // Sign-in failed.
            Log.i(TAG, "onActivityResult " + result.b() + ", " + result.c());

            if (mOnResultCallback != null) {
                mOnResultCallback.failed(FailCause.LOGIN_FAILED);
            }
        }
    }

    private static c newInstance(FragmentActivity owner, c.c_2 listener) {
        GoogleSignInOptions gso;
        // Sign-in options based on the default sign-in configuration.
        gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.e)
                .b()
                .d();
        c result =  new c.a_2(owner)
                .a(owner, listener)
                .a(com.google.android.gms.auth.api.a_2.f, gso)
                .b();
        return result;
    }

    @Override
    void login() {
        // Without an owner nothing starts, and no callback is made.
        if (mOwner != null) {
            Intent signInIntent = com.google.android.gms.auth.api.a_2.k.a(mGoogleApiClient);
            mOwner.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    void logout() {
        com.google.android.gms.auth.api.a_2.k.b(mGoogleApiClient).a(
                mResultCallback);
    }

    @Override
    void revoke() {
        com.google.android.gms.auth.api.a_2.k.c(mGoogleApiClient).a(
                mResultCallback);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code belong to someone else and are ignored.
        if (requestCode == RC_SIGN_IN) {
            b result = com.google.android.gms.auth.api.a_2.k.a(data);
            handleResult(result);
        }
    }
}
