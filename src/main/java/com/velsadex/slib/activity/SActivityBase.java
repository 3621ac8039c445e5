/*
 * A base activity that, on each resume, runs a fixed chain of takeover checks: ad screen,
 * permissions, guide, account-security prompt, then rating prompt. It stops at the first check
 * that returns true and records that in isOnResumeFinished, so subclasses can tell whether resume
 * was taken over. The startActivity overrides tag both the outgoing intent and this activity's own
 * intent with the package name. parseIntentExtra reads and strips that tag on resume, so screens
 * opened from inside the app, or returned to from one, skip the ad check. Guide entries live in
 * one static map keyed by activity class and shared by every instance.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velsadex.slib.activity.ad.SAdActivity;
import com.velsadex.slib.activity.ad.SRewardVideoAd;
import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.strategy.SAccSecurityPromptStrategy;
import com.velsadex.slib.strategy.SAdStrategy;
import com.velsadex.slib.strategy.SAskScoringStrategy;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SGuideView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SActivityBase extends AppCompatActivity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;

    public static final String EXTRA_START_ACTIVITY_FROM = "EXTRA_START_ACTIVITY_FROM";

    protected boolean fullscreen = false;
    protected boolean keepScreenOn = false;
    protected boolean disableBackKey = false;
    protected boolean allowSysFontScale = false;
    protected boolean allowLaunchAdActivity = true;
    protected boolean allowAskScoring = false;
    protected boolean allowAskAccSecurity = false;

    protected int adLogoResId = 0;
    protected int adTextLogoResId = 0;
    protected int adSloganResId = 0;

    protected List<String> permissionList;
    protected boolean isOnResumeFinished = false;
    protected boolean rewardVideoAdOn = false;

    private SRewardVideoAd mSRewardVideoAd;
    private boolean mStartFromInsider = false;

    private static HashMap<Class, SGuideView.GuideInfo> sGuideMap = new HashMap<>();

    /**
     * Returns true only after launching the ad screen, which ends the resume chain; returns false
     * as soon as SAdStrategy.pass accepts the current account info. The slogan stays an empty
     * string unless a positive resource id was configured.
     */
    private boolean adCheck() {
        if (SAdStrategy.pass(SConfigsBase.getUserAccInfo())) return false;

        String adSlogan = "";
        if (adSloganResId > 0) adSlogan = getString(adSloganResId);

        SAdActivity.startActivity(this, adLogoResId, adSlogan, adTextLogoResId, 0);

        return true;
    }

    /**
     * The tag counts only when it equals this app's package name; any other value or a missing tag
     * leaves mStartFromInsider false. The tag is removed afterwards, so a later resume counts as
     * coming from outside unless startActivity has put it back on this intent in the meantime.
     */
    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String strFrom = extras.getString(EXTRA_START_ACTIVITY_FROM, "");
            if (strFrom.equals(getApplicationInfo().packageName)) mStartFromInsider = true;
            Log.i(TAG, "pack " + strFrom);
        }
        getIntent().removeExtra(EXTRA_START_ACTIVITY_FROM);

        Log.i(TAG, "mStartFromInsider " + mStartFromInsider);
    }

    /**
     * Stores the current epoch time as the last ad display time.
     */
    public void clearAdCounts() {
        SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
    }

    public void clearGuideMap() {
        sGuideMap.clear();
    }

    /**
     * Looks up the entry for the runtime subclass, not SActivityBase. It returns that entry only
     * when its id equals the guide step stored in SConfigsBase, so a registered guide stays hidden
     * until the step matches.
     */
    public SGuideView.GuideInfo getGuideToBeShown() {
        if (sGuideMap != null) {
            SGuideView.GuideInfo tmp = sGuideMap.get(getClass());
            if (tmp != null && SConfigsBase.getGuideStepId() == tmp.id) return tmp;
        }
        return null;
    }

    @Override
    public Resources getResources() {
        if (allowSysFontScale) {
            return super.getResources();
        } else {
            return SScreen.getDefFontResources(this, super.getResources());
        }
    }

    /**
     * Because fullscreen and keepScreenOn are read here, subclasses must set them before calling
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UI. variables
        SScreen.load(this);

        SConfigsBase.load(this, getApplicationInfo().packageName);

        adLogoResId = SConfigsBase.getAdLogoResId();
        adTextLogoResId = SConfigsBase.getAdTextLogoResId();
        adSloganResId = SConfigsBase.getAdSloganResId();

        // A fresh list is made on each create; subclasses add to it after super.onCreate, and
        // onResume passes it to SPermissions.check.
        permissionList = new ArrayList<>();

        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//set Full screen.
        }
        if (keepScreenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//set keep screen on.
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mSRewardVideoAd != null) mSRewardVideoAd.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is swallowed, by returning true; every other key goes to the default
        // handling.
        if (disableBackKey) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (mSRewardVideoAd != null) mSRewardVideoAd.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        SPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (mSRewardVideoAd != null) mSRewardVideoAd.onResume();

        // Both flags are reset first so a value from the previous resume cannot leak into this
        // one.
        mStartFromInsider = false;
        isOnResumeFinished = false;
        parseIntentExtra();
        // Example: returning here from a screen opened through startActivity finds the tag on this
        // intent, so the ad check is skipped even when ads are allowed.
        if (!startFromInsiders() && allowLaunchAdActivity) {
            isOnResumeFinished = adCheck();
            if (isOnResumeFinished) return;
        }

        // Each remaining step ends the chain when it reports true, so at most one takeover happens
        // per resume.
        isOnResumeFinished = SPermissions.check(this, permissionList);
        if (isOnResumeFinished) return;

        SGuideView.GuideInfo guide = getGuideToBeShown();
        if (guide != null) {
            SGuideView.open(this, guide);
            isOnResumeFinished = true;
            return;
        }

        if (allowAskAccSecurity) {
            isOnResumeFinished = SAccSecurityPromptStrategy.check(this, SConfigsBase.getUserAccInfo());
            if (isOnResumeFinished) return;
        }

        if (allowAskScoring) {
            isOnResumeFinished = SAskScoringStrategy.check(this);
            if (isOnResumeFinished) return;
        }
    }

    public void putIntoGuideMap(Class cls, SGuideView.GuideInfo guideInfo) {
        sGuideMap.put(cls, guideInfo);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The reward ad exists only if rewardVideoAdOn was set before setContentView; otherwise
        // showRewardVideoAd does nothing.
        if (rewardVideoAdOn) mSRewardVideoAd = new SRewardVideoAd(this);
    }

    public void showRewardVideoAd(SRewardVideoAd.OnRewardResult result) {
        if (mSRewardVideoAd != null) {
            // Resets the last ad time before showing, which is the clearAdCounts step.
            clearAdCounts();
            mSRewardVideoAd.setOnRewardResult(result);
            mSRewardVideoAd.show();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            // Null intents are silently ignored. Tagging this activity's own intent too makes the
            // next onResume here treat the return as in-app.
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivity(intent);

            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent != null) {
            intent.putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
            super.startActivityForResult(intent, requestCode);

            getIntent().putExtra(EXTRA_START_ACTIVITY_FROM, getApplicationInfo().packageName);
        }
    }

    protected boolean startFromInsiders() {
        return mStartFromInsider;
    }
}
