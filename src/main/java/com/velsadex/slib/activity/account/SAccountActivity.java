/*
 * Shows the account screen for a user who is not logged in, and chooses between that screen and
 * the logged-in info screen. The static startActivity reads the login state from SConfigsBase and
 * starts either SAccountInfoActivity or this class, passing logo and slogan resource ids as
 * extras. onCreate reads those extras, creates an SOAuthLogin and wires each header and social
 * button. onActivityResult passes results to that login helper. Both entering and pausing use the
 * same fade transition pair.
 */
package com.velsadex.slib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SHttpLink;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAccInfo;
import com.velsadex.slib.oauth.SOAuthLogin;

public class SAccountActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccountActivity";

    /**
     * Intent extra keys read back by parseIntentExtra; the slogan key has the same string value as
     * SAccountInfoActivity's key.
     */
    public static final String EXTRA_LOGO_RES_ID = "LOGO_RES_ID";
    public static final String EXTRA_SLOGAN_RES_ID = "SLOGAN_RES_ID";

    /**
     * Zero means no resource was passed; the logo and slogan are then left out.
     */
    private int mLogoResId = 0;
    private int mSloganResId = 0;
    /**
     * Created in onCreate, so it is null for any result delivered before onCreate has run.
     */
    private SOAuthLogin mOAuthLogin;

    /**
     * Does nothing when activityBase is null. A user counts as logged in only when the stored info
     * exists and its loginType is not NONE. Logged-in users go to SAccountInfoActivity, which
     * receives only the slogan id; everyone else comes here with both ids.
     */
    public static void startActivity(SActivityBase activityBase, int logoResId,
                                     int sloganResId) {
        if (activityBase != null) {
            Intent intent;
            SUserAccInfo info = SConfigsBase.getUserAccInfo();
            if (info != null && info.loginType != SUserAccInfo.LOGIN_TYPE.NONE) {
                intent = new Intent(activityBase, SAccountInfoActivity.class);
                intent.putExtra(SAccountInfoActivity.EXTRA_SLOGAN_RES_ID, sloganResId);
            } else {
                intent = new Intent(activityBase, SAccountActivity.class);
                intent.putExtra(EXTRA_LOGO_RES_ID, logoResId);
                intent.putExtra(EXTRA_SLOGAN_RES_ID, sloganResId);
            }
            activityBase.startActivity(intent);
            // Applies the fade pair right after the start call so it replaces the default
            // animation for this transition.
            activityBase.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the OAuth helper can finish a login flow it started; skipped
        // while the helper is null.
        if (mOAuthLogin != null) {
            mOAuthLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_account);

        parseIntentExtra();
        mOAuthLogin = new SOAuthLogin(this);

        // Checks for a positive id, so the layout's default logo stays when no logo id was given.
        if (mLogoResId > 0) {
            ImageView iv_logo = findViewById(R.id.slib_aca_iv_logo);
            iv_logo.setImageResource(mLogoResId);
        }

        findViewById(R.id.slib_aca_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.slib_aca_sib_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SAccountActivity.this, SAccSettingsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.slib_aca_sib_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SAccountActivity.this, getString(R.string.slib_coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.slib_aca_sib_g_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SAccountActivity.this, getString(R.string.slib_coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.slib_aca_sib_orchid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls logout on the OAuth helper before showing the coming-soon toast.
                mOAuthLogin.logout();
                Toast.makeText(SAccountActivity.this, getString(R.string.slib_coming_soon), Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.slib_aca_sib_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = SAppInfo.getName(SAccountActivity.this);
                // String.replace swaps every "X" in the template for the app name.
                String title = getString(R.string.slib_share_to).replace("X", appName);
                // With no slogan id the text starts as empty, so the shared text begins with a
                // space before the website.
                String text = mSloganResId != 0 ? getString(mSloganResId) : "";
                // The dot is escaped because split takes a regex; for a package
                // "com.example.notes" this gives ["com","example","notes"], and app becomes
                // "notes", which replaces "PPP" in the website template.
                String[] nodes = getPackageName().split("\\.");
                String app = nodes[nodes.length - 1];
                text += " " + getString(R.string.slib_app_website).replace("PPP", app);
                new SShare(SAccountActivity.this).share(title, text);
            }
        });
        findViewById(R.id.slib_aca_sib_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHttpLink.visitMarketDetail(SAccountActivity.this);
            }
        });
        findViewById(R.id.slib_aca_sib_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SAccountActivity.this, SAccountPromotionActivity.class));
            }
        });
    }

    /**
     * Keeps the zero defaults when the intent carries no extras, or when a key is missing.
     */
    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mLogoResId = extras.getInt(EXTRA_LOGO_RES_ID, 0);
            mSloganResId = extras.getInt(EXTRA_SLOGAN_RES_ID, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the same fade pair when this screen is paused, as when another screen starts on top
        // of it or this one finishes.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
}
