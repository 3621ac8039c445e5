/*
 * Draws a colour palette made of a background image, a hexagon frame and a honeycomb of coloured
 * cells, and lets the user pick a colour by touching a cell. Setup needs a non-zero width, so init
 * either builds at once or defers to the first layout change, and mLayoutPending keeps onDraw and
 * onTouchEvent inert until then. setupView renders the honeycomb once into an off-screen bitmap,
 * and touches read the pixel under the finger from that bitmap, so the picked colour is exactly
 * the one drawn. A round tip filled with the colour follows the finger and hides on release; the
 * last colour stays in mCurColor and each change is reported to the listener.
 */
package com.velsadex.slib.widget.palettewindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.utils.SScreen;

public class SPaletteView extends View {
    private static final String TAG = "SPaletteView";
    private static final boolean DEBUG = false;

    public static interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final float FRAME_HEXAGON_MARGIN = SScreen.dpToPx(10);
    private static final boolean FRAME_HEXAGON_VERTICAL = true;
    private static final float FRAME_HEXAGON_LINE_WIDTH = SScreen.dpToPx(1);

    private static final float HONEYCOMB_TOP_MARGIN = SScreen.dpToPx(2.5f);
    private static final boolean HONEYCOMB_HORIZONTAL = false;
    private static final int HONEYCOMB_LEVEL = 9;
    private static final float HONEYCOMB_MARGIN = SScreen.dpToPx(0.5f);

    /**
     * Tip radius; the tip centre sits TIP_PAD_AWAY_W to the left of the finger and, with
     * TIP_PAD_AWAY_H at zero, at the same height.
     */
    private static final float TIP_PAD_SIZE = SScreen.dpToPx(15);
    private static final float TIP_PAD_STROKE = SScreen.dpToPx(4);
    private static final float TIP_PAD_OUTER_STROKE = SScreen.dpToPx(1);
    private static final float TIP_PAD_AWAY_W = SScreen.dpToPx(42);
    private static final float TIP_PAD_AWAY_H = 0.0f;

    private Paint mPaint;
    private Paint mPaintTip;
    private Paint mPaintTipStroke;
    private Paint mPaintTipOuterStroke;
    private RectF mTipRect;
    private RectF mTipOuterRect;
    private Bitmap mBmpBackground;
    private Bitmap mBmpHoneycomb;
    /**
     * Holds the first palette colour until a touch picks another.
     */
    private int mCurColor = SColors.COLOR_LIST[0];
    private OnColorChangedListener mOnColorChangedListener;
    /**
     * True until setupView has run against a non-zero width.
     */
    private boolean mLayoutPending = true;
    private float mFrameHexagonR = 0;
    private float mCenterX = 0;
    private float mCenterY = 0;

    public SPaletteView(Context context) {
        this(context, null);
    }

    public SPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SPaletteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mLayoutPending = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(FRAME_HEXAGON_LINE_WIDTH);

        mPaintTip = new Paint();
        mPaintTip.setAntiAlias(true);
        mPaintTip.setStyle(Paint.Style.FILL);

        mPaintTipStroke = new Paint();
        mPaintTipStroke.setAntiAlias(true);
        mPaintTipStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipStroke.setColor(0xFFDCDCDC);
        mPaintTipStroke.setStrokeWidth(TIP_PAD_STROKE);

        mPaintTipOuterStroke = new Paint();
        mPaintTipOuterStroke.setAntiAlias(true);
        mPaintTipOuterStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipOuterStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipOuterStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipOuterStroke.setColor(0xFF3A3A3A);
        mPaintTipOuterStroke.setStrokeWidth(TIP_PAD_OUTER_STROKE);

        // A freshly built view normally has no size yet, so the layout listener below usually does
        // the setup.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupView();
            invalidate();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The flag is cleared before setupView, whose height change triggers another
                // layout that must not rebuild the bitmaps.
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupView();
                    invalidate();
                }
            }
        });
    }

    private void setupView() {
        mBmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_palette_bg);
        if (mBmpBackground != null) {
            // Requires layout params to be present. Height follows the background image; width
            // keeps what the layout gave.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = mBmpBackground.getHeight();
            setLayoutParams(layoutParams);

            float bw = getWidth();
            float bh = mBmpBackground.getHeight();
            mCenterX = bw / 2;
            mCenterY = bh / 2;
            // Leaves FRAME_HEXAGON_MARGIN between the frame and the top and bottom edges of the
            // background.
            mFrameHexagonR = bh / 2 - FRAME_HEXAGON_MARGIN;

            // Cell size: the inset diameter, minus 16 gaps, split over 17 (2 × 9 − 1) cells, then
            // divided by √3. Example: frame radius 150 px, top margin 5 px, gap 1 px gives (290 −
            // 16) / 17 ≈ 16.12, and / 1.732 ≈ 9.31 px. A result of zero or less leaves
            // mBmpHoneycomb null, so nothing can be picked.
            float hr = 2 * (mFrameHexagonR - HONEYCOMB_TOP_MARGIN);
            hr -= 16 * HONEYCOMB_MARGIN;
            hr /= (HONEYCOMB_LEVEL * 2 - 1);
            hr /= (float) Math.sqrt(3);

            if (hr > 0) {
                // Sized to the view width and background height and drawn at x = 0 while the width
                // is unchanged, so touch coordinates index its pixels directly.
                mBmpHoneycomb = Bitmap.createBitmap((int) bw, (int) bh, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                final Canvas canvas = new Canvas(mBmpHoneycomb);
                SCanvas.drawHoneycomb(canvas, hr, mCenterX, mCenterY, HONEYCOMB_HORIZONTAL,
                        HONEYCOMB_MARGIN, HONEYCOMB_LEVEL, paint, new SCanvas.ColorByIdCallback() {
                            @Override
                            public int getColor(int id) {
                                // Ids beyond the colour list get 0, which is transparent, so such
                                // cells read as empty when touched.
                                if (id < 0 || id >= SColors.COLOR_LIST.length) {
                                    return 0;
                                } else {
                                    return SColors.COLOR_LIST[id];
                                }
                            }
                        });
                canvas.save();
            }
        }
    }

    private void update(float x, float y) {
        int c = 0;
        // The bounds check guards getPixel, which throws for coordinates outside the bitmap; a
        // drag past the edge gives c = 0.
        if (mBmpHoneycomb != null && x >= 0 && x < mBmpHoneycomb.getWidth() &&
                y >= 0 && y < mBmpHoneycomb.getHeight()) {
            int pixel = mBmpHoneycomb.getPixel((int) x, (int) y);
            if (pixel != 0) {
                c = pixel;
            }
        }

        // A pixel of 0 is transparent, found in a gap between cells or outside the honeycomb; the
        // tip hides but mCurColor keeps its last value.
        if (c == 0) {
            mTipRect = null;
            mTipOuterRect = null;
            return;
        }

        // Fires only on a real change, so dragging within one cell reports once.
        if (c != mCurColor && mOnColorChangedListener != null) {
            mOnColorChangedListener.colorChanged(c);
        }
        mCurColor = c;
        mPaintTip.setColor(c);

        float size = TIP_PAD_SIZE;
        if (mTipRect == null) {
            mTipRect = new RectF();
        }
        mTipRect.set(x - TIP_PAD_AWAY_W - size, y - TIP_PAD_AWAY_H - size,
                x - TIP_PAD_AWAY_W + size, y - TIP_PAD_AWAY_H + size);

        // The grey ring paint draws FILL_AND_STROKE, reaching half its stroke width past mTipRect;
        // the outer oval grows by that half so its 1dp outline surrounds the ring. Example: 15dp +
        // 4dp / 2 = 17dp radius.
        size += TIP_PAD_STROKE / 2;
        if (mTipOuterRect == null) {
            mTipOuterRect = new RectF();
        }
        mTipOuterRect.set(x - TIP_PAD_AWAY_W - size, y - TIP_PAD_AWAY_H - size,
                x - TIP_PAD_AWAY_W + size, y - TIP_PAD_AWAY_H + size);
    }

    public int getColor() {
        return mCurColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending) return;

        if (mBmpBackground != null) {
            // Centres the background horizontally: a 400 px image in a 500 px view is drawn at x =
            // 50.
            float x = (getWidth() - mBmpBackground.getWidth()) / 2.0f;
            float y = 0;
            canvas.drawBitmap(mBmpBackground, x, y, mPaint);
        }
        if (mFrameHexagonR > 0) {
            SCanvas.drawHexagon(canvas, mFrameHexagonR, mCenterX, mCenterY,
                    FRAME_HEXAGON_VERTICAL, mPaint);
        }
        if (mBmpHoneycomb != null) {
            float x = (getWidth() - mBmpHoneycomb.getWidth()) / 2.0f;
            float y = 0;
            canvas.drawBitmap(mBmpHoneycomb, x, y, mPaint);
        }

        // Outer outline first, then the grey ring, then the picked colour filled on top.
        if (mTipOuterRect != null) {
            canvas.drawOval(mTipOuterRect, mPaintTipOuterStroke);
        }
        if (mTipRect != null) {
            canvas.drawOval(mTipRect, mPaintTipStroke);
            canvas.drawOval(mTipRect, mPaintTip);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before setup lets the touch go to other views.
        if (mLayoutPending) return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTipOuterRect = new RectF();
            update(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            update(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing, or a parent taking the gesture, hides the tip; the picked colour stays.
            mTipRect = null;
            mTipOuterRect = null;
            invalidate();
            break;
        }
        // Consuming every action keeps the following MOVE and UP events coming to this view.
        return true;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mOnColorChangedListener = listener;
    }
}
