/*
 * Wraps a SeekBar fixed at 0 to 100 so that it edits a float value between a minimum and a maximum
 * in fixed steps, with an image at each end. Attributes are read first, so init() can inflate the
 * layout, apply the range and value to the bar, and set both end images. Each move of the bar is
 * snapped to the nearest step, stored, and passed to the listener. setValue maps the other way,
 * from a value to a bar position. Hiding and showing as a side panel is handed to a helper.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velsadex.slib.R;

public class SSlider extends RelativeLayout implements SSidePanelInterface
{
    static private final String TAG = "SSlider";
    static private final boolean DEBUG = false;

    /**
     * Resolution of the underlying bar: the value range is always mapped onto progress 0 to 100,
     * so there are at most 101 bar positions whatever the step.
     */
    static private final int SEEK_BAR_MAX = 100;

    public interface OnValueChangedListener {
        public void onValueChanged(SSlider slider, float value);
    }

    /**
     * Starting value, which the value attribute may replace; init() applies it to the bar.
     */
    private float mValue = 30f;
    private int mSrcResIdL;
    private int mSrcResIdR;

    private SeekBar mSeekBar;

    private float mMin = 0f;
    private float mMax = 100f;
    private float mStepSpan = 10f;

    private OnValueChangedListener mOnValueChangedListener;

    public SSlider(Context context) {
        this(context, null, 0);
    }

    public SSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before init(), which uses mValue and the two image ids.
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.slib_lay_slider, this);

        mSeekBar = (SeekBar) findViewById(R.id.slib_sb_level_sel);
        mSeekBar.setMax(SEEK_BAR_MAX);
        // The listener is added only after setValue, so this first setProgress reports to no
        // listener.
        setRange(mMin, mMax, mStepSpan);
        setValue(mValue);

        ((ImageView) this.findViewById(R.id.slib_iv_small)).setImageResource(mSrcResIdL);
        ((ImageView) this.findViewById(R.id.slib_iv_big)).setImageResource(mSrcResIdR);

        mSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    // Maps progress back to a value. With min 0, max 100 and step 10, progress 37
                    // gives 0.37 * 100 / 10 + 0.5 = 4.2, truncated to 4 steps, so mValue becomes
                    // 40. This runs for progress set in code as well as for drags by the user.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // snap the progress to the nearest step
                        int span = (int) (progress / (float) SEEK_BAR_MAX * (mMax - mMin) / mStepSpan + 0.5f);
                        mValue = mMin + span * mStepSpan;
                        if (mOnValueChangedListener != null) {
                            mOnValueChangedListener.onValueChanged(SSlider.this, mValue);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray styleable = context.obtainStyledAttributes(attrs, R.styleable.SSlider, defStyleAttr, defStyleRes);
        mValue = styleable.getFloat(R.styleable.SSlider_value, mValue);
        mSrcResIdL = styleable.getResourceId(R.styleable.SSlider_srcLeft, R.drawable.img_dot_small);
        mSrcResIdR = styleable.getResourceId(R.styleable.SSlider_srcRight, R.drawable.img_dot_big);
        styleable.recycle();
    }

    public int getSrcLeft() {
        return mSrcResIdL;
    }

    public int getSrcRight() {
        return mSrcResIdR;
    }

    public float getValue() {
        return mValue;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.mOnValueChangedListener = onValueChangedListener;
    }

    /**
     * The range is accepted only if min is below max and the step is positive and smaller than max
     * minus min; otherwise all three keep their old values and no error is raised. The bar is not
     * moved here, so it keeps its position until the next setValue.
     */
    public void setRange(float min, float max, float stepSpan) {
        if (min < max && stepSpan > 0f && stepSpan < (max - min)) {
            mMin = min;
            mMax = max;
            mStepSpan = stepSpan;
        }
    }

    public void setSrcLeft(int srcResId) {
        mSrcResIdL = srcResId;
        ((ImageView) this.findViewById(R.id.slib_iv_small)).setImageResource(mSrcResIdL);
    }

    public void setSrcRight(int srcResId) {
        mSrcResIdR = srcResId;
        ((ImageView) this.findViewById(R.id.slib_iv_big)).setImageResource(mSrcResIdR);
    }

    /**
     * Values outside mMin to mMax are ignored. mValue keeps the exact value, while the bar goes to
     * the nearest step measured from mMin. With min 20, max 120 and step 10, the value 43 gives
     * span 2, an offset of 20 and progress 20. When this changes the progress, the listener from
     * init() also runs and replaces mValue with the snapped value, 40.
     */
    public void setValue(float value) {
        if (value >= mMin && value <= mMax) {
            mValue = value;
            int span = (int) ((value - mMin) / mStepSpan + 0.5f);
            value = span * mStepSpan;
            float progress = (value / (mMax - mMin)) * SEEK_BAR_MAX;
            mSeekBar.setProgress((int) (progress + 0.5f));
        }
    }

    /**
     * Side-panel hide and show are forwarded to this helper, which is built with this view.
     */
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
