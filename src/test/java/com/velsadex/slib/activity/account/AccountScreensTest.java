/*
 * Robolectric tests of the library's account screens as reached from this app. They cover the
 * sign-in screen's buttons and the settings screen's notification switch and feedback row. They
 * also cover the signed-in info screen with its gender picker and its result codes, and OAuth
 * sign-in failing for both providers. Each test starts from reset settings. open builds, sets up
 * and idles an activity, and next takes the next intent an activity started, so each call uses up
 * one intent.
 */
package com.velsadex.slib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SGenderSelActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.oauth.SOAuthLogin;
import com.velsadex.slib.widget.setuplist.SSetupList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, and the 500 ms idle lets work posted at start-up
        // run.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Screens.idle(500);
        return activity;
    }

    private static Intent next(Activity activity) {
        // Returns null once nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String chooserText(Intent chooser) {
        // Asserts that the intent is a chooser, then unwraps the send intent it carries and
        // returns that intent's text extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps a setup-list row as SSetupListItem listens: touch down, then up. */
    private static void tapRow(SSetupList list, int row) {
        View lay = list.getChildAt(row).findViewById(R.id.slib_setup_list_lay_item);
        // Down at time 0 and up at 10 ms, both at (1,1) inside the row's layout, so the row's
        // touch listener sees a complete press.
        lay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.idle(100);
    }

    @Test
    public void accountButtonOpensSignInScreenWhoseButtonsShareRateAndSay() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, com.velsadex.doodledrawing.R.id.sib_account);
        Intent intent = next(main);
        // With no user signed in after the reset, the account button opens the sign-in screen.
        assertEquals(SAccountActivity.class.getName(), intent.getComponent().getClassName());

        SAccountActivity acc = open(SAccountActivity.class, intent);
        ImageView logo = acc.findViewById(R.id.slib_aca_iv_logo);
        // The logo is identified by the resource it was created from, the app's own login logo.
        assertEquals(com.velsadex.doodledrawing.R.drawable.login_logo_doodledrawing,
                shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNull(next(acc));  // started from inside the app: no launch ad

        for (int id : new int[]{R.id.slib_aca_sib_facebook, R.id.slib_aca_sib_g_plus, R.id.slib_aca_sib_orchid}) {
            // The toast record is cleared on each pass, so the latest text belongs to that click.
            ShadowToast.reset();
            Screens.click(acc, id);
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }
        // None of the provider buttons signs the user in or grants VIP.
        assertFalse(SConfigsBase.getUserAccInfo().isVip());

        Screens.click(acc, R.id.slib_aca_sib_share);
        Intent share = next(acc);
        // The shared text must match exactly, including the store search link.
        assertEquals("Doodle on your photos, then share them. Get it on Google Play: "
                + "https://play.google.com/store/search?q=doodledrawing", chooserText(share));

        Screens.click(acc, R.id.slib_aca_sib_rate);
        assertEquals("market://details?id=com.velsadex.doodledrawing", next(acc).getDataString());

        Screens.click(acc, R.id.slib_aca_sib_upgrade);
        assertEquals(SAccountPromotionActivity.class.getName(), next(acc).getComponent().getClassName());

        Screens.click(acc, R.id.slib_aca_sib_setting);
        assertEquals(SAccSettingsActivity.class.getName(), next(acc).getComponent().getClassName());
        // Back finishes the screen.
        Screens.click(acc, R.id.slib_aca_sib_back);
        assertTrue(acc.isFinishing());
    }

    @Test
    public void settingsNotificationSwitchStoresItsSideAndFeedbackOpensStore() {
        // Notifications start on, so the first click must turn them off.
        SConfigsBase.setNotificationOn(true);
        SAccSettingsActivity set = open(SAccSettingsActivity.class, new Intent());
        SSetupList list = set.findViewById(R.id.slib_asa_ssl_list);
        // Row 1 shows a switch, and each click flips the stored notification flag.
        View sw = list.getChildAt(1).findViewById(R.id.slib_setup_list_sis_switch);
        assertEquals(View.VISIBLE, sw.getVisibility());
        sw.performClick();
        assertFalse(SConfigsBase.isNotificationOn());
        sw.performClick();
        assertTrue(SConfigsBase.isNotificationOn());

        // Row 2 is the feedback row; its tap opens the same store page as the rate button.
        tapRow(list, 2);
        assertEquals("market://details?id=com.velsadex.doodledrawing", next(set).getDataString());
    }

    @Test
    public void signedInUserGetsInfoScreenWhoseGenderRowReturnsTheChoice() throws Exception {
        MainActivity main = Screens.startMain();
        SUserAccInfo info = new SUserAccInfo();
        info.loginType = SUserAccInfo.LOGIN_TYPE.GOOGLE;
        // A login type is stored before the click, so the account button opens the info screen
        // instead.
        SConfigsBase.setUserAccInfo(info);
        Screens.click(main, com.velsadex.doodledrawing.R.id.sib_account);
        Intent intent = next(main);
        assertEquals(SAccountInfoActivity.class.getName(), intent.getComponent().getClassName());

        SAccountInfoActivity infoAct = open(SAccountInfoActivity.class, intent);
        SSetupList list = infoAct.findViewById(R.id.slib_aca_if_ssl_list);
        // Row 0 opens the promotion screen, and row 4 starts the gender picker for a result.
        tapRow(list, 0);
        assertEquals(SAccountPromotionActivity.class.getName(), next(infoAct).getComponent().getClassName());
        tapRow(list, 4);
        ShadowActivity.IntentForResult sel = shadowOf(infoAct).getNextStartedActivityForResult();
        assertEquals(SGenderSelActivity.class.getName(), sel.intent.getComponent().getClassName());

        // The picker is opened three times with the same intent, once for each way out: female,
        // male and back.
        SGenderSelActivity female = open(SGenderSelActivity.class, sel.intent);
        Screens.click(female, R.id.slib_gsa_lay_female);
        assertTrue(female.isFinishing());
        assertEquals(SGenderSelActivity.RESULT_CODE_FEMALE, shadowOf(female).getResultCode());

        SGenderSelActivity male = open(SGenderSelActivity.class, sel.intent);
        Screens.click(male, R.id.slib_gsa_lay_male);
        assertEquals(SGenderSelActivity.RESULT_CODE_MALE, shadowOf(male).getResultCode());

        SGenderSelActivity back = open(SGenderSelActivity.class, sel.intent);
        Screens.click(back, R.id.slib_gsa_sib_back);
        assertTrue(back.isFinishing());
        assertEquals(SGenderSelActivity.RESULT_CODE_CANCEL, shadowOf(back).getResultCode());
    }

    @Test
    public void signInThroughEitherProviderEndsInFailureNeverVip() {
        SAccountActivity acc = open(SAccountActivity.class, new Intent());
        final List<String> results = new ArrayList<>();
        // The callback records each outcome in order, using the fail cause's enum name.
        SOAuthLogin.OnResultCallback cb = new SOAuthLogin.OnResultCallback() {
            @Override
            public void loggedIn() {
                results.add("in");
            }

            @Override
            public void failed(SOAuthLogin.FailCause cause) {
                results.add(cause.name());
            }
        };

        SOAuthLogin google = new SOAuthLogin(acc);
        google.login(SOAuthLogin.Provider.GOOGLE, cb);
        // The sign-in activity started for a result is taken so that its request code can be fed
        // back.
        ShadowActivity.IntentForResult signIn = shadowOf(acc).getNextStartedActivityForResult();
        Screens.idle(100);
        // Even RESULT_OK with an empty intent fails, reporting first CONNECTION_FAILED and then
        // LOGIN_FAILED.
        google.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("[CONNECTION_FAILED, LOGIN_FAILED]", results.toString());

        results.clear();
        SOAuthLogin facebook = new SOAuthLogin(acc);
        facebook.login(SOAuthLogin.Provider.FACEBOOK, cb);
        Screens.idle(100);
        // The other provider reports LOGIN_FAILED alone.
        assertEquals("[LOGIN_FAILED]", results.toString());

        SUserAccInfo info = SConfigsBase.getUserAccInfo();
        // The failed attempts leave login type NONE and no VIP.
        assertEquals(SUserAccInfo.LOGIN_TYPE.NONE, info.loginType);
        assertFalse(info.isVip());
    }
}
