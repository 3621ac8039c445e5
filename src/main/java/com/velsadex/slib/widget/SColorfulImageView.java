/*
 * Shows an image built by SPaintHelper.replaceColor from a foreground drawable, a color and a
 * background drawable. All three are read from XML attributes, defaulting to no resource and
 * 0xffcccccc. setColor and setup replace the stored color or drawables and rebuild the image the
 * same way. Show, hide and the effect callback are handed to an SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SPaintHelper;

public class SColorfulImageView extends AppCompatImageView implements SSidePanelInterface {
    static final boolean DEBUG = false;
    static final String TAG = "SColorfulImageView";

    private int mColor;
    private int mSrcResIdFg;
    private int mSrcResIdBg;
    private SPaintHelper mSPaintHelper;

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SColorfulImageView(Context context) {
        this(context, null);
    }

    public SColorfulImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SColorfulImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr, 0);

        init();
    }

    /**
     * initStyleable must have run first, since the bitmap is built from the values it read.
     */
    private void init() {
        mSPaintHelper = new SPaintHelper(getContext());
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SColorfulImageView, defStyleAttr, defStyleRes);
        mSrcResIdFg = ta.getResourceId(R.styleable.SColorfulImageView_srcForeground, 0);
        mColor = ta.getColor(R.styleable.SColorfulImageView_color, 0xffcccccc);
        mSrcResIdBg = ta.getResourceId(R.styleable.SColorfulImageView_srcBackground, 0);
        ta.recycle();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    /**
     * Rebuilds the whole bitmap from the resources on each call rather than tinting the current
     * image.
     */
    public void setColor(int color) {
        mColor = color;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    /**
     * Keeps the current color and rebuilds the bitmap with the new foreground and background
     * resources.
     */
    public void setup(int srcResIdFg, int srcResIdBg) {
        mSrcResIdFg = srcResIdFg;
        mSrcResIdBg = srcResIdBg;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    @Override
    public void show() {
        helper.show();
    }
}
