/*
 * Signs in with Google Sign-In through a GoogleApiClient that the constructor builds, using the
 * default sign-in options plus email. login() starts the sign-in activity under RC_SIGN_IN, and
 * the owner must forward its onActivityResult so the result intent can be parsed and handleResult
 * can report loggedIn or LOGIN_FAILED. A client connection failure reports CONNECTION_FAILED.
 * logout() and revoke() are asynchronous calls whose status goes to one shared result callback.
 */
package com.velsadex.slib.oauth;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velsadex.slib.oauth.SOAuthLogin.FailCause;

class SGoogleLogin extends SOAuthLoginBase {
    private static final String TAG = "SGoogleLogin";
    private static final boolean DEBUG = false;

    // Request code for the sign-in activity result.
    private static final int RC_SIGN_IN = 0x9001;

    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener;
    private ResultCallback<Status> mResultCallback;
    private GoogleApiClient mGoogleApiClient;

    SGoogleLogin(FragmentActivity owner) {
        super(owner);

        // Handed to enableAutoManage, so it fires when the auto-managed client cannot connect.
        mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (mOnResultCallback != null) {
                    mOnResultCallback.failed(FailCause.CONNECTION_FAILED);
                }
            }
        };

        // Built once per instance. enableAutoManage ties the client's connect and disconnect to
        // the owner activity's lifecycle.
        mGoogleApiClient = newGoogleApiClient(mOwner, mOnConnectionFailedListener);

        // Shared by logout() and revoke() to receive their completion status.
        mResultCallback = new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (mOnResultCallback != null) {
                    mOnResultCallback.failed(FailCause.LOGIN_FAILED);
                }
            }
        };
    }

    private void handleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();

            // The account fields are gathered only for the log line. Each is appended only when
            // the account is non-null and the value is non-empty, so a missing photo URL just
            // shortens the text.
            StringBuilder sb = new StringBuilder();
            if ((acct != null) && !TextUtils.isEmpty(acct.getId())) sb.append("Id: " + acct.getId() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.getEmail())) sb.append("Email: " + acct.getEmail() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.getDisplayName())) sb.append("DisplayName: " + acct.getDisplayName() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.getFamilyName())) sb.append("FamilyName: " + acct.getFamilyName() + "\r\n");
            if ((acct != null) && !TextUtils.isEmpty(acct.getGivenName())) sb.append("GivenName: " + acct.getGivenName() + "\r\n");
            if ((acct != null) && (acct.getPhotoUrl() != null) && !TextUtils.isEmpty(acct.getPhotoUrl().toString()))
                sb.append("PhotoUrl: " + acct.getPhotoUrl().toString());

            Log.i(TAG, "onActivityResult " + sb.toString());

            // Called even when the account is null, because success depends only on
            // result.isSuccess().
            if (mOnResultCallback != null) {
                mOnResultCallback.loggedIn();
            }
        } else {
            // Sign-in failed.
            Log.i(TAG, "onActivityResult " + result.getStatus() + ", " + result.isSuccess());

            if (mOnResultCallback != null) {
                mOnResultCallback.failed(FailCause.LOGIN_FAILED);
            }
        }
    }

    /**
     * Static, so it uses only the activity and listener passed in, as the constructor needs it
     * before the instance is complete.
     */
    private static GoogleApiClient newGoogleApiClient(FragmentActivity owner, GoogleApiClient.OnConnectionFailedListener listener) {
        GoogleSignInOptions gso;
        // Sign-in options based on the default sign-in configuration.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        return new GoogleApiClient.Builder(owner)
                .enableAutoManage(owner, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    void login() {
        // With no owner activity nothing starts and no callback is made.
        if (mOwner != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            mOwner.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    @Override
    void logout() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                mResultCallback);
    }

    @Override
    void revoke() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                mResultCallback);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The result is parsed from the returned intent, and handleResult decides success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleResult(result);
        }
    }
}
