/*
 * Drives SOAuthLogin and SFacebookLogin on a fresh account screen and records each callback, in
 * order, as loggedIn or as the FailCause name. The first test switches provider on the same login
 * object after a Google attempt. The second calls the private handleResult by reflection to feed
 * it a null profile.
 */
package com.velsadex.slib.oauth;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.account.SAccountActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {
    /**
     * Both callbacks append here, and the tests compare its toString, so both the order and the
     * number of callbacks matter.
     */
    private final List<String> results = new ArrayList<>();
    private final SOAuthLogin.OnResultCallback callback = new SOAuthLogin.OnResultCallback() {
        @Override
        public void loggedIn() {
            results.add("loggedIn");
        }

        @Override
        public void failed(SOAuthLogin.FailCause cause) {
            results.add(cause.name());
        }
    };

    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
    }

    @Test
    public void loginWithTheOtherProviderRunsThatProvidersLogin() {
        SAccountActivity acc = Screens.startAccount();
        SOAuthLogin login = new SOAuthLogin(acc);
        login.login(SOAuthLogin.Provider.GOOGLE, callback);
        Screens.idle(100);
        // Taking the started activity off the queue leaves the queue empty, so the null check
        // below sees only what the Facebook login starts; clearing results drops any Google
        // callback.
        shadowOf(acc).getNextStartedActivityForResult();  // the Google sign-in screen
        results.clear();

        login.login(SOAuthLogin.Provider.FACEBOOK, callback);
        Screens.idle(100);
        assertNull(shadowOf(acc).getNextStartedActivityForResult());
        assertEquals("[LOGIN_FAILED]", results.toString());  // the stand-in Facebook login fails
    }

    @Test
    public void facebookProfileRequestWithNoProfileReportsAFailedLogin() {
        SFacebookLogin facebook = new SFacebookLogin(Screens.startAccount());
        facebook.setOnResultCallback(callback);
        // A null JSONObject passed as the profile must lead to LOGIN_FAILED, not to loggedIn or an
        // exception.
        ReflectionHelpers.callInstanceMethod(facebook, "handleResult", ClassParameter.from(JSONObject.class, null));
        assertEquals("[LOGIN_FAILED]", results.toString());
    }
}
