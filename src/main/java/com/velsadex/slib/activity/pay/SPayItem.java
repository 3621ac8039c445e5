package com.velsadex.slib.activity.pay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * One pay method row. id picks the method's name, and checked marks the selected method.
 */
class SPayItem {
    private static final String TAG = "SPayItem";
    private static final boolean DEBUG = false;

    /**
     * Names by id; an id outside the table shows no name.
     */
    private static final int[] NAME_RES_ID = {R.string.slib_pay_method_0, R.string.slib_pay_method_1};

    int id;
    boolean checked;

    SPayItem(int id, boolean chk) {
        this.id = id;
        checked = chk;
    }

    /**
     * Every view type uses the same row layout.
     */
    static int getItemViewId(int type) {
        return R.layout.slib_item_pay_method;
    }

    void setupView(View rootView) {
        if (rootView != null) {
            TextView tvName = rootView.findViewById(R.id.slib_avp_tv_method_name);
            if (id >= 0 && id < NAME_RES_ID.length) {
                tvName.setText(NAME_RES_ID[id]);
            } else {
                tvName.setText("");
            }
            // Both states are set on every bind, so a recycled row never keeps an old mark.
            ((ImageView) rootView.findViewById(R.id.slib_avp_iv_method_check)).setImageResource(
                    checked ? R.drawable.slib_img_pay_checked : R.drawable.slib_img_pay_unchecked);
        }
    }
}
