/*
 * Logs in through the Facebook SDK and reports the outcome to the callback held by the base class.
 * With no current access token, login() registers a callback on the shared LoginManager through a
 * lazily made CallbackManager and then asks for read permissions. The owner must forward its
 * activity result to onActivityResult, because that is how the CallbackManager routes the outcome
 * to the registered callback. On success a Graph "me" request runs asynchronously, and
 * handleResult reads the profile fields from its JSON and reports loggedIn. A cancel reports
 * CANCELED and an SDK error reports LOGIN_FAILED.
 */
package com.velsadex.slib.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velsadex.slib.oauth.SOAuthLogin.FailCause;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

class SFacebookLogin extends SOAuthLoginBase {
    private static final String TAG = "SFacebookLogin";
    private static final boolean DEBUG = false;

    /**
     * Passed to logInWithReadPermissions as the read permissions to request.
     */
    private static final String[] PERMISSIONS = { "public_profile", "email", "user_birthday" };
    /**
     * Sent as the "fields" parameter of the "me" request, so only these fields can come back.
     * handleResult reads most of them plus "email".
     */
    private static final String PROFILE_FIELDS =
            "id,cover,name,first_name,last_name,age_range,link,gender,locale,picture,timezone,updated_time,birthday,location,verified";

    private CallbackManager mCallbackManager;

    SFacebookLogin(FragmentActivity owner) {
        super(owner);
    }

    private CallbackManager getCallbackManager() {
        // Created once and reused, because the same manager must receive both the registered
        // callback and the later activity result.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        return mCallbackManager;
    }

    private LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }

    /**
     * A request that ended with an error has no object and reports LOGIN_FAILED. A missing "id"
     * or a JSON error returns without calling loggedIn() or failed(). Optional fields are copied
     * only when present.
     */
    private void handleResult(JSONObject object) {
        Log.i(TAG, "login handleResult");
        if (object == null) {
            if (mOnResultCallback != null) {
                mOnResultCallback.failed(FailCause.LOGIN_FAILED);
            }
            return;
        }
        Bundle bundle = new Bundle();
        try {
            // getString throws JSONException when "id" is absent, which ends the method through
            // the outer catch.
            String id = object.getString("id");
            try {
                // Builds a picture URL from the id with a fixed 200 by 150 size. Like a JSON
                // error, a MalformedURLException here ends the method without reporting either
                // outcome.
                URL profilePic = new URL("https://graph.facebook.com/" + id + "/picture?width=200&height=150");
                bundle.putString("profile_pic", profilePic.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }
            bundle.putString("id", id);
            // Each optional field is checked with has() first, so an absent field is skipped
            // instead of throwing and aborting the whole result.
            if (object.has("name"))
                bundle.putString("name", object.getString("name"));
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("age_range"))
                bundle.putString("age_range", object.getString("age_range"));
            if (object.has("link"))
                bundle.putString("link", object.getString("link"));
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("locale"))
                bundle.putString("locale", object.getString("locale"));
            if (object.has("picture"))
                bundle.putString("picture", object.getString("picture"));
            if (object.has("timezone"))
                bundle.putString("timezone", object.getString("timezone"));
            if (object.has("updated_time"))
                bundle.putString("updated_time", object.getString("updated_time"));
            if (object.has("birthday"))
                bundle.putString("birthday", object.getString("birthday"));
            if (object.has("location"))
                bundle.putString("location", object.getString("location"));
            if (object.has("verified"))
                bundle.putString("verified", object.getString("verified"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing JSON");
            return;
        }

        // Reached only when the id and every present field were read without an exception.
        if (mOnResultCallback != null) {
            mOnResultCallback.loggedIn();
        }
    }

    @Override
    void login() {
        // When AccessToken.getCurrentAccessToken() returns non-null, loggedIn is reported at once without any login request.
        if (AccessToken.getCurrentAccessToken() == null) {
            // Registered on each login() that has no token. The callback runs only after the owner
            // passes the activity result to onActivityResult.
            getLoginManager().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    // prepare profile request
                    GraphRequest request = GraphRequest.newMeRequest(
                            result.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // object can be null when the request failed, which
                                    // handleResult reports as LOGIN_FAILED.
                                    handleResult(object);
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", PROFILE_FIELDS);
                    request.setParameters(parameters);
                    // Returns at once, and the profile arrives later in onCompleted.
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    if (mOnResultCallback != null) {
                        mOnResultCallback.failed(FailCause.CANCELED);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    if (mOnResultCallback != null) {
                        mOnResultCallback.failed(FailCause.LOGIN_FAILED);
                    }
                }
            });

            // grant permission
            getLoginManager().logInWithReadPermissions(
                    mOwner,
                    Arrays.asList(PERMISSIONS));
        } else {
            // An existing token counts as already logged in, so no permission request or profile
            // fetch is made.
            if (mOnResultCallback != null) {
                mOnResultCallback.loggedIn();
            }
        }
    }

    @Override
    void logout() {
        // Logging out is skipped when there is no current token, so calling this twice is
        // harmless.
        if (AccessToken.getCurrentAccessToken() != null) {
            getLoginManager().logOut();
        }
    }

    @Override
    void revoke() {

    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives before any login() created the manager cannot be routed, so it is
        // reported as UNKNOWN.
        if (mCallbackManager == null) {
            if (mOnResultCallback != null) {
                mOnResultCallback.failed(FailCause.UNKNOWN);
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
