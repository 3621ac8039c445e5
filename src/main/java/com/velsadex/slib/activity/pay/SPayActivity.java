/*
 * Shows a payment screen whose title, amount, description and button text come from optional
 * intent extras, with a single-choice list of payment items below them. onCreate sets the layout
 * first, then fills the text views, wires the back button, builds the list and gives the pay
 * button a toast in place of a real payment. The click listener and the list share the item
 * objects held by SPayRecyclerView, changing their checked flags in place and pushing each change
 * back with setData.
 */
package com.velsadex.slib.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPayActivity extends SActivityBase {
    private static final String TAG = "SPayActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_TITLE = "pa_title";
    public static final String EXTRA_AMOUNT = "pa_amount";
    public static final String EXTRA_DESC = "pa_desc";
    public static final String EXTRA_BUTTON = "pa_button";

    private SPayRecyclerView mPayItemList;

    //region private
    private void parseIntentExtra() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            TextView textView = findViewById(R.id.slib_avp_tv_title);
            textView.setText(title);
        }
        // The -1 default marks a missing amount, so any negative amount is also left unshown.
        float amount = getIntent().getFloatExtra(EXTRA_AMOUNT, -1.0f);
        if (amount >= 0) {
            TextView textView = findViewById(R.id.slib_avp_tv_amount);
            // Two decimals in the device locale, for example 12.5 becomes "12.50", or "12,50" in
            // locales that use a decimal comma.
            textView.setText(String.format(Locale.getDefault(), "%.2f", amount));
        }
        String desc = getIntent().getStringExtra(EXTRA_DESC);
        if (desc != null) {
            TextView textView = findViewById(R.id.slib_avp_tv_desc);
            textView.setText(desc);
        }
        String button = getIntent().getStringExtra(EXTRA_BUTTON);
        if (button != null) {
            TextView textView = findViewById(R.id.slib_avp_tv_btn);
            textView.setText(button);
        }
    }

    /**
     * Builds a vertical list from two fixed items and installs the click handler that keeps the
     * checked state.
     */
    private void setupPayItemList() {
        mPayItemList = findViewById(R.id.avp_srv_pay_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mPayItemList.setLayoutManager(llm);

        List<SPayItem> itemList = new ArrayList<>();
        SPayItem item = new SPayItem(0, true);
        itemList.add(item);
        item = new SPayItem(1, false);
        itemList.add(item);
        List<Integer> idList = new ArrayList<>();
        idList.add(1);
        idList.add(1);
        mPayItemList.init(itemList, idList);
        mPayItemList.setOnClickListener(new SRecyclerView.OnClickListener<SPayItem>() {
            @Override
            public void onClick(SPayItem data, int pos, View v) {
                // Tapping an item that is already checked does nothing, so the selection can't be
                // cleared by tapping.
                if (!data.checked) {
                    // single selection: check the clicked one, uncheck the others
                    for (int i = 0; i < mPayItemList.dataSize(); i++) {
                        SPayItem item = mPayItemList.getItem(i);
                        // Items are matched by id, so every item sharing the clicked item's id
                        // becomes checked.
                        if (item.id != data.id) {
                            // Already-unchecked items are skipped, so setData is only called for
                            // rows whose state changes or that match the tapped id.
                            if (item.checked) {
                                item.checked = false;
                                mPayItemList.setData(i, item);
                            }
                        } else {
                            item.checked = true;
                            mPayItemList.setData(i, item);
                        }
                    }
                }
            }
        });
    }
    //endregion

    //region interface for external caller
    public static void startActivity(Context context, float amount, String desc) {
        Intent intent = new Intent(context, SPayActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_DESC, desc);
        context.startActivity(intent);
    }
    //endregion

    //region override SActivityBase
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slib_activity_pay);

        parseIntentExtra();

        findViewById(R.id.slib_avp_sib_back).setOnClickListener(v -> finish());

        setupPayItemList();

        // The pay button only shows a long toast saying payment is not available yet.
        findViewById(R.id.slib_avp_lay_btn).setOnClickListener(v -> Toast.makeText(SPayActivity.this, "暂未开通支付...", Toast.LENGTH_LONG).show());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    //endregion
}
