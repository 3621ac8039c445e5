/*
 * Shows the promotion layout with no logic of its own, and sets a fade transition whenever the
 * screen is paused. SAccountActivity and SAccountInfoActivity both start it.
 */
package com.velsadex.slib.activity.account;

import android.os.Bundle;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SAccountPromotionActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccountPromotionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_account_promotion);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the same fade pair the account screens use, so leaving this screen fades too.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
}
