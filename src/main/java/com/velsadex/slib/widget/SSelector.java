/*
 * A RelativeLayout that meets SOptionsContainerInterface by handing onOptionClicked and
 * setCurOptionSideA straight to an OptionsContainerHelper; every constructor ends in the empty
 * init().
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SSelector extends RelativeLayout implements SOptionsContainerInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSelector";

    /**
     * Built from this view and a null second argument by the field initialiser, before any
     * constructor body runs.
     */
    private SOptionsContainerInterface.OptionsContainerHelper mHelper = new OptionsContainerHelper(this, null);

    public SSelector(Context context) {
        this(context, null);
    }

    public SSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only for API level LOLLIPOP and later, where the four-argument RelativeLayout constructor
     * exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    public void onOptionClicked(View view) {
        mHelper.onOptionClicked(view);
    }

    @Override
    public void setCurOptionSideA() {
        mHelper.setCurOptionSideA();
    }
}
