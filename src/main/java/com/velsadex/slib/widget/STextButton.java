/*
 * A text view that gives press feedback and a disabled look. While enabled, a touch down either
 * recolors the text with the response color or scales the view to 70 percent, depending on the
 * chosen Effect, and up or cancel undoes it. Disabling recolors the text with the disable color.
 * Both recolorings share setFilter and removeFilter, which save the original text color on the
 * first change and put it back on removal. Side-panel hide and show go to a helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;

public class STextButton extends AppCompatTextView implements SSidePanelInterface
{
    static private final String TAG = "STextButton";
    static private final boolean DEBUG = false;

    /**
     * Scale applied on press with the SCALE effect; a scale of 1 restores the view.
     */
    private static final float SCALE_SIZE = 0.7f;
    public enum Effect {
        COLOR,
        SCALE
    }
    private Effect mEffect = Effect.COLOR;

    private int mResponseColor;
    private int mDisableColor;
    /**
     * Saved original color. -1 is also a valid color (opaque white), so mTextColorSaved, not this
     * value, tells whether a color is saved.
     */
    private int mTextColor = -1;
    // whether mTextColor holds the saved original text color
    private boolean mTextColorSaved;

    public STextButton(Context context) {
        this(context, null, 0);
    }

    public STextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public STextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    /**
     * An empty click listener makes the view clickable, so super.onTouchEvent takes the whole
     * gesture and the UP or CANCEL that ends the press reaches onTouchEvent.
     */
    private void init() {
        setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray styleable = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyleAttr, defStyleRes);
        mResponseColor = styleable.getColor(R.styleable.SButtons_responseColor, 0xffcccccc);
        // The default disable color is the current text color, already set from attributes by the
        // super constructor, so without this attribute disabling changes nothing visible.
        mDisableColor = styleable.getColor(R.styleable.SButtons_disableColor, getCurrentTextColor());
        styleable.recycle();
    }

    /**
     * Restores only when a color was saved, so a call with no filter in place, or a second call,
     * does nothing.
     */
    private void removeFilter() {
        if (!mTextColorSaved)
            return;
        setTextColor(mTextColor);
        mTextColor = -1;
        mTextColorSaved = false;
    }

    /**
     * The original is captured only by the first filter, so stacked filters, such as pressing and
     * then disabling, still restore the true original rather than a filter color.
     */
    private void setFilter(int color) {
        if (!mTextColorSaved) {
            mTextColor = getCurrentTextColor();
            mTextColorSaved = true;
        }
        setTextColor(color);
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public int getResponseColor() {
        return mResponseColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mEffect == Effect.COLOR) {
                        setFilter(mResponseColor);
                    } else {
                        setScaleX(SCALE_SIZE);
                        setScaleY(SCALE_SIZE);
                    }
                    break;
                // A cancelled touch (e.g. a parent takes the gesture) ends the press as UP does.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mEffect == Effect.COLOR) {
                        removeFilter();
                    } else {
                        setScaleX(1f);
                        setScaleY(1f);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDisableColor(int disableColor) {
        mDisableColor = disableColor;
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    /**
     * Enabling removes any filter, including a press color that is still showing.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            setFilter(mDisableColor);
        } else {
            removeFilter();
        }
    }

    public void setResponseColor(int responseColor) {
        mResponseColor = responseColor;
    }

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);
    @Override
    public void hide(HideDirection hideDirection) {
        helper.hide(hideDirection);
    }
    @Override
    public void show() {
        helper.show();
    }
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying effectPlaying) {
        helper.setOnPanelEffectPlaying(effectPlaying);
    }
}
