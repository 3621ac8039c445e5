/*
 * A single-line EditText that draws its own row of character slots: each typed character is
 * centred above a short underline, and the normal text and cursor are not drawn. Construction
 * reads textColor and maxLength from XML, clamps the slot count, sets up the paints and a length
 * filter, and holds back drawing until the view has a positive height. When the text reaches the
 * slot count, the registered callback gets the first mInputMax characters. onDraw works out the
 * slot sizes from the current width and height on every pass.
 */
package com.velsadex.slib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SCodeInput extends AppCompatEditText {
    private static final String TAG = "SCodeInput";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_INPUT_MAX = 6;
    private static final int INPUT_MAX_VALUE_MAX = 12;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    /**
     * Text size as a fraction of the slot height; onDraw also uses it to place the baseline.
     */
    private static final float FONT_SIZE_PERCENT = 0.55f;
    /**
     * Gap between slots as a fraction of itemWidth, while each slot is 2 * itemWidth wide.
     */
    private static final float SPACING_PERCENT = 0.75f;
    private static final float LINE_SIZE = SScreen.dpToPx(0.5f);

    /**
     * Stays true until a layout gives a positive height; while it is true, onDraw returns without
     * drawing.
     */
    private boolean mLayoutPending = true;
    private Paint mPaint;
    private Paint mLinePaint;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * Number of slots, which also caps the text length; initStyleable keeps it between 1 and
     * INPUT_MAX_VALUE_MAX.
     */
    private int mInputMax = DEFAULT_INPUT_MAX;
    private Path mPath = new Path();
    private OnInputFinishedCallback mOnInputFinishedCallback;

    public SCodeInput(Context context) {
        this(context, null);
    }

    public SCodeInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCodeInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);
        mPaint.setColor(mTextColor);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.slib_colorLine));
        mLinePaint.setStrokeWidth(LINE_SIZE);

        setCursorVisible(false);
        setSingleLine();
        setLongClickable(false);
        setMaxLength(mInputMax);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit that leaves at least mInputMax characters, so the callback can
                // fire more than once for the same code.
                if (s.toString().length() >= mInputMax && mOnInputFinishedCallback != null) {
                    mOnInputFinishedCallback.inputFinished(s.toString().substring(0, mInputMax));
                }
            }
        });

        // If the view already has a height, setup runs now; otherwise the layout listener below
        // does it once and redraws.
        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getHeight() > 0) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] {
                        android.R.attr.textColor,
                        android.R.attr.maxLength,
                });

        // Indices 0 and 1 follow the order of the attribute array above.
        mTextColor = typedArray.getColor(0, DEFAULT_TEXT_COLOR);
        mInputMax = typedArray.getInt(1, DEFAULT_INPUT_MAX);
        typedArray.recycle();

        // For example, maxLength 20 becomes 12, and 0 or a negative value falls back to 6.
        if (mInputMax <= 0) {
            mInputMax = DEFAULT_INPUT_MAX;
        } else if (mInputMax > INPUT_MAX_VALUE_MAX) {
            mInputMax = INPUT_MAX_VALUE_MAX;
        }
    }

    /**
     * Swaps the first LengthFilter in the current filters for one with maxLength, keeping that
     * array; if there is none, it copies the filters into a new array that is one slot longer and
     * puts the new filter at the end.
     */
    private void setMaxLength(final int maxLength) {
        boolean replaced = false;
        InputFilter[] inputFilter;
        InputFilter[] filters = getFilters();
        if (filters != null) {
            inputFilter = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] instanceof InputFilter.LengthFilter) {
                    filters[i] = new InputFilter.LengthFilter(maxLength);
                    replaced = true;
                    break;
                } else {
                    inputFilter[i] = filters[i];
                }
            }
            if (!replaced) {
                inputFilter[inputFilter.length - 1] = new InputFilter.LengthFilter(maxLength);
            } else {
                inputFilter = filters;
            }
        } else {
            inputFilter = new InputFilter[1];
            inputFilter[0] = new InputFilter.LengthFilter(maxLength);
        }

        setFilters(inputFilter);
    }

    private void setupViews() {
        if (DEBUG) Log.d(TAG, "setupViews");
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        // The width must hold mInputMax slots of 2 * itemWidth plus (mInputMax - 1) gaps of 0.75 *
        // itemWidth. With 6 slots and a width of 600, that is 600 / 15.75 ≈ 38.1, so each slot is
        // about 76.2 wide.
        float itemWidth = width / (SPACING_PERCENT * mInputMax - SPACING_PERCENT + (mInputMax * 2));
        float itemHeight = itemWidth * 2;
        // When the view is too short, the height sets the size instead; the slots then take less
        // than the full width and start at the left edge.
        if (itemHeight > height) {
            itemHeight = height;
            itemWidth = itemHeight / 2;
        }
        mPaint.setTextSize(itemHeight * FONT_SIZE_PERCENT);

        for (int i = 0; i < mInputMax; i++) {
            // Each slot begins 2.75 * itemWidth after the last one; with itemWidth 38.1, slot 1
            // starts at about 104.8.
            float xStart = (2 + SPACING_PERCENT) * itemWidth * i;
            if (i < getText().length()) {
                char[] text = new char[1];
                text[0] = getText().charAt(i);
                // The glyph is centred in the 2 * itemWidth slot. The baseline sits so that a
                // glyph as tall as the text size would be centred vertically.
                canvas.drawText(text, 0, 1,
                        xStart + (itemWidth * 2 - mPaint.measureText(text, 0, 1)) / 2,
                        height - (height - itemHeight * FONT_SIZE_PERCENT) / 2, mPaint);
            }
            mPath.reset();
            // Moving the line up by half the stroke width keeps the whole stroke inside the bottom
            // edge.
            float lineHeight = height - LINE_SIZE / 2;
            mPath.moveTo(xStart, lineHeight);
            mPath.lineTo(xStart + itemWidth * 2, lineHeight);
            canvas.drawPath(mPath, mLinePaint);
        }
    }

    public void setFocus(Activity activity) {
        // Asks the activity window to keep the soft keyboard shown, then makes the view focusable
        // and takes focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public interface OnInputFinishedCallback {
        void inputFinished(String strVal);
    }

    public void setOnInputFinishedCallback(OnInputFinishedCallback onInputFinishedCallback) {
        mOnInputFinishedCallback = onInputFinishedCallback;
    }
}
