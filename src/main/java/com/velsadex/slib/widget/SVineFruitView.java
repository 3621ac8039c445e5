/*
 * An image view that carries six integer anchor values (top, bottom, start, end, X and Y), taken
 * from the SVineFruitView layout attributes in the constructor and exposed through plain getters
 * and setters. The values play no part in drawing or measuring here, which is left to
 * AppCompatImageView.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velsadex.slib.R;

/**
 * This image view holds six anchor values read from layout attributes; it only stores and returns
 * them.
 */
public class SVineFruitView extends AppCompatImageView {
    private static final boolean DEBUG = false;
    private static final String TAG = "SVineFruitView";

    private int mAnchorTop;
    private int mAnchorBottom;
    private int mAnchorStart;
    private int mAnchorEnd;
    private int mAnchorX;
    private int mAnchorY;

    /*==============================================================================================
     * constructor
     *==============================================================================================*/
    public SVineFruitView(Context context) {
        this(context, null, 0);
    }

    public SVineFruitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVineFruitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are resolved with no default style resource, so values come from the layout,
        // from the theme attribute given by defStyleAttr, or from the 0 fallback.
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    /*==============================================================================================
     * private method
     *==============================================================================================*/
    private void init() {

    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SVineFruitView, defStyleAttr, defStyleRes);

        // Each anchor is read with getColor and falls back to 0 when absent; a layout that sets
        // only anchorX leaves the other five at 0.
        mAnchorTop = a.getColor(R.styleable.SVineFruitView_anchorTop, 0);
        mAnchorBottom = a.getColor(R.styleable.SVineFruitView_anchorBottom, 0);
        mAnchorStart = a.getColor(R.styleable.SVineFruitView_anchorStart, 0);
        mAnchorEnd = a.getColor(R.styleable.SVineFruitView_anchorEnd, 0);
        mAnchorX = a.getColor(R.styleable.SVineFruitView_anchorX, 0);
        mAnchorY = a.getColor(R.styleable.SVineFruitView_anchorY, 0);

        // The TypedArray is recycled once all six values are copied into fields, and nothing reads
        // it afterwards.
        a.recycle();
    }

    /*==============================================================================================
     * public method
     *==============================================================================================*/
    // getter & setter

    public int getAnchorBottom() {
        return mAnchorBottom;
    }

    public int getAnchorEnd() {
        return mAnchorEnd;
    }

    public int getAnchorStart() {
        return mAnchorStart;
    }

    public int getAnchorTop() {
        return mAnchorTop;
    }

    public int getAnchorX() {
        return mAnchorX;
    }

    public int getAnchorY() {
        return mAnchorY;
    }

    /**
     * Setters only replace the stored value; they do not request layout or redraw, so callers that
     * depend on a new anchor must trigger that themselves.
     */
    public void setAnchorBottom(int anchorBottom) {
        mAnchorBottom = anchorBottom;
    }

    public void setAnchorEnd(int anchorEnd) {
        mAnchorEnd = anchorEnd;
    }

    public void setAnchorStart(int anchorStart) {
        mAnchorStart = anchorStart;
    }

    public void setAnchorTop(int anchorTop) {
        mAnchorTop = anchorTop;
    }

    public void setAnchorX(int anchorX) {
        mAnchorX = anchorX;
    }

    public void setAnchorY(int anchorY) {
        mAnchorY = anchorY;
    }
}
