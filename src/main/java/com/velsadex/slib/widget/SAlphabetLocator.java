/*
 * Draws a vertical index strip of characters and reports which one a finger is over. A fixed
 * 40-slot array holds two top extra slots, ten digit slots, the 26 letters and two bottom extra
 * slots, and a zero char marks an empty slot. setupViews packs the non-empty slots into mColumnStr
 * and derives one row height from the view height. onDraw and onTouchEvent both map rows to
 * characters with that same centred layout. Rows need a laid-out height, so setupViews runs once
 * the view has a positive height, and again after each slot change or height change.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

public class SAlphabetLocator extends View {
    private final static boolean DEBUG = false;
    private final static String TAG = "SAlphabetLocator";

    /**
     * Position codes accepted by setPlusChar: TOP_PLUS1 and TOP_PLUS2 write slots 0 and 1, and
     * BOTTOM_PLUS1 and BOTTOM_PLUS2 write slots 38 and 39.
     */
    public final static int COLUMN_TOP_PLUS1 = -1;
    public final static int COLUMN_TOP_PLUS2 = -2;
    public final static int COLUMN_BOTTOM_PLUS1 = -3;
    public final static int COLUMN_BOTTOM_PLUS2 = -4;
    /**
     * Upper bound for one row in pixels; a tall view keeps rows at this size and centres the
     * shorter strip instead of stretching it.
     */
    private static final int COLUMN_HEIGHT_MAX = SScreen.dp2Px(18);
    /**
     * Text size is this fraction of the row height but not below FONT_SIZE_MIN, so on very short
     * rows the glyphs can be taller than the row.
     */
    private static final float FONT_SIZE_PERCENT = 0.7f;
    private static final float FONT_SIZE_MIN = SScreen.dpToPx(9);
    private static final int DEFAULT_TEXT_COLOR = 0xff000000;

    /**
     * Slot count: 2 top extras + 10 digits + 26 letters + 2 bottom extras = 40, which init fills
     * exactly.
     */
    private static final int COLUMN_MAX = 40;

    private Paint mPaint;
    /**
     * Non-zero slots in array order; this string, not mColumnArr, is what gets drawn and
     * hit-tested.
     */
    private String mColumnStr;
    private char[] mColumnArr;
    /**
     * Row height in pixels, 0 until a positive view height is known; while it is 0 nothing is
     * drawn and touches return false.
     */
    private int mColumnHeight;
    private int mColumnTotal;
    /**
     * Character under the finger, highlighted in onDraw; 0 means none.
     */
    private char mLastChar;
    private int mTextColor;

    private OnLocPointedListener mOnLocPointedListener;

    /**
     * Called from onTouchEvent only when the finger moves onto a different character, not on every
     * move event and not when it leaves the strip.
     */
    public static interface OnLocPointedListener {
        void onLocationPointed(char alphabet);
    }

    public SAlphabetLocator(Context context) {
        this(context, null, 0);
    }

    public SAlphabetLocator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fields are set before initStyleable and init because init may call setupViews at once, which
     * reads mColumnArr.
     */
    public SAlphabetLocator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutPending = true;
        mLastChar = 0;
        mTextColor = DEFAULT_TEXT_COLOR;
        mColumnStr = "";
        mColumnArr = new char[COLUMN_MAX];
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SAlphabetLocator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mLayoutPending = true;
        mLastChar = 0;
        mTextColor = DEFAULT_TEXT_COLOR;
        mColumnStr = "";
        mColumnArr = new char[COLUMN_MAX];
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Divides the view height evenly among the rows, caps at COLUMN_HEIGHT_MAX and rounds to
     * nearest. E.g. a 300 px view with 26 rows gives 11.54, rounded to 12 if under the cap.
     * Returns 0 when the height or the row count is zero.
     */
    private int getColumnHeight(int totalColumn) {
        int result = 0;
        if (getHeight() > 0 && totalColumn > 0) {
            float height = (float)getHeight() / totalColumn;
            if (height >= COLUMN_HEIGHT_MAX) {
                result = COLUMN_HEIGHT_MAX;
            } else result = (int) (height + 0.5f);
        }
        return result;
    }

    /**
     * Zero marks an empty slot, so those are skipped; an array with no set slots yields an empty
     * string.
     */
    private String getColumnStr(char[] columnArr) {
        String result = "";
        for (char c : columnArr) {
            if (c != 0) result += String.valueOf(c);
        }
        return result;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);

        // Layout: two top extra slots, digit slots (off), letters A-Z (on), two bottom extra slots
        int index = 0;
        mColumnArr[index++] = 0;
        mColumnArr[index++] = 0;
        for (char i = '0'; i <= '9'; i++) {
            mColumnArr[index++] = 0;
        }
        for (char i = 'A'; i <= 'Z'; i++) {
            mColumnArr[index++] = i;
        }
        mColumnArr[index++] = 0;
        mColumnArr[index++] = 0;

        // With a height already known the rows are computed now; otherwise the flag makes the
        // layout listener do it on the first layout with a height.
        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else mLayoutPending = true;
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Also runs on a later change of height, so rows fit the new height.
                if ((mLayoutPending || bottom - top != oldBottom - oldTop) && getHeight() > 0) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    private void initStyleable(final Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Only android:textColor is read; without it the text stays black.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        mTextColor = a.getColor(0, DEFAULT_TEXT_COLOR);
        a.recycle();
    }

    private void setupViews() {
        mColumnStr = getColumnStr(mColumnArr);
        mColumnHeight = getColumnHeight(mColumnStr.length());
    }

    /**
     * True until setupViews has run with a positive height; touches are consumed but ignored
     * meanwhile.
     */
    private boolean mLayoutPending;
    @Override
    public void onDraw(Canvas canvas) {
        if (!mColumnStr.isEmpty() && mColumnHeight > 0) {
            float fontSize = mColumnHeight * FONT_SIZE_PERCENT;
            if (fontSize < FONT_SIZE_MIN) fontSize = FONT_SIZE_MIN;
            mPaint.setTextSize(fontSize);
            // The strip of n rows is centred vertically, and each baseline sits (fontSize +
            // rowHeight)/2 into its row. E.g. height 300, 10 rows of 20 and font 14 give a top
            // offset of 50 and a first baseline at 67.
            float y = (getHeight() - (float) mColumnHeight * mColumnStr.length()) / 2 + (fontSize + mColumnHeight) / 2;
            for (int i = 0; i < mColumnStr.length(); i++) {
                char c = mColumnStr.charAt(i);
                // The mask clears each channel's low bit so halving never moves a bit into the
                // next channel, and alpha becomes 0xcc; e.g. 0xff808080 becomes 0xcc404040.
                if (c == mLastChar) {
                    // Pointed character gets a derived highlight color: each channel halved
                    mPaint.setColor(0xcc000000 | (mTextColor & 0x00fefefe) / 2);
                } else mPaint.setColor(mTextColor);
                // Each character is measured on its own so it is centred on its own width.
                float textWidth = mPaint.measureText(mColumnStr, i, i + 1);
                float x = (getWidth() - textWidth) / 2;
                canvas.drawText(mColumnStr, i, i + 1, x, y, mPaint);
                y += mColumnHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True in every case except a zero row height, so the gesture is consumed even while
        // layout is pending or the view is disabled; returning false on the down event means no
        // further events of that gesture reach this view.
        boolean result = true;

        if (!mLayoutPending && isEnabled()) {
            if (mColumnHeight <= 0) result = false;
            else {
                // Lifting or cancelling only clears the highlight; the listener is not told.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mLastChar = 0;
                    invalidate();
                } else {
                    // Same top offset as onDraw, so row i spans offset + i*rowHeight to the next
                    // row. E.g. offset 50, row height 20 and a touch at y 95 give index 2.
                    float y = (getHeight() - (float) mColumnHeight * mColumnStr.length()) / 2;
                    int index = (int) ((event.getY() - y) / mColumnHeight);
                    // Outside the strip the highlight is cleared, with a redraw only if something
                    // was highlighted.
                    if (index < 0 || index >= mColumnStr.length()) {
                        if (mLastChar != 0) {
                            mLastChar = 0;
                            invalidate();
                        }
                    } else {
                        char c = mColumnStr.charAt(index);
                        if (c != mLastChar) {
                            if (mOnLocPointedListener != null)
                                mOnLocPointedListener.onLocationPointed(c);
                            mLastChar = c;
                            invalidate();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Digits 0-9 map to slots 2-11 and letters to 12-37 in either case, with lowercase stored as
     * uppercase. Other characters are ignored. E.g. '7' goes to slot 9, and 'c' goes to slot 14
     * holding 'C'.
     */
    public void setAlphabetChar(char[] alphabet, boolean isOn) {
        for (char a : alphabet) {
            int index = -1;
            if (a >= '0' && a <= '9') index = a - '0' + 2;
            else if (a >= 'a' && a <= 'z') {
                index = a - 'a' + 12;
                a = Character.toUpperCase(a);
            } else if (a >= 'A' && a <= 'Z') index = a - 'A' + 12;

            if (index >= 0) {
                if (isOn) {
                    mColumnArr[index] = a;
                } else {
                    mColumnArr[index] = 0;
                }
            }
        }
        // Recomputes the string and row height, so switching rows off can make the remaining rows
        // taller, up to the cap.
        setupViews();
        invalidate();
    }

    public void setOnLocPointedListener(OnLocPointedListener onLocPointedListener) {
        mOnLocPointedListener = onLocPointedListener;
    }

    public void setPlusChar(int posIndex, char c) {
        // A zero char is rejected, so this method cannot empty an extra slot; an unknown position
        // code returns before any refresh.
        if (c > 0) {
            switch (posIndex) {
                case COLUMN_TOP_PLUS1:
                    mColumnArr[0] = c;
                    break;
                case COLUMN_TOP_PLUS2:
                    mColumnArr[1] = c;
                    break;
                case COLUMN_BOTTOM_PLUS1:
                    mColumnArr[mColumnArr.length - 2] = c;
                    break;
                case COLUMN_BOTTOM_PLUS2:
                    mColumnArr[mColumnArr.length - 1] = c;
                    break;
                default:
                    return;
            }
            setupViews();
            invalidate();
        }
    }

    /**
     * Only the colour used at the next draw changes; the highlight colour is derived from it
     * there.
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }
}
