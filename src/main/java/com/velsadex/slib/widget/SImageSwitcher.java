/*
 * An image button that toggles between two images on each click and keeps the current side in its
 * own flag. The click handler flips the side and its image, then tells the side-change listener
 * the new side, and finally calls the caller's click listener. Side images come from the
 * SImageOptions attributes, and showing and hiding as a side panel go through a shared helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

public class SImageSwitcher extends SImageButton implements SSidePanelInterface {
    private static final String TAG = "SImageSwitcher";
    private static final boolean DEBUG = false;

    public interface OnSideChangedListener {
        void sideChanged (boolean sideA);
    }

    private int mSideAResId;
    private int mSideBResId;
    /**
     * True while side A's image is shown.
     */
    private boolean mOnSideA;
    /**
     * Holds the caller's click listener, because setOnClickListener is overridden to store it
     * rather than replace the toggle handler.
     */
    private View.OnClickListener mOnClickListener;
    private OnSideChangedListener mOnSideChangedListener;

    public SImageSwitcher(Context context) {
        this(context, null, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    private void init() {
        mOnSideA = true;
        // Starts on side A; without a srcSideA attribute the resource id is 0.
        setImageResource(mSideAResId);

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSideA) {
                    mOnSideA = false;
                    setImageResource(mSideBResId);
                } else {
                    mOnSideA = true;
                    setImageResource(mSideAResId);
                }

                // The listener gets the side after the flip, so a click made on side A reports
                // false.
                if (mOnSideChangedListener != null) {
                    mOnSideChangedListener.sideChanged(mOnSideA);
                }

                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SImageOptions, defStyle, defStyleRes);
        mSideAResId = a.getResourceId(R.styleable.SImageOptions_srcSideA, 0);
        mSideBResId = a.getResourceId(R.styleable.SImageOptions_srcSideB, 0);
        a.recycle();
    }

    public int getSrcSideA() {
        return mSideAResId;
    }

    public int getSrcSideB() {
        return mSideBResId;
    }

    /**
     *
     * @param direction Direction to show hiding effect
     */
    @Override
    public void hide(HideDirection direction) {helper.hide(direction);}

    public boolean isOnSideA() {
        return mOnSideA;
    }

    /**
     * Stored and called after each toggle instead of replacing the toggle handler.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     *
     * @param onPanelEffectPlaying Will be called when panel effect is started
     */
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onPanelEffectPlaying) {
        helper.setOnPanelEffectPlaying(onPanelEffectPlaying);
    }

    public void setOnSideChangedListener(OnSideChangedListener onSideChangedListener) {
        mOnSideChangedListener = onSideChangedListener;
    }

    /**
     * The new image appears only after the next toggle or setToSide call.
     */
    public void setSrcSideA(int resId) {
        mSideAResId = resId;
    }

    public void setSrcSideB(int resId) {
        mSideBResId = resId;
    }

    /**
     * Sets the side directly without calling either listener.
     */
    public void setToSideA() {
        mOnSideA = true;
        setImageResource(mSideAResId);
    }

    public void setToSideB() {
        mOnSideA = false;
        setImageResource(mSideBResId);
    }

    @Override
    public void show() {
        helper.show();
    }

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);
}
