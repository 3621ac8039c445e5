/*
 * Shows a full-screen ad screen with a countdown, then closes itself. startActivity packs logo,
 * slogan and a preferred provider into intent extras, and onCreate reads them back through
 * parseIntentExtra and sets up the views. Once the root view has a height, setupLayouts sizes the
 * layout and calls begin. begin starts a one-second tick that closes the screen at zero and calls
 * requestAd. requestAd picks one provider unit from the app's manifest meta-data by weight and
 * hands the ad container to that provider's loader, which onDestroy releases.
 */
package com.velsadex.slib.activity.ad;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SProbability;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SAdActivity extends SActivityBase {

    private static final String TAG = "SAdActivity";
    private static final boolean DEBUG = false;

    /**
     * Height in dp of the bottom logo and slogan strip; setupLayouts converts it with
     * SScreen.dp2Px, and a value of 0 or less hides the strip.
     */
    private static final int DEF_BOTTOM_H = 100;
    /**
     * Seconds before the screen closes on its own; each tick of mRunnable takes one off.
     */
    private static final int DEF_COUNTDOWN_TIME = 10;
    /**
     * Seconds during which the start and countdown buttons ignore taps. With the defaults the
     * buttons work after 2 ticks and the screen closes after 10.
     */
    private static final int DEF_DISABLE_TIME = 2;
    private static final int DEF_BG_COLOR = Color.WHITE;
    /**
     * Margin in dp around the ad container, applied only when it is positive.
     */
    private static final int DEF_AD_AREA_MARGIN = 0;

    /**
     * Provider indices; they index ID and are the spId values that newLoader switches on, and
     * EXTRA_AD_FIRST_CHOICE carries one of them.
     */
    public static final int ADSPID_ADMOB = 0;
    public static final int ADSPID_FACEBOOK = 1;
    public static final int ADSPID_ADMOB_EXPRESS = 2;
    /**
     * Number of providers and loop bound in requestAd; as a first-choice value it matches no
     * provider, so no unit gets extra weight.
     */
    private static final int ADSPID_MAX = 3;

    public static final String EXTRA_BOTTOM_H = "BOTTOM_H";
    public static final String EXTRA_LOGO_RES_ID = "LOGO_RES_ID";
    public static final String EXTRA_TEXT_LOGO_RES_ID = "TEXT_LOGO_RES_ID";
    public static final String EXTRA_SLOGAN = "SLOGAN";
    public static final String EXTRA_COUNTDOWN_TIME = "COUNTDOWN_TIME";
    public static final String EXTRA_DISABLE_TIME = "DISABLE_TIME";
    public static final String EXTRA_DISPLAY_START_BUTTON = "DISPLAY_START_BUTTON";
    public static final String EXTRA_BACKGROUND_COLOR = "BACKGROUND_COLOR";
    public static final String EXTRA_AD_AREA_MARGIN = "AD_AREA_MARGIN";
    public static final String EXTRA_AD_FIRST_CHOICE = "AD_FIRST_CHOICE";

    /**
     * Manifest meta-data keys read in requestAd, one per provider index.
     */
    private static final String ID[] = {
            "com.velsadex.ad.admob.id",
            "com.velsadex.ad.facebook.id",
            "com.velsadex.ad.admob.express.id"
    };

    /**
     * A unit ID is used only if its length exceeds this, so it needs at least 17 characters.
     */
    private static final int ADS_ID_MIN_LENGTH = 16;

    /**
     * Pairs a provider index with its unit ID; an entry's position in mAdUnitList equals the
     * position of its weight in requestAd's weight list.
     */
    private class AdUnitId {
        int spId;
        String unitId;

        AdUnitId(int spId, String unitId) {
            this.spId = spId;
            this.unitId = unitId;
        }
    }

    private int     mBottomHeight = DEF_BOTTOM_H;
    private int     mLogoResId = 0;
    private int     mTextLogoResId = 0;
    private String  mSlogan = "";
    private int     mCountdownTime = DEF_COUNTDOWN_TIME;
    private int     mDisableTime = DEF_DISABLE_TIME;
    private boolean mDisplayStartButton = true;
    private int     mBackgroundColor = DEF_BG_COLOR;
    private int     mAdAreaMargin = DEF_AD_AREA_MARGIN;
    private int     mFirstChoice = ADSPID_MAX;

    /**
     * True until setupLayouts has run once, so repeated layout callbacks cannot start a second
     * countdown or ad request.
     */
    private boolean mLayoutPending = true;

    private List<AdUnitId> mAdUnitList = new ArrayList<>();
    private RelativeLayout mLayAdContainer;
    private STextButton mStbCountdown;

    private Handler mHandler;
    /**
     * Lowers both counters, shows the new count, and then either finishes the activity or posts
     * itself one second later. A countdown that starts at 0 or less finishes on the first tick.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCountdownTime--;
            if (mDisableTime > 0) mDisableTime--;
            displayCountdown();
            if (mCountdownTime <= 0) {
                finish();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private SAdLoaderBase mLoader;

    /**
     * setupLayouts can call begin from inside onCreate before mStbCountdown is looked up, so the
     * button may still be null here.
     */
    private void displayCountdown() {
        if (mStbCountdown != null) {
            mStbCountdown.setText(String.format(Locale.US, "%ds", mCountdownTime));
        }
    }

    /**
     * Called once from setupLayouts, after the container has a size; the first tick comes one
     * second after the starting count is shown.
     */
    private void begin() {
        displayCountdown();
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000);
        requestAd();
    }

    /**
     * Any spId other than the three providers gives null, and requestAd then requests nothing.
     */
    private SAdLoaderBase newLoader(int spId, String unitId) {
        SAdLoaderBase loader = null;
        switch (spId) {
            case ADSPID_ADMOB:
                loader = new SAdmobLoader(unitId);
                break;
            case ADSPID_FACEBOOK:
                loader = new SFacebookAdLoader(unitId);
                break;
            case ADSPID_ADMOB_EXPRESS:
                loader = new SAdmobExpressLoader(unitId);
                break;
        }
        return loader;
    }

    /**
     * Without extras every field keeps its initializer, and a missing key falls back to the same
     * defaults.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBottomHeight = bundle.getInt(EXTRA_BOTTOM_H, DEF_BOTTOM_H);
            mLogoResId = bundle.getInt(EXTRA_LOGO_RES_ID, 0);
            mTextLogoResId = bundle.getInt(EXTRA_TEXT_LOGO_RES_ID, 0);
            mSlogan = bundle.getString(EXTRA_SLOGAN, "");
            mCountdownTime = bundle.getInt(EXTRA_COUNTDOWN_TIME, DEF_COUNTDOWN_TIME);
            mDisableTime = bundle.getInt(EXTRA_DISABLE_TIME, DEF_DISABLE_TIME);
            mDisplayStartButton = bundle.getBoolean(EXTRA_DISPLAY_START_BUTTON, true);
            mBackgroundColor = bundle.getInt(EXTRA_BACKGROUND_COLOR, DEF_BG_COLOR);
            mAdAreaMargin = bundle.getInt(EXTRA_AD_AREA_MARGIN, DEF_AD_AREA_MARGIN);
            mFirstChoice = bundle.getInt(EXTRA_AD_FIRST_CHOICE, ADSPID_MAX);
        }
    }

    /**
     * Each usable unit gets weight 10. The first choice's weight is then raised to the sum of all
     * weights plus 10.
     */
    private void requestAd() {
        int totalWeight = 0, firstChoiceId = -1;
        List<Integer> weightList = new ArrayList<>();

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            for (int i = 0; i < ADSPID_MAX; i++) {
                String unitId;
                if ((unitId = ai.metaData.getString(ID[i])) != null) {
                    if (!unitId.isEmpty() &&
                        (unitId.length() > ADS_ID_MIN_LENGTH)) {
                        mAdUnitList.add(new AdUnitId(i, unitId));
                        weightList.add(10);
                        totalWeight += 10;
                        if (mFirstChoice == i) {
                            // Stores the position in weightList, not the provider index, because
                            // skipped providers shift positions.
                            firstChoiceId = weightList.size() - 1;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, e.getMessage());
        }

        // Example: all three units valid and mFirstChoice 1 give weights 10,10,10 and a total of
        // 30. The total becomes 40 and the list becomes 10,40,10.
        if ((firstChoiceId >= 0) && (firstChoiceId < weightList.size())) {
            totalWeight += 10;
            weightList.set(firstChoiceId, totalWeight);
        }

        SProbability sProbability = new SProbability(weightList);
        int result = sProbability.elect();

        // The elected index is used against mAdUnitList, which is aligned with weightList; an
        // index outside it, as always happens when no unit qualified, leaves the container empty.
        if ((result >= 0) &&
            (result < mAdUnitList.size())) {
            AdUnitId id = mAdUnitList.get(result);
            // Kept in a field so onDestroy can release it.
            mLoader = newLoader(id.spId, id.unitId);
            if (mLoader != null) {
                mLoader.request(mLayAdContainer);
            }
        }
    }

    /**
     * Applies colour, margin and strip height before begin, so the container already has its final
     * size when a loader measures it.
     */
    private void setupLayouts() {
        findViewById(R.id.slib_activity_ad).
                setBackgroundColor(mBackgroundColor);

        if (mAdAreaMargin > 0) {
            // The cast requires the ad container's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layPrms = (RelativeLayout.LayoutParams)mLayAdContainer.getLayoutParams();
            layPrms.setMargins(
                    SScreen.dp2Px(mAdAreaMargin),
                    SScreen.dp2Px(mAdAreaMargin),
                    SScreen.dp2Px(mAdAreaMargin),
                    SScreen.dp2Px(mAdAreaMargin)
            );
            mLayAdContainer.setLayoutParams(layPrms);
        }

        RelativeLayout layBottom = findViewById(R.id.slib_aad_lay_bottom);
        if (mBottomHeight > 0) {
            layBottom.getLayoutParams().height = SScreen.dp2Px(mBottomHeight);
            layBottom.setVisibility(View.VISIBLE);
        } else {
            layBottom.setVisibility(View.GONE);
        }

        begin();
    }

    /**
     * With no logo and an empty slogan, only a bottom height of 0 is sent, which hides the strip;
     * slogan must not be null. Passing 0,0 to overridePendingTransition opens the screen without
     * animation.
     */
    public static void startActivity(SActivityBase activity, int logoResId, String slogan, int textLogoResId, int firstChoice) {
        if (activity != null) {
            Intent intent = new Intent(activity, SAdActivity.class);
            if ((logoResId == 0) && slogan.isEmpty()) {
                intent.putExtra(SAdActivity.EXTRA_BOTTOM_H, 0);
            } else {
                intent.putExtra(SAdActivity.EXTRA_LOGO_RES_ID, logoResId);
                intent.putExtra(SAdActivity.EXTRA_TEXT_LOGO_RES_ID, textLogoResId);
                intent.putExtra(SAdActivity.EXTRA_SLOGAN, slogan);
            }
            intent.putExtra(EXTRA_AD_FIRST_CHOICE, firstChoice);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it already holds while the base class's onCreate runs.
        fullscreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_ad);

        // Disable the Back key while the ad is displayed.
        disableBackKey = true;
        allowLaunchAdActivity = false;

        parseIntentExtra();

        mLayAdContainer = findViewById(R.id.slib_aad_lay_ad_container);

        RelativeLayout layMain = findViewById(R.id.slib_activity_ad);
        // During onCreate the root normally has no height yet, so setup waits for a layout pass
        // that gives it one.
        if (layMain.getHeight() > 0) {
            mLayoutPending = false;
            setupLayouts();
        } else {
            mLayoutPending = true;
        }
        // The listener stays attached and fires on every layout change, so mLayoutPending decides
        // whether setup still has to run.
        layMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending) {
                    if (v.getHeight() > 0) {
                        mLayoutPending = false;
                        setupLayouts();
                    }
                }
            }
        });

        ImageView ivLogo = findViewById(R.id.slib_aad_iv_logo);
        // Resource IDs of 0 or less mean no image, and the view is removed from the layout.
        if (mLogoResId > 0) {
            ivLogo.setImageResource(mLogoResId);
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }

        RelativeLayout layAdSlogan = findViewById(R.id.slib_aad_lay_slogan);
        TextView tvSlogan = findViewById(R.id.slib_aad_tv_slogan);
        // The text logo is shown only together with a non-empty slogan.
        if (!mSlogan.isEmpty()) {
            tvSlogan.setText(mSlogan);
            layAdSlogan.setVisibility(View.VISIBLE);
            ImageView ivLogoText = findViewById(R.id.slib_aad_iv_text_logo);
            if (mTextLogoResId > 0) {
                ivLogoText.setImageResource(mTextLogoResId);
                ivLogoText.setVisibility(View.VISIBLE);
            } else {
                ivLogoText.setVisibility(View.GONE);
            }
        } else {
            layAdSlogan.setVisibility(View.GONE);
        }

        STextButton stbStart = findViewById(R.id.slib_aad_stb_start);
        stbStart.setVisibility(mDisplayStartButton ? View.VISIBLE : View.GONE);
        // Both buttons close the screen only after mDisableTime has counted down to 0; earlier
        // taps do nothing.
        stbStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisableTime <= 0) finish();
            }
        });

        mStbCountdown = findViewById(R.id.slib_aad_stb_countdown);
        mStbCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisableTime <= 0) finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops further ticks, so mRunnable cannot call finish or update the
        // button after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        if (mLoader != null) {
            mLoader.release();
        }
        disableBackKey = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets fade animations for the transition away from this screen.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
}
