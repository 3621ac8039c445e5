/*
 * Shows the logged-in account screen as one SSetupList built from eight SSetupListItem rows.
 * onCreate sets the layout, reads the slogan id from the intent, sets two flags inherited from
 * SActivityBase, wires the back and settings buttons, then builds the list. Several rows carry
 * fixed text and their click handlers only log. The trial row opens SAccountPromotionActivity, the
 * gender row starts SGenderSelActivity for a result, and the share and rating rows use SShare and
 * SHttpLink.
 */
package com.velsadex.slib.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SGenderSelActivity;
import com.velsadex.slib.android.SHttpLink;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.widget.setuplist.SSetupList;
import com.velsadex.slib.widget.setuplist.SSetupListItem;

import java.util.ArrayList;
import java.util.List;

public class SAccountInfoActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccountInfoActivity";

    /**
     * Has the same string value as SAccountActivity's slogan key, which is the key its
     * startActivity writes when it routes a logged-in user here.
     */
    public static final String EXTRA_SLOGAN_RES_ID = "SLOGAN_RES_ID";

    /**
     * Zero means no slogan, so shared text then starts with a space followed by the website.
     */
    private int mSloganResId = 0;

    /**
     * Uses one item variable throughout; every row is a new object, so fields left unset on a row
     * keep whatever defaults SSetupListItem gives them.
     */
    private void initSetupList() {
        SSetupList ssl = findViewById(R.id.slib_aca_if_ssl_list);
        List<SSetupListItem> items = new ArrayList<SSetupListItem>();

        SSetupListItem item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.iconResId = R.drawable.account_icon_vip;
        item.blank = 2;
        item.labelResId = R.string.slib_trial_info;
        // A full ARGB literal; the leading FF makes the color fully opaque.
        item.labelColor = 0xFFF1A32A;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                startActivity(new Intent(SAccountInfoActivity.this, SAccountPromotionActivity.class));
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.TEXT;
        item.iconResId = R.drawable.account_icon_user;
        item.labelResId = R.string.slib_username;
        // Fixed literal content, not read from any stored account data.
        item.content = "Someone";
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to set username");
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.TEXT;
        item.iconResId = R.drawable.account_icon_email;
        item.labelResId = R.string.slib_email;
        item.content = "someone@mail.example";
        // Attaches an extra image to the content side of this row only.
        item.contentImgResId = R.drawable.account_icon_tips;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to set email");
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.TEXT;
        item.iconResId = R.drawable.account_icon_phone;
        item.labelResId = R.string.slib_mobile;
        // Shows the not-available string from resources as this row's content.
        item.content = getString(R.string.slib_na);
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to set email");
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.TEXT;
        item.iconResId = R.drawable.account_icon_sex;
        item.blank = 8;
        item.followWithSpacing = true;
        item.labelResId = R.string.slib_gender;
        item.content = getString(R.string.slib_na);
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                // Starts gender selection with request code 0.
                SGenderSelActivity.startActivityForResult(SAccountInfoActivity.this, 0);
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.iconResId = R.drawable.account_icon_support;
        item.blank = 1;
        item.labelResId = R.string.slib_support_us;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to support us");
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.iconResId = R.drawable.account_icon_share;
        item.labelResId = R.string.slib_share;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                String appName = SAppInfo.getName(SAccountInfoActivity.this);
                String title = getString(R.string.slib_share_to).replace("X", appName);
                // Builds the same share text as SAccountActivity: slogan (or empty), a space, then
                // the website template with "PPP" replaced by the last package segment, such as
                // "notes" for "com.example.notes".
                String text = mSloganResId != 0 ? getString(mSloganResId) : "";
                String[] nodes = getPackageName().split("\\.");
                String app = nodes[nodes.length - 1];
                text += " " + getString(R.string.slib_app_website).replace("PPP", app);
                new SShare(SAccountInfoActivity.this).share(title, text);
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.iconResId = R.drawable.account_icon_score;
        item.labelResId = R.string.slib_rating;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                SHttpLink.visitMarketDetail(SAccountInfoActivity.this);
            }
        };
        items.add(item);

        // Passes every row at once, in the order added.
        ssl.init(items);
    }

    /**
     * Leaves mSloganResId at zero when there are no extras or the key is missing.
     */
    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mSloganResId = extras.getInt(EXTRA_SLOGAN_RES_ID, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_account_info);

        parseIntentExtra();
        // Set after parsing extras and before the list is built; their effect lives in
        // SActivityBase.
        allowAskAccSecurity = true;
        allowAskScoring = true;

        findViewById(R.id.slib_aca_if_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.slib_aca_if_sib_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SAccountInfoActivity.this, SAccSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Runs last, after setContentView, so the list view can be found by id.
        initSetupList();
    }
}
