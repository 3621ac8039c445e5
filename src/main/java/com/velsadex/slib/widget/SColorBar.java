/*
 * Draws a strip of 6 to 16 solid color cells along one axis (vertical unless the Orientation
 * attribute says otherwise). The selected cell is marked with a tinted handle bitmap or an
 * outlined rectangle, and a palette button can follow the last cell. calcSize derives sizes along
 * the axis from the view length minus the paddings that setupHandle picks, so setupPalette,
 * setupHandle and calcSize run in that order when resources change. Taps and drags go through an
 * SGestureDetector to select a cell or open an SPaletteWindow, and the two listener interfaces
 * report changes. Nothing is measured until the view first has a non-zero length along its axis.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.graphics.SPaintHelper;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.palettewindow.SPaletteWindow;

public class SColorBar extends View implements SSidePanelInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SColorBar";

    /**
     * Called with the newly selected ARGB color from setHandlePos and from setColors.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Receives the array read from the palette window when it closes.
     */
    public interface OnColorSetChangedListener {
        void colorSetChanged(int[] colors);
    }

    /**
     * Bounds for the cell count: setColors ignores arrays shorter than COLUMN_MIN and keeps only
     * the first COLUMN_MAX entries.
     */
    private static final int COLUMN_MIN = 6;
    private static final int COLUMN_MAX = 16;
    /**
     * Initial selected cell for the default foreground and background sets; setColIndex clamps
     * them into range.
     */
    private static final int DEF_FG_INIT_INDEX = 4;
    private static final int DEF_BG_INIT_INDEX = 1;
    private static final int SIMPLE_SEL_COLOR = 0xd0333333;
    /**
     * Gap after the last cell when a palette button is shown; without one, the trailing gap equals
     * the leading one.
     */
    private static final int PADDING_BR_WITH_PALETTE = SScreen.dp2Px(5);
    /**
     * Extent along the axis, measured from the end of the cells, that counts as a touch on the
     * palette button.
     */
    private static final int PALETTE_SIZE_MAX = SScreen.dp2Px(35);
    private static final int PADDING_DEFAULT = SScreen.dp2Px(3);
    private static final int COLUMN_LEN_MIN = SScreen.dp2Px(10);
    /**
     * Upper bound on each cell's length; when a long view hits this cap, the spare length stays
     * empty beyond the palette button.
     */
    private static final int COLUMN_LEN_MAX = SScreen.dp2Px(25);

    /**
     * The outline paint strokes at twice this width, and the vertical outline is pushed out by 0.8
     * times it.
     */
    private static final float SIMPLE_SEL_SIZE = SScreen.dpToPx(0.75f);

    /**
     * Ten default foreground colors from the shared list; index 4 is selected first.
     */
    private static final int DEF_FG_COLORS[] = {
            SColors.COLOR_LIST[175],
            SColors.COLOR_LIST[169],
            SColors.COLOR_LIST[126],
            SColors.COLOR_LIST[120],
            SColors.COLOR_LIST[114],
            SColors.COLOR_LIST[192],
            SColors.COLOR_LIST[184],
            SColors.COLOR_LIST[6],
            SColors.COLOR_LIST[0],
            SColors.COLOR_LIST[2],
    };

    /**
     * Default background set, used when initBgColorSet is true, starting at index 1.
     */
    private static final int DEF_BG_COLORS[] = {
            SColors.COLOR_LIST[9],
            SColors.COLOR_LIST[21],
            SColors.COLOR_LIST[128],
            SColors.COLOR_LIST[35],
            SColors.COLOR_LIST[27],
            SColors.COLOR_LIST[12],
            SColors.COLOR_LIST[2],
            SColors.COLOR_LIST[13],
            SColors.COLOR_LIST[148],
            SColors.COLOR_LIST[0],
    };

    private int mHandleResId;       // 圆按钮
    private int mHandleBgResId;     // 圆按钮底
    private Bitmap mBmpHandle;
    private Bitmap mBmpPalette;
    /**
     * Reused to redraw the handle bitmap in place when the selection changes, with mClearPaint
     * wiping it first.
     */
    private Canvas mCanvas;
    private Paint mClearPaint;
    private int mColSize;           // 颜色柱总宽度
    private int mColLength;         // 每根颜色柱的长度
    private int mColumnNum = 0;     // 颜色柱的数量
    /**
     * Fixed at COLUMN_MAX slots; only the first mColumnNum entries are meaningful.
     */
    private int mColumnColorArr[] = new int[COLUMN_MAX]; //颜色柱对应的颜色
    private int mColumnIndex = 0;   // 当前颜色值索引
    private Paint mPaint, mSelPaint;
    private OnColorChangedListener mOnColorChangedListener;
    private OnColorSetChangedListener mOnColorSetChangedListener;
    private SGestureDetector mGestureDetector;
    /**
     * Starts true, so the setColors and setColIndex calls made from initStyleable only store
     * values and skip the bitmap and size work.
     */
    private boolean mLayoutPending = true;  // 等待控件完成布局
    private boolean mVertical;              // 是否为纵向
    private SPaintHelper mPaintHelper;
    private NinePatchDrawable mNpDrawableShadow;
    private int mShadowSize = 0;
    private int mPaletteResId;              // 单击打开调色盘
    private boolean mHandleOn;              // 是否显示圆按钮
    private boolean mPaletteButtonOn;       // 是否显示调色盘按钮
    /**
     * True from a hold that starts over the cells until the hold ends; only then do moves drag the
     * selection.
     */
    private boolean mHandleDragging = false;

    private int mPaddingLT = 0;             // 在控件左方(或上方)预留的空余距离
    private int mPaddingBR = 0;             // 在控件右方(或下方)预留的空余距离
    private RectF mRectF = new RectF();
    private int mHandleCenterPos = 0;       // 圆按钮的中心坐标
    private int mHandleSize = 0;            // 圆按钮的大小(直径)

    /**
     * Carries out show, hide and the effect callback of SSidePanelInterface for this view.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SColorBar(Context context) {
        this(context, null);
    }

    public SColorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initStyleable runs before init because init builds the handle bitmap tinted with the color
     * chosen from the default set.
     */
    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr, 0);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initStyleable(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Maps a touch to a cell by its coordinate along the axis. A position before the leading
     * padding gives 0; otherwise the offset is integer-divided by the cell length and clamped to
     * the last cell. Example: padding 20, cell length 25, y 80 gives (80 - 20) / 25 = 2.
     */
    private int calcColIndex(float x, float y) {
        int indexVal;
        float val = mVertical ? y : x;
        if (val < mPaddingLT)
            indexVal = 0;
        else {
            indexVal = (int) (val - mPaddingLT) / mColLength;
            if (indexVal >= mColumnNum)
                indexVal = mColumnNum - 1;
        }
        return indexVal;
    }

    /**
     * Splits the axis length, less the palette bitmap and both paddings, evenly among the cells,
     * capped at COLUMN_LEN_MAX, then snaps a bitmap handle to the middle of the selected cell.
     * Example: height 400, palette 100, paddings 20 and 10, 10 cells gives (400 - 100 - 20 - 10) /
     * 10 = 27 if the cap is larger. Index 4 then puts the handle at 20 + 4 * 27 + 13 = 141.
     */
    private void calcSize() {
        if (mColumnNum > 0) {
            int viewLength = 0;
            if (mVertical) {
                viewLength = getHeight();
                if (mBmpPalette != null)
                    viewLength -= mBmpPalette.getHeight();
            } else {
                viewLength = getWidth();
                if (mBmpPalette != null)
                    viewLength -= mBmpPalette.getWidth();
            }
            mColLength = (viewLength - mPaddingLT - mPaddingBR) / mColumnNum;
            if (mColLength > COLUMN_LEN_MAX)
                mColLength = COLUMN_LEN_MAX;

            if (mBmpHandle != null)
                mHandleCenterPos = mPaddingLT + mColumnIndex * mColLength + mColLength / 2;
            else
                mHandleCenterPos = 0;
        }
    }

    private void drawColumns(Canvas canvas) {
        float startX, startY;
        float endX, endY;

        // endX and endY hold the width and height of the whole strip, not end coordinates; the
        // strip is centered across the axis and starts after the leading padding.
        if (mVertical) {
            startX = (getWidth() - mColSize) / 2;
            startY = mPaddingLT;
            endX = mColSize;
            endY = mColLength * mColumnNum;
        } else {
            startX = mPaddingLT;
            startY = (getHeight() - mColSize) / 2;
            endX = mColLength * mColumnNum;
            endY = mColSize;
        }

        if (mNpDrawableShadow != null) {
            // The nine-patch shadow extends mShadowSize past the strip on every side, with 0.5
            // added to round to whole pixels.
            mNpDrawableShadow.setBounds((int) (startX - mShadowSize + 0.5f),
                    (int) (startY - mShadowSize + 0.5f),
                    (int) (endX + startX + mShadowSize + 0.5f),
                    (int) (endY + startY+ mShadowSize + 0.5f));
            mNpDrawableShadow.draw(canvas);
        }

        for (int i=0; i<mColumnNum; i++) {
            if (mVertical)
                mRectF.set(startX, startY + i * mColLength, startX + mColSize, startY + (i + 1) * mColLength);
            else
                mRectF.set(startX + i * mColLength, startY, startX + (i + 1) * mColLength, startY + mColSize);
            int c = mColumnColorArr[i];
            mPaint.setColor(c);
            canvas.drawRect(mRectF, mPaint);
        }
    }

    /**
     * A bitmap handle is centered across the axis at mHandleCenterPos, which can sit anywhere
     * inside a cell during a drag; without one, the selected cell is outlined with mSelPaint.
     */
    private void drawHandle(Canvas canvas) {
        if (mBmpHandle != null) {
            float circleX = 0;
            float circleY = 0;

            if (mVertical) {
                circleX = (getWidth() - mBmpHandle.getWidth()) / 2;
                circleY = mHandleCenterPos - mBmpHandle.getHeight() / 2;
            } else {
                circleX = mHandleCenterPos - mBmpHandle.getWidth() / 2;
                circleY = (getHeight() - mBmpHandle.getHeight()) / 2;
            }

            canvas.drawBitmap(mBmpHandle, circleX, circleY, null);
        } else {
            float d = SIMPLE_SEL_SIZE * 0.8f;
            if (mVertical) {
                float x = (getWidth() - mColSize) / 2;
                float y = mPaddingLT + mColumnIndex * mColLength;
                mRectF.set(x - d, y - d, x + mColSize + d * 2, y + mColLength + d * 2);
            } else {
                float x = mPaddingLT + mColumnIndex * mColLength;
                float y = (getHeight() - mColSize) / 2;
                mRectF.set(x, y, x + mColLength, y + mColSize);
            }
            canvas.drawRect(mRectF, mSelPaint);
        }
    }

    /**
     * Places the palette bitmap after the last cell plus the trailing padding, centered across the
     * axis.
     */
    private void drawPalette(Canvas canvas) {
        if (mBmpPalette != null) {
            float x = 0;
            float y = 0;

            if (mVertical) {
                x = (getWidth() - mBmpPalette.getWidth()) / 2;
                y = mPaddingLT + mColLength * mColumnNum + mPaddingBR;
            } else {
                x = mPaddingLT + mColLength * mColumnNum + mPaddingBR;
                y = (getHeight() - mBmpPalette.getHeight()) / 2;
            }

            canvas.drawBitmap(mBmpPalette, x, y, null);
        }
    }

    private void init() {
        mCanvas = new Canvas();
        mClearPaint = new Paint();
        // CLEAR mode makes every pixel it paints transparent, which lets setHandlePos erase the
        // handle bitmap before drawing the new tint.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        mSelPaint = new Paint();
        mSelPaint.setAntiAlias(true);
        mSelPaint.setStyle(Paint.Style.STROKE);
        mSelPaint.setColor(SIMPLE_SEL_COLOR);
        mSelPaint.setStrokeJoin(Paint.Join.ROUND);
        mSelPaint.setStrokeWidth(SIMPLE_SEL_SIZE * 2);

        mPaintHelper = new SPaintHelper(getContext());

        mNpDrawableShadow = (NinePatchDrawable) ContextCompat.getDrawable(getContext(),
                R.drawable.img_color_bar_shadow);
        mShadowSize = (int) getResources().getDimension(R.dimen.slib_color_bar_shadow_size);

        // setupPalette must come first because setupHandle picks the trailing padding from whether
        // mBmpPalette exists.
        setupPalette();
        setupHandle();

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setHoldCheckDelay(0); //直接检测拖动
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                // A tap on a bitmap handle is ignored. The palette test comes before the cells
                // because the cell hit area includes the trailing padding, which overlaps the
                // palette area.
                if (onTopOfHandle(x, y)) {

                } else if (onTopOfPalette(x, y)) {
                    onPaletteClicked();
                } else if (onTopOfColumns(x, y)) {
                    setHandlePos(x, y);
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
            }

            @Override
            public void onPinched(float scale, float x1, float y1, float x2, float y2) {
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection direction) {
            }
        });
        mGestureDetector.setOnExtGestureListener(new SGestureDetector.OnExtGestureListener() {
            @Override
            public void onPinchStart() {
            }

            @Override
            public void onPinchEnd() {
            }

            @Override
            public void onHoldStart(float x, float y) {
                // A hold on the palette button opens the window as a tap does; a hold on the cells
                // starts a drag that onHoldMove follows.
                if (!onTopOfHandle(x, y) && onTopOfPalette(x, y)) {
                    onPaletteClicked();
                } else if (onTopOfColumns(x, y)) {
                    mHandleDragging = true;
                    setHandlePos(x, y);
                }
            }

            @Override
            public void onHoldEnd() {
                mHandleDragging = false;
            }

            @Override
            public boolean onHoldMove(float x, float y) {
                // Moves are consumed only while dragging the selection.
                boolean isConsumed = false;
                if (mHandleDragging) {
                    setHandlePos(x, y);
                    isConsumed = true;
                }
                return isConsumed;
            }
        });

        // If the view already has length along its axis, sizes are computed now; otherwise the
        // layout listener does it once.
        if ((mVertical && getHeight() <= 0) || (!mVertical && getWidth() <= 0)) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
            calcSize();
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first layout with a non-zero length along the axis recomputes sizes and
                // redraws here; later layout changes do not call calcSize from this listener.
                if (mLayoutPending) {
                    if ((mVertical && getHeight() > 0) || (!mVertical && getWidth() > 0)) {
                        mLayoutPending = false;
                        setupViews();
                        calcSize();
                        invalidate();
                    }
                }
            }
        });
    }

    /**
     * Reads the handle, handle background and palette resources, the cell thickness and the on/off
     * switches, each with a library default. Orientation comes from a separate Orientation
     * styleable that defaults to vertical. The initBgColorSet flag chooses which default color set
     * and starting index are loaded.
     */
    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SColorBar, defStyleAttr, defStyleRes);
        mHandleResId = ta.getResourceId(R.styleable.SColorBar_srcHandle, R.drawable.btn_color_bar);
        mHandleBgResId = ta.getResourceId(R.styleable.SColorBar_srcHandleBg, R.drawable.btn_color_bar_shadow);
        mPaletteResId = ta.getResourceId(R.styleable.SColorBar_srcPalette, R.drawable.btn_add_color);
        mColSize = (int) ta.getDimension(R.styleable.SColorBar_colSize, getResources().getDimension(R.dimen.slib_def_col_size));
        mHandleOn = ta.getBoolean(R.styleable.SColorBar_handleOn, true);
        mPaletteButtonOn = ta.getBoolean(R.styleable.SColorBar_paletteButtonOn, true);
        boolean isBgColorSet = ta.getBoolean(R.styleable.SColorBar_initBgColorSet, false);
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, R.styleable.Orientation, defStyleAttr, defStyleRes);
        mVertical = ta.getBoolean(R.styleable.Orientation_vertical, true);
        ta.recycle();

        if (isBgColorSet) {
            setColors(DEF_BG_COLORS);
            setColIndex(DEF_BG_INIT_INDEX);
        } else {
            setColors(DEF_FG_COLORS);
            setColIndex(DEF_FG_INIT_INDEX);
        }
    }

    /**
     * Opens the palette window on the parent view with a copy of the current colors. When it
     * closes, the window's set is applied through setColors and passed to the set listener.
     */
    private void onPaletteClicked() {
        final SPaletteWindow window;
        window = new SPaletteWindow((View) getParent(), getColors());
        window.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int flag) {
                int[] colors = window.getColorSet();
                setColors(colors);
                if (mOnColorSetChangedListener != null)
                    mOnColorSetChangedListener.colorSetChanged(colors);
            }
        });
        window.open();
    }

    /**
     * Only the coordinate along the axis is tested, from 0 up to the end of the trailing padding;
     * the position across the axis is ignored.
     */
    private boolean onTopOfColumns(float x, float y) {
        float val = mVertical ? y : x;
        if (val >= 0 && val < mPaddingLT + mColLength * mColumnNum + mPaddingBR)
            return true;
        return false;
    }

    /**
     * True within half the handle size of its center along the axis; always false when there is no
     * handle bitmap.
     */
    private boolean onTopOfHandle(float x, float y) {
        if (mBmpHandle == null)
            return false;
        float val = mVertical ? y : x;
        if (val >= mHandleCenterPos - mHandleSize / 2 && val <= mHandleCenterPos + mHandleSize / 2)
            return true;
        return false;
    }

    /**
     * Covers PALETTE_SIZE_MAX beyond the end of the cells, measured from the cell end rather than
     * from the bitmap position.
     */
    private boolean onTopOfPalette(float x, float y) {
        if (mBmpPalette == null)
            return false;
        float val = mVertical ? y : x;
        if (val >= mPaddingLT + mColLength * mColumnNum && val <= mPaddingLT + mColLength * mColumnNum + PALETTE_SIZE_MAX)
            return true;
        return false;
    }

    /**
     * Rounds the touch coordinate to a pixel and clamps it to the cell span, so a bitmap handle
     * follows the finger without leaving the strip, then selects the cell under it. Example:
     * padding 20 and 10 cells of 27 give a span from 20 to 289.
     */
    private void setHandlePos(float x, float y) {
        int pos = mVertical ? (int) (y + 0.5f) : (int) (x + 0.5f);
        if (pos < mPaddingLT)
            pos = mPaddingLT;
        if (pos >= mPaddingLT + mColLength * mColumnNum)
            pos = mPaddingLT + mColLength * mColumnNum - 1;
        mHandleCenterPos = pos;
        int index = calcColIndex(x, y);
        if (mColumnNum != index) {
            mColumnIndex = index;
            int color = mColumnColorArr[mColumnIndex];
            // Recolors the handle bitmap in place: it is cleared to transparent and redrawn by
            // mPaintHelper with the new color. The listener is called on every update, even when
            // the cell is unchanged.
            mCanvas.setBitmap(mBmpHandle);
            mCanvas.drawPaint(mClearPaint);
            mPaintHelper.replaceColor(mCanvas, mHandleResId, color, mHandleBgResId);
            if (mOnColorChangedListener != null)
                mOnColorChangedListener.colorChanged(color);
        }
        invalidate();
    }

    /**
     * Builds the handle bitmap tinted with the selected color, or white when the index is out of
     * range, and derives the paddings from it. With a handle, the leading padding is half its
     * size, leaving room for a handle centered on the first cell. Without one, it is the larger of
     * the shadow size and PADDING_DEFAULT.
     */
    private void setupHandle() {
        if (!mHandleOn || mHandleResId == 0)
            mBmpHandle = null;
        else {
            int color = Color.WHITE;
            if (mColumnIndex >= 0 && mColumnIndex < mColumnNum)
                color = mColumnColorArr[mColumnIndex];
            mBmpHandle = mPaintHelper.replaceColor(mHandleResId, color, mHandleBgResId);
        }

        if (mBmpHandle != null) {
            mHandleSize = mVertical ? mBmpHandle.getHeight() : mBmpHandle.getWidth();
            mPaddingLT = mHandleSize / 2;
        } else {
            mHandleSize = 0;
            mPaddingLT = mShadowSize > PADDING_DEFAULT ? mShadowSize : PADDING_DEFAULT;
        }

        if (mBmpPalette == null)
            mPaddingBR = mPaddingLT;
        else
            mPaddingBR = PADDING_BR_WITH_PALETTE;

    }

    /**
     * Decodes the palette button bitmap unless it is turned off or has no resource; its size then
     * shrinks the length left for the cells in calcSize.
     */
    private void setupPalette() {
        if (!mPaletteButtonOn || mPaletteResId == 0)
            mBmpPalette = null;
        else
            mBmpPalette = BitmapFactory.decodeResource(this.getResources(), mPaletteResId);
    }

    private void setupViews() {
    }

    /**
     * Returns white when there are no cells; otherwise it clamps the stored index into range,
     * changing mColumnIndex, before reading the color.
     */
    public int getColor() {
        int c = Color.WHITE;
        if (mColumnNum > 0) {
            if (mColumnIndex < 0)
                mColumnIndex = 0;
            else if (mColumnIndex >= mColumnNum)
                mColumnIndex = mColumnNum - 1;
            c = mColumnColorArr[mColumnIndex];
        }
        return c;
    }

    /**
     * Returns a new array with the first mColumnNum colors, so callers can change it without
     * touching the bar.
     */
    public int[] getColors() {
        int cnt = mColumnNum;
        if (cnt > mColumnColorArr.length)
            cnt = mColumnColorArr.length;
        else if (cnt < 0)
            cnt = 0;
        int[] colors = new int[cnt];
        System.arraycopy(mColumnColorArr, 0, colors, 0, colors.length);
        return colors;
    }

    public int getIndex() {
        return mColumnIndex;
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    /**
     * The handle is drawn last so it lies over the cells.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawColumns(canvas);
        drawPalette(canvas);
        drawHandle(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the first layout, touches are not consumed; afterwards they are always consumed,
        // but reach the detector only while the view is enabled.
        if (mLayoutPending)
            return false;
        if (isEnabled())
            mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Has no effect with an empty set. The index is clamped, e.g. 20 with 10 cells becomes 9.
     * After layout, the handle is retinted and recentered without calling the color listener.
     */
    public void setColIndex(int index) {
        if (mColumnNum > 0) {
            mColumnIndex = index;
            if (mColumnIndex >= mColumnNum)
                mColumnIndex = mColumnNum - 1;
            else if (mColumnIndex < 0)
                mColumnIndex = 0;
            if ( !mLayoutPending) {
                setupHandle();
                calcSize();
                invalidate();
            }
        }
    }

    /**
     * Selects the first cell whose ARGB value equals the color exactly and returns it. If none
     * matches, the selection stays and its current color is returned.
     */
    public int setColor(int color) {
        for (int i = 0; i < mColumnNum; i++) {
            if (mColumnColorArr[i] == color) {
                setColIndex(i);
                return color;
            }
        }

        return mColumnColorArr[mColumnIndex];
    }

    /**
     * Remembers the selected color before copying and keeps the index in range. After layout, it
     * retints the handle and notifies the color listener only when the color at that index
     * changed. Arrays shorter than COLUMN_MIN are ignored and entries past COLUMN_MAX are dropped,
     * e.g. 20 colors give 16 cells.
     */
    public void setColors(int[] colors) {
        int curColor = 0;
        if (mColumnIndex >= 0 && mColumnIndex < mColumnNum)
            curColor = mColumnColorArr[mColumnIndex];

        int prevColumnNum = mColumnNum;
        if (colors == null || colors.length < COLUMN_MIN)
            return;

        int i;
        for (i = 0; i < colors.length && i < COLUMN_MAX; i++)
            mColumnColorArr[i] = colors[i];
        mColumnNum = i;
        if (mColumnIndex >= mColumnNum)
            mColumnIndex = mColumnNum - 1;
        if (mColumnIndex < 0)
            mColumnIndex = 0;

        int lastColor = mColumnColorArr[mColumnIndex];
        if (curColor != lastColor && !mLayoutPending) {
            setupHandle();
            if (mOnColorChangedListener != null)
                mOnColorChangedListener.colorChanged(lastColor);
        }
        // A different cell count changes the cell length, so sizes are recomputed.
        if (prevColumnNum != mColumnNum && !mLayoutPending)
            calcSize();
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mOnColorChangedListener = listener;
    }

    public void setOnColorSetChangedListener(OnColorSetChangedListener listener) {
        mOnColorSetChangedListener = listener;
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    /**
     * The handle size sets the leading padding, so sizes are recomputed after the new bitmap is
     * built.
     */
    public void setSrcHandle(int resId, int bgResId) {
        mHandleResId = resId;
        mHandleBgResId = bgResId;
        setupHandle();
        calcSize();
        invalidate();
    }

    /**
     * The trailing gap depends on whether there is a palette button, so setupHandle picks it again
     * before the column length is recomputed.
     */
    public void setSrcPaletteButton(int resId) {
        mPaletteResId = resId;
        setupPalette();
        setupHandle();
        calcSize();
        invalidate();
    }

    @Override
    public void show() {
        helper.show();
    }
}
