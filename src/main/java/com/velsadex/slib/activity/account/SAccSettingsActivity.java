/*
 * Builds and shows a settings screen as a list of SSetupListItem rows passed to one SSetupList.
 * onCreate sets the layout, tints the title bar with the theme's colorPrimaryDark and wires the
 * back button to finish. Only then does it build the list, because initSetupList finds its view by
 * id in that layout. The notification switch reads and writes SConfigsBase, the feedback row opens
 * the store page through SHttpLink, and the other two rows only log.
 */
package com.velsadex.slib.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SHttpLink;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.setuplist.SSetupList;
import com.velsadex.slib.widget.setuplist.SSetupListItem;

import java.util.ArrayList;
import java.util.List;

public class SAccSettingsActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccSettingsActivity";

    /**
     * Reuses one item variable for four rows; each row gets a fresh SSetupListItem before its
     * fields are set, so no row shares state with the one before it.
     */
    private void initSetupList() {
        final SSetupList ssl = findViewById(R.id.slib_asa_ssl_list);
        List<SSetupListItem> items = new ArrayList<SSetupListItem>();

        SSetupListItem item = new SSetupListItem();
        item.type = SSetupListItem.Type.TEXT_GOTO;
        item.blank = 2;
        item.labelResId = R.string.slib_new_features;
        // Shows the version string returned by SAppInfo.getVer as the row's content next to its
        // label.
        item.content = SAppInfo.getVer(this);
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to version info");
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.SWITCHER;
        item.labelResId = R.string.slib_notification;
        // Seeds the switch with the stored setting so the row opens showing the current state.
        item.on = SConfigsBase.isNotificationOn();
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                // Writes only when the new state differs from the stored one, so a repeated
                // callback with an unchanged value does no write.
                if (on != SConfigsBase.isNotificationOn()) {
                    SConfigsBase.setNotificationOn(on);
                }
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.GOTO;
        item.line = false;
        item.blank = 8;
        item.followWithSpacing = true;
        item.labelResId = R.string.slib_feedback;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                SHttpLink.visitMarketDetail(SAccSettingsActivity.this);
            }
        };
        items.add(item);

        item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.blank = 1;
        item.labelResId = R.string.slib_join_us;
        item.itemClickListener = new SSetupListItem.OnItemClickedListener() {
            @Override
            public void itemClicked(boolean on, String content) {
                Log.i(TAG, "go to register");
            }
        };
        items.add(item);

        // Hands over all rows at once, in the order they were added.
        ssl.init(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_account_settings);

        TypedValue typedValue = new TypedValue();
        // Passing true for resolveRefs follows attribute references down to the final value, so
        // typedValue.data holds the resolved color the next line applies.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        findViewById(R.id.slib_asa_lay_title).setBackgroundColor(typedValue.data);

        findViewById(R.id.slib_asa_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after setContentView, because findViewById returns null before the layout is
        // set.
        initSetupList();
    }
}
