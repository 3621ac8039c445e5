/*
 * An image button used as one choice in a group: side B's image marks it as selected and side A's
 * as not selected. The selected flag lives in an SOptionInterface.Helper, and the setToSide
 * methods update that flag and the image together. A click first reports the click and then
 * selects the option, which turns it to side B and informs its container and listener.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

public class SImageOption extends SImageButton implements SOptionInterface {
    private static final String TAG = "SImageOption";
    private static final boolean DEBUG = false;

    private int mSideAResId;
    private int mSideBResId;

    public SImageOption(Context context) {
        this(context, null, 0);
    }

    public SImageOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the two side images from the SImageOptions attributes; each is 0 when not given.
        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    private void init() {
        // Options start unselected, showing side A.
        setToSideA();
        // Installed through the parent class because this class's own setOnClickListener drops
        // every listener, so callers can't replace the select handler.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SImageOption.this.onClick();
                SImageOption.this.select();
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

    @Override
    public boolean isOnSideA() {
        return mSOptionInterfaceHelper.isOnSideA();
    }

    @Override
    public void onClick() {
        mSOptionInterfaceHelper.onClick();
    }

    @Override
    public void select() { mSOptionInterfaceHelper.select();}

    @Override
    public void setOnClickListener(OnClickListener l) {
        // ignore it
    }

    public void setOnOptionSelected(SOnOptionSelected onOptionSelected) {
        mSOptionInterfaceHelper.setOnOptionSelected(onOptionSelected);
    }

    /**
     * A new image is not drawn until the next setToSideA or setToSideB call.
     */
    public void setSrcSideA(int resId) {
        mSideAResId = resId;
    }

    public void setSrcSideB(int resId) {
        mSideBResId = resId;
    }

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        setImageResource(mSideAResId);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setImageResource(mSideBResId);
    }

    /**
     * Created before the constructor body runs, so init can already use it.
     */
    private SOptionInterface.Helper mSOptionInterfaceHelper = new SOptionInterface.Helper(this);
}
