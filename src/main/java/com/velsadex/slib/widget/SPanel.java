/*
 * A RelativeLayout that can be shown or hidden as a side panel, with the effect and its start
 * callback handed to an SSidePanelInterface.Helper bound to this view. It adds no layout or
 * drawing behaviour of its own.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SPanel extends RelativeLayout implements SSidePanelInterface {
    private static final String TAG = "SPanel";
    private static final boolean DEBUG = false;

    public SPanel(Context context) {
        this(context, null, 0);
    }

    public SPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only for API level 21 and above, matching the four-argument base constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Shared setup step for every constructor; it does nothing.
     */
    private void init () {
    }

    /**
     *
     * @param direction Direction to show hiding effect
     */
    @Override
    public void hide(HideDirection direction) {helper.hide(direction);}

    /**
     *
     * @param onPanelEffectPlaying Will be called when panel effect is started
     */
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onPanelEffectPlaying) {
        helper.setOnPanelEffectPlaying(onPanelEffectPlaying);
    }

    @Override
    public void show() {
        helper.show();
    }

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);
}
