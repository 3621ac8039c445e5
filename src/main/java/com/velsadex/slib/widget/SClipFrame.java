/*
 * A view that shows a bitmap scaled to cover its bounds, under a dimmed mask with a clear crop
 * rectangle that has corner handles. getBitmap cuts the matching region out of the bitmap. Three
 * rectangles share the state: mImageRect is the visible part of the bitmap in bitmap pixels,
 * mViewRect is where that part is drawn in view pixels, and mClipRect is the crop in view pixels.
 * They must be rebuilt in the order scale, image, view, clip, because each is computed from the
 * one before it. setup supplies the bitmap and the colors. Layout is deferred until the view has a
 * width. Touch drags resize or move the crop or pan the image, and pinch, double tap and rotate
 * animate through a shared ValueAnimator.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.utils.SScreen;

public class SClipFrame extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "SClipFrame";
    /**
     * Fill colour of the mask drawn outside the crop rectangle, until setup replaces it.
     */
    private static final int DEF_MASK_COLOR = 0xe5000000;
    private static final int DEF_HANDLE_COLOR = 0xff1296db;
    /**
     * Default crop shape: the height is this many times the width, so the crop is about 1.78 times
     * taller than wide.
     */
    private static final float DEF_HEIGHT_WIDTH_RATIO = 1.7777778f;
    /**
     * Gap kept between each view edge and the crop, both when the crop is first placed and when it
     * is dragged.
     */
    private static final float HANDLE_MARGIN = SScreen.dpToPx(30f);
    /**
     * Smallest width and height that a handle drag may leave the crop with.
     */
    private static final float CLIPPER_MIN_SIZE = SScreen.dpToPx(100f);
    /**
     * Side of the square touch area centred on each crop corner.
     */
    private static final float HOT_ZONE_SIZE = SScreen.dpToPx(44f);
    private static final float HANDLE_LINE_WIDTH = SScreen.dpToPx(2f);
    private static final float HANDLE_LINE_LEN = SScreen.dpToPx(25f);
    /**
     * The four ids double as indexes into the corner array in checkHandle, which returns its loop
     * index, so their order must match that array.
     */
    private static final int HANDLE_ID_NA = -1;
    private static final int HANDLE_ID_LT = 0;
    private static final int HANDLE_ID_RT = 1;
    private static final int HANDLE_ID_LB = 2;
    private static final int HANDLE_ID_RB = 3;
    /**
     * Pinch limits, expressed as multiples of mInitScale; SCALE_MAX is also the zoomed-in target
     * of a double tap.
     */
    private static final float SCALE_MIN = 0.6f;
    private static final float SCALE_MAX = 3f;

    /**
     * setupViews animates to this fraction of the cover scale, so the image first settles slightly
     * smaller than the view.
     */
    private static final float SCALE_PRESET = 0.8f;

    /**
     * Used with DST_OUT inside an offscreen layer: drawing the opaque crop rectangle erases the
     * mask there, so the bitmap shows through undimmed.
     */
    private Paint mMaskPaint;

    private Bitmap mBmpBackground;
    private int mMaskColor = DEF_MASK_COLOR;
    private int mHandleColor = DEF_HANDLE_COLOR;
    private float mHeightWidthRatio = DEF_HEIGHT_WIDTH_RATIO;
    /**
     * Crop in view coordinates; while it is empty, onDraw skips the mask and the handles and
     * getBitmap returns the whole bitmap.
     */
    private RectF mClipRect = new RectF();
    /**
     * Destination of the drawn bitmap in view coordinates, centred and never larger than the view.
     */
    private RectF mViewRect = new RectF();
    /**
     * Source region of mBmpBackground in bitmap pixels; moveImage shifts it to pan, and
     * initImageRect recentres it.
     */
    private Rect mImageRect = new Rect();
    private Paint mPaint = new Paint();
    private Paint mHandlePaint = new Paint();
    private Path mPath = new Path();
    /**
     * One of the HANDLE_ID_* values; set on ACTION_DOWN and reset to HANDLE_ID_NA on ACTION_UP or
     * ACTION_CANCEL.
     */
    private int mActiveHandleId = HANDLE_ID_NA;
    /**
     * Last touch position, updated on every DOWN and MOVE, so MOVE deltas are per event rather
     * than per gesture.
     */
    private float mMoveX;
    private float mMoveY;
    private boolean mTouchInClip = false;
    /**
     * Scale captured at the start of a pinch; the pinch factor multiplies this value, not the live
     * mScale.
     */
    private float mStartScale = 1;
    private float mScale = 1;

    /**
     * Scale at which the bitmap just covers the view in both axes; the pinch range and the
     * double-tap targets are relative to it.
     */
    private float mInitScale = 1;
    private float mTargetScale = 1;
    /**
     * True until the view has a non-zero width; while it is set, drawing and touch are ignored and
     * setup only stores its arguments.
     */
    private boolean mLayoutPending;
    private SGestureDetector mGestureDetector;
    /**
     * Set by initImageRect when the visible region is smaller than the bitmap on either axis,
     * meaning there is hidden image that can be panned into view.
     */
    private boolean mImageOutBounds = false;
    private View.OnClickListener mOnClickListener;

    private float mTargetDegree;
    private ValueAnimator mValueAnimator;
    /**
     * While true, onDraw only draws the bitmap rotated by mDegree and skips the mask and the
     * handles.
     */
    private boolean mRotating = false;
    private float mDegree;
    /**
     * Unrotated snapshot taken when a rotation starts; the final rotated bitmap is built from it,
     * so each rotate call is relative to the orientation at that moment.
     */
    private Bitmap mRotateInitBitmap;

    public SClipFrame(Context context) {
        this(context, null);
    }

    public SClipFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SClipFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SClipFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Builds the mask paint, defers sizing until layout if the view has no width yet, and wires
     * the gesture callbacks and the layout listener.
     */
    private void init() {
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        mMaskPaint.setColor(0xffffffff);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // In a constructor the width is normally still 0, so the usual path sets mLayoutPending
        // and waits for the layout listener below.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        // The callbacks below handle click, double tap and pinch; onTouchEvent forwards events to
        // this detector only while no handle is being dragged.
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                performClick();
                if (mOnClickListener != null) mOnClickListener.onClick(SClipFrame.this);
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                // Double tap toggles the zoom. If the scale is not exactly at the preset, it goes
                // to the preset; otherwise it goes to SCALE_MAX. The exact float comparison works
                // because scaleEffect always ends by assigning the target value itself.
                float scale;
                if (mScale != mInitScale * SCALE_PRESET) {
                    scale = mInitScale * SCALE_PRESET;
                } else {
                    scale = mInitScale * SCALE_MAX;
                }
                scaleEffect(scale);
            }

            @Override
            public void onPinched(float scaleFactor, float x1, float y1, float x2, float y2) {
                if (DEBUG) Log.i(TAG, "onPinched scaleFactor:" + scaleFactor);
                // A factor of exactly 1 is taken as the start of a pinch and records the base
                // scale that later factors multiply.
                if (scaleFactor == 1) {
                    mStartScale = mScale;
                }
                float newScale = mStartScale * scaleFactor;
                // An out-of-range result is ignored rather than clamped. With mInitScale 2 and a
                // start scale of 2, factor 2 gives 4, which is inside 1.2..6 and accepted; factor
                // 4 gives 8, so mScale keeps its last accepted value. Rebuilding the image rect
                // also recentres it, dropping any pan.
                if (newScale >= mInitScale * SCALE_MIN && newScale <= mInitScale * SCALE_MAX) {
                    mScale = newScale;
                    initImageRect();
                    initViewRect();
                    initClipRect();
                    invalidate();
                }
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection direction) {
                Log.i(TAG, "onSwipe");
            }
        });

        // Performs the deferred setup the first time the view is laid out with a width; later
        // layout changes do not resize the rectangles.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                    invalidate();
                }
            }
        });
    }

    /**
     * Places the largest crop with the current height/width ratio that fits both the drawn image
     * and the view minus HANDLE_MARGIN, centred in the view. With no drawn image it returns and
     * leaves the crop unchanged.
     */
    private void initClipRect() {
        float vw = mViewRect.width();
        float vh = mViewRect.height();

        if (vw <= 0 || vh <= 0) {
            return;
        }

        float vcw = getWidth() - HANDLE_MARGIN * 2;
        float vch = getHeight() - HANDLE_MARGIN * 2;

        float wdh;

        if (vw > vcw) wdh = vcw;
        else wdh = vw;

        // Example with a 1080x1920 view, a 90 px margin and a drawn image of 1080x1536: the width
        // limit is 900, 900 x 1.78 = 1600 exceeds 1536, so the crop becomes 864x1536 at (108,
        // 192).
        if (vh > vch) vh = vch;
        float hdw = wdh * mHeightWidthRatio;
        if (vh < wdh * mHeightWidthRatio) {
            wdh = vh / mHeightWidthRatio;
            hdw = vh;
        }
        if (DEBUG) Log.i(TAG, "initClipRect w:" + wdh + " h:" + hdw);

        // Centring on the view also centres the crop on mViewRect, since initViewRect centres that
        // rectangle the same way.
        float cx = (getWidth() - wdh) / 2;
        float cy = (getHeight() - hdw) / 2;
        mClipRect.set(cx, cy, cx + wdh, cy + hdw);
    }

    /**
     * Chooses the centred region of the bitmap that fills the view at mScale, keeping the view's
     * aspect ratio where the bitmap allows. Every call recentres the region, so pans made with
     * moveImage are lost.
     */
    private void initImageRect() {
        if (mBmpBackground == null) return;

        mImageOutBounds = false;

        // View size expressed in bitmap pixels, e.g. 1080x1920 at scale 0.512 gives about
        // 2109x3750.
        int vw = (int)(getWidth() / mScale + 0.5f);
        int vh = (int)(getHeight() / mScale + 0.5f);
        int bmpWidth = mBmpBackground.getWidth();
        int bmpHeight = mBmpBackground.getHeight();
        int w = bmpWidth;
        int h = bmpHeight;
        int cx = 0;
        int cy = 0;
        float hdw = ((float)vh) / vw;

        if (DEBUG) Log.i(TAG, "initImageRect 1 originW:" + vw + " originH:" + vh + " imageW:" + w + " imageH:" + h);
        // A bitmap wider than the view space is cut to that width, with the height following the
        // view aspect up to the bitmap height. A 4000x3000 bitmap becomes 2109 wide and 3000 high,
        // because the 3750 it would need is more than the bitmap has.
        if (w > vw) {
            w = vw;
            h = (int) (w * hdw + 0.5f);
            if (DEBUG) Log.i(TAG, "initImageRect 1.1 w:" + w + " h:" + h);
            if (h > bmpHeight) {
                h = bmpHeight;
                if (DEBUG) Log.i(TAG, "initImageRect 1.2 w:" + w + " h:" + h);
            }
        }

        // A region still taller than the view space is cut to it, and the width is widened back to
        // the view aspect only if the bitmap is that wide.
        if (h > vh) {
            h = vh;
            if (DEBUG) Log.i(TAG, "initImageRect 2.1 w:" + w + " h:" + h);
            int expectW = (int) (h / hdw + 0.5f);
            if (expectW <= bmpWidth) {
                w = expectW;
            }
            if (DEBUG) Log.i(TAG, "initImageRect 2.2 w:" + w + " h:" + h);
        }

        // Any leftover bitmap on an axis is split evenly on both sides, e.g. (4000 - 2109) / 2 =
        // 945 gives the region (945, 0, 3054, 3000), and the image is marked as pannable.
        if (bmpWidth > w) {
            mImageOutBounds = true;
            cx = (bmpWidth - w) / 2;
            if (DEBUG) Log.i(TAG, "initImageRect 3.1 w:" + w + " h:" + h + " cx:" + cx);
        }

        if (bmpHeight > h) {
            mImageOutBounds = true;
            cy = (bmpHeight - h) / 2;
            if (DEBUG) Log.i(TAG, "initImageRect 3.2 w:" + w + " h:" + h + " cy:" + cx);
        }
        if (DEBUG) Log.i(TAG, "initImageRect 4 width:" + w + " height:" + h);
        mImageRect.set(cx, cy, w + cx, h + cy);
    }

    /**
     * Picks the larger of the two view/bitmap ratios, so the scaled bitmap covers the whole view.
     * A 4000x3000 bitmap in a 1080x1920 view gives 0.27 against 0.64, so 0.64 is used. Without a
     * bitmap or a size the scale is 1.
     */
    private void initScale() {
        float ww = getWidth();
        float wh = getHeight();

        if (mBmpBackground != null && ww > 0 && wh > 0) {
            float bw = mBmpBackground.getWidth();
            float bh = mBmpBackground.getHeight();
            float sw = ww / bw;
            float sh = wh / bh;
            if (sw > sh)  mInitScale = sw;
            else mInitScale = sh;
        } else {
            mInitScale = 1;
        }
        mScale = mInitScale;
        if (DEBUG) Log.i(TAG, "initScale scale:" + mScale + " bw:" + mBmpBackground.getWidth() + " bh:" + mBmpBackground.getHeight());
    }

    /**
     * Sizes the destination as the source region times mScale, capped to the view and centred. The
     * region (945, 0, 3054, 3000) at 0.512 gives about 1080x1536 at top 192.
     */
    private void initViewRect() {
        int vw = getWidth();
        int vh = getHeight();
        float w = mImageRect.width() * mScale;
        float h = mImageRect.height() * mScale;

        if (DEBUG) Log.i(TAG, "initViewRect w:" + w + " h:" + h + " scale:" + mScale);
        if (w > vw) w = vw;
        if (h > vh) h = vh;
        if (DEBUG) Log.i(TAG, "initViewRect 1 w:" + w + " h:" + h);

        float cx = (vw - w) / 2;
        float cy = (vh - h) / 2;

        mViewRect.set(cx, cy, cx + w, cy + h);
    }

    /**
     * The order is required because each step reads the result of the previous one. The final
     * animation then settles the scale at the preset, and its end listener rebuilds all three
     * rectangles.
     */
    private void setupViews() {
        initScale();
        initImageRect();
        initViewRect();
        initClipRect();

        scaleEffect(mInitScale * SCALE_PRESET);
    }

    /**
     * Returns the index of the first corner whose hot zone contains the point, checking in the
     * order top-left, top-right, bottom-left, bottom-right, or HANDLE_ID_NA. Where zones overlap,
     * the earlier corner wins.
     */
    private static int checkHandle(RectF clipRect, float x, float y) {
        if (clipRect != null) {
            PointF handle[] = new PointF[4];
            handle[0] = new PointF(clipRect.left, clipRect.top);
            handle[1] = new PointF(clipRect.right, clipRect.top);
            handle[2] = new PointF(clipRect.left, clipRect.bottom);
            handle[3] = new PointF(clipRect.right, clipRect.bottom);
            for (int i = 0; i < handle.length; i++) {
                RectF zone = new RectF();
                zone.set(handle[i].x - HOT_ZONE_SIZE / 2, handle[i].y - HOT_ZONE_SIZE / 2,
                        handle[i].x + HOT_ZONE_SIZE / 2, handle[i].y + HOT_ZONE_SIZE / 2);
                if (zone.contains(x, y)) {
                    return i;
                }
            }
        }
        return HANDLE_ID_NA;
    }

    /**
     * Moves one corner of clipRect to (x, y) while the opposite corner stays fixed. The shape is
     * kept at heightWidthRatio by shrinking the side that is too long. clipRect is written only
     * when the result lies in movingBound and meets the minimum size; the return value says
     * whether it changed.
     */
    private static boolean moveHandle(RectF clipRect, RectF movingBound, int handleId, float x, float y,
                                      float heightWidthRatio, float minWidth, float minHeight) {
        RectF tempRect = new RectF(clipRect);
        switch (handleId) {
            case HANDLE_ID_LT:
                tempRect.left  = x;
                tempRect.top = y;
                break;
            case HANDLE_ID_LB:
                tempRect.left  = x;
                tempRect.bottom = y;
                break;
            case HANDLE_ID_RB:
                tempRect.right  = x;
                tempRect.bottom = y;
                break;
            case HANDLE_ID_RT:
                tempRect.right  = x;
                tempRect.top = y;
                break;
            default:
                Log.i(TAG, "moveHandle false 1");
                return false;
        }

        // A corner dragged past the opposite edge would invert the rectangle, so the move is
        // refused.
        if (tempRect.left >= tempRect.right || tempRect.top >= tempRect.bottom) {
            Log.i(TAG, "moveHandle false 2");
            return false;
        }

        float w = tempRect.width();
        float h = tempRect.height();
        boolean changed = false;

        // Shrink the dragged corner so the rect keeps the height/width ratio
        if (heightWidthRatio > 0) {
            float expectH = w * heightWidthRatio;
            if (h > expectH) {
                h = expectH;
                changed = true;
            } else if (h < expectH) {
                w = h / heightWidthRatio;
                changed = true;
            }
            if (DEBUG && changed) Log.i(TAG, "moveHandle 2 w:" + w + " h:" + h);
            if (changed) {
                switch (handleId) {
                    case HANDLE_ID_LT:
                        tempRect.left = tempRect.right - w;
                        tempRect.top = tempRect.bottom - h;
                        break;
                    case HANDLE_ID_LB:
                        tempRect.left = tempRect.right - w;
                        tempRect.bottom = tempRect.top + h;
                        break;
                    case HANDLE_ID_RB:
                        tempRect.right = tempRect.left + w;
                        tempRect.bottom = tempRect.top + h;
                        break;
                    case HANDLE_ID_RT:
                        tempRect.right = tempRect.left + w;
                        tempRect.top = tempRect.bottom - h;
                        break;
                    default:
                        Log.i(TAG, "moveHandle false 3");
                        return false;
                }
            }
        }

        // Refusing the move outright rather than clamping means the crop stays where it was until
        // the finger returns to a position that fits.
        if (movingBound != null && !movingBound.contains(tempRect)) {
            Log.i(TAG, "moveHandle false 4");
            return false;
        }

        // Example with ratio 2 and a 100x200 crop at the origin: dragging the bottom-right corner
        // to (150, 250) gives 150x250. That needs height 300, so the width shrinks to 125 and the
        // crop becomes (0, 0, 125, 250), provided both sides reach the minimum.
        if (w < minWidth || h < minHeight) {
            Log.i(TAG, "moveHandle false 5");
            return false;
        }
        clipRect.set(tempRect);
        return true;
    }

    /**
     * Draws an L-shaped bracket at each crop corner, each arm HANDLE_LINE_LEN long, reusing one
     * Path that is reset before every corner.
     */
    private void drawHandles(Canvas canvas) {
        mHandlePaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setStrokeWidth(HANDLE_LINE_WIDTH);
        mHandlePaint.setColor(mHandleColor);
        mPath.reset();
        mPath.moveTo(mClipRect.left + HANDLE_LINE_LEN, mClipRect.top);
        mPath.lineTo(mClipRect.left, mClipRect.top);
        mPath.lineTo(mClipRect.left, mClipRect.top + HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.right - HANDLE_LINE_LEN, mClipRect.top);
        mPath.lineTo(mClipRect.right, mClipRect.top);
        mPath.lineTo(mClipRect.right, mClipRect.top + HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.left + HANDLE_LINE_LEN, mClipRect.bottom);
        mPath.lineTo(mClipRect.left, mClipRect.bottom);
        mPath.lineTo(mClipRect.left, mClipRect.bottom - HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);

        mPath.reset();
        mPath.moveTo(mClipRect.right - HANDLE_LINE_LEN, mClipRect.bottom);
        mPath.lineTo(mClipRect.right, mClipRect.bottom);
        mPath.lineTo(mClipRect.right, mClipRect.bottom - HANDLE_LINE_LEN);
        canvas.drawPath(mPath, mHandlePaint);
    }

    /**
     * Stretches the source region into mViewRect; while rotating, the canvas is already turned, so
     * the same call draws the image rotated.
     */
    private void drawBackgroundBitmap(Canvas canvas) {
        if (mBmpBackground != null && !mImageRect.isEmpty()) {
            canvas.drawBitmap(mBmpBackground, mImageRect, mViewRect, mPaint);
        }
    }

    /**
     * Pans the source region by a delta in bitmap pixels, rounded to whole pixels. The region is
     * then slid back inside the bitmap with its size kept, so panning never changes the zoom.
     */
    private void moveImage(float dx, float dy) {
        if (mImageRect.isEmpty() || (dx == 0 && dy == 0)) return;

        if (DEBUG) Log.i(TAG, "onMoveImage dx:" + dx + " dy:" + dy);
        int w = mImageRect.width();
        int h = mImageRect.height();
        // Example with a region of (945, 0, 3054, 3000) in a 4000-wide bitmap: a delta of +1000
        // would put the right edge at 4054, so the region is pinned to (1891, 0, 4000, 3000).
        mImageRect.offset(Math.round(dx), Math.round(dy));
        if (mImageRect.left < 0) {
            mImageRect.left = 0;
            mImageRect.right = mImageRect.left + w;
        }
        if (mImageRect.top < 0) {
            mImageRect.top = 0;
            mImageRect.bottom = mImageRect.top + h;
        }
        if (mImageRect.right > mBmpBackground.getWidth()) {
            mImageRect.right = mBmpBackground.getWidth();
            mImageRect.left = mImageRect.right - w;
        }
        if (mImageRect.bottom > mBmpBackground.getHeight()) {
            mImageRect.bottom = mBmpBackground.getHeight();
            mImageRect.top = mImageRect.bottom - h;
        }
    }

    /**
     * Replaces the displayed bitmap with the snapshot rotated by the full target angle; a 90
     * degree turn swaps the width and the height.
     */
    private void rotateDegree(float targetDegree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(targetDegree);
        mBmpBackground = Bitmap.createBitmap(mRotateInitBitmap, 0, 0, mRotateInitBitmap.getWidth(),
                mRotateInitBitmap.getHeight(), matrix, false);
    }

    /**
     * Animates the canvas angle from 0 to targetDegree over 500 ms, then swaps in a truly rotated
     * bitmap and rebuilds the rectangles at the current mScale.
     */
    private void rotateEffect(float targetDegree) {
        // Cancelling a running animator invokes its cancel and end listeners, which jump the
        // earlier scale or rotation to its final state before this one starts.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        // The snapshot must be taken after any earlier rotation has been applied by the cancel
        // above, so that angles add up.
        mRotateInitBitmap = mBmpBackground.copy(Bitmap.Config.ARGB_8888, true);

        mTargetDegree = targetDegree;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(0, mTargetDegree);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mDegree = (float)valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mRotating = true;
                setEnabled(false);
            }

            // setEnabled(false) at the start makes onTouchEvent swallow touches until this point.
            // The end and cancel paths both finish the same way, so an interrupted rotation still
            // lands on the target angle.
            @Override
            public void onAnimationEnd(Animator animator) {
                setEnabled(true);
                mRotating = false;
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                setEnabled(true);
                mRotating = false;
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mValueAnimator.start();
    }

    /**
     * Animates mScale from its current value to targetScale over 500 ms, rebuilding the image and
     * view rectangles every frame so the picture zooms smoothly.
     */
    private void scaleEffect(float targetScale) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        mTargetScale = targetScale;
        mValueAnimator = new ValueAnimator();
        // Starting from the live mScale lets a new zoom continue from wherever a cancelled one
        // stopped, without a jump.
        mValueAnimator.setFloatValues(mScale, mTargetScale);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mScale = (float)valueAnimator.getAnimatedValue();
                initImageRect();
                initViewRect();
                // The emptied clip rect hides the mask and the handles during the animation; the
                // end listener rebuilds it for the final scale.
                mClipRect.setEmpty();
                invalidate();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setEnabled(true);
                // The exact target is assigned rather than the last animated value, so the
                // equality test in onDoubleClicked finds the preset scale. The crop is also
                // rebuilt here, because it was emptied during the frames.
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                setEnabled(true);
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        mValueAnimator.start();
    }

    /**
     * Public entry point that supplies the image and the colours. Before the first layout it only
     * stores them, and the layout listener runs setupViews later.
     */
    public void setup(Bitmap bitmap, int handleColor, int maskColor) {
        mBmpBackground = bitmap;
        mHandleColor = handleColor;
        mMaskColor = maskColor;

        // After layout, the full rebuild runs at once and restarts the zoom animation, discarding
        // the current crop and pan.
        if (!mLayoutPending) {
            setupViews();
        }
    }

    /**
     * Draws the bitmap, then the mask and the handles, only after the first layout. During a
     * rotation only the turning bitmap is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending) return;

        if (mRotating) {
            canvas.rotate(mDegree, getWidth() / 2.0f, getHeight() / 2.0f);
            drawBackgroundBitmap(canvas);
        } else {
            drawBackgroundBitmap(canvas);

            if (!mClipRect.isEmpty()) {
                // The mask needs its own layer: DST_OUT applied directly on the canvas would erase
                // the bitmap inside the crop as well. Inside the layer it only clears the mask
                // there before the layer is composited over the image.
                int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawColor(mMaskColor);
                canvas.drawRect(mClipRect, mMaskPaint);
                canvas.restoreToCount(saveCount);
                drawHandles(canvas);
            }
        }
    }

    /**
     * Routes touches to the gesture detector or to the drag logic. Nothing is handled before
     * layout. A disabled view, which is the case during animations, consumes events without acting
     * on them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayoutPending) return false;

        if (!isEnabled()) return true;

        float x = event.getX();
        float y = event.getY();
        boolean handled = false;

        // While a corner is being dragged the detector sees no events, so a handle drag cannot
        // also register as a click or a pinch. When the detector reports an event handled, the
        // drag logic below is skipped for it.
        if (mActiveHandleId == HANDLE_ID_NA) {
            handled = mGestureDetector.onTouchEvent(event);
        }
        if (!handled) {
            switch (event.getAction()) {
                // DOWN picks one mode by priority: a corner handle, then the inside of the crop,
                // then panning if there is hidden image. If none applies, returning false means
                // the view receives no further events of this gesture.
                case MotionEvent.ACTION_DOWN:
                    mActiveHandleId = checkHandle(mClipRect, x, y);
                    mTouchInClip = false;
                    if (mActiveHandleId != HANDLE_ID_NA) {
                        handled = true;
                    } else if (mClipRect.contains(x, y)) {
                        mTouchInClip = true;
                        handled = true;
                    } else if (mImageOutBounds) {
                        handled = true;
                    }
                    mMoveX = x;
                    mMoveY = y;
                    break;
                // MOVE resizes through moveHandle, moves the crop, or pans the image, depending on
                // the mode chosen at DOWN.
                case MotionEvent.ACTION_MOVE:
                    if (mActiveHandleId != HANDLE_ID_NA) {
                        if (moveHandle(mClipRect, mViewRect, mActiveHandleId, x, y,
                                mHeightWidthRatio, CLIPPER_MIN_SIZE, CLIPPER_MIN_SIZE)) {
                            invalidate();
                        }
                        handled = true;
                    } else if (mTouchInClip) {
                        float dx = x - mMoveX;
                        float dy = y - mMoveY;
                        float cw = mClipRect.width();
                        float ch = mClipRect.height();
                        mClipRect.offset(dx, dy);
                        float vw;
                        float vh;
                        // The bound for the crop is mViewRect, shrunk symmetrically on each axis
                        // to fit within HANDLE_MARGIN of the view edges.
                        RectF rect = new RectF(mViewRect);
                        vw = getWidth() - HANDLE_MARGIN * 2;
                        vh = getHeight() - HANDLE_MARGIN * 2;
                        if (rect.width() > vw) {
                            float dh = (rect.width() - vw) / 2;
                            rect.left += dh;
                            rect.right -= dh;
                        }
                        if (rect.height() > vh) {
                            float dv = (rect.height() - vh) / 2;
                            rect.top += dv;
                            rect.bottom -= dv;
                        }
                        // Keep the clip rect inside the bound; the overflow pans the image instead
                        if (mClipRect.left < rect.left) {
                            // The part of the move beyond the bound is kept as the pan delta. With
                            // the bound's left edge at 90 and the crop's at 100, a 30 px move left
                            // gives dx = -20 and the crop stops at 90.
                            dx = mClipRect.left - rect.left;
                            mClipRect.left = rect.left;
                            mClipRect.right = mClipRect.left + cw;
                        } else {
                            dx = 0;
                        }
                        if (mClipRect.top < rect.top) {
                            dy = mClipRect.top - rect.top;
                            mClipRect.top = rect.top;
                            mClipRect.bottom = mClipRect.top + ch;
                        } else {
                            dy = 0;
                        }
                        if (mClipRect.right > rect.right) {
                            dx = mClipRect.right - rect.right;
                            mClipRect.right = rect.right;
                            mClipRect.left = mClipRect.right - cw;
                        }
                        if (mClipRect.bottom > rect.bottom) {
                            dy = mClipRect.bottom - rect.bottom;
                            mClipRect.bottom = rect.bottom;
                            mClipRect.top = mClipRect.bottom - ch;
                        }
                        // Overflow past the bound pans the source rect the same way, so pushing
                        // the clip against an edge scrolls the bitmap. View pixels are mScale
                        // bitmap pixels apart.
                        moveImage(dx / mScale, dy / mScale);
                        invalidate();
                        handled = true;
                    } else if (mImageOutBounds) {
                        // The source rect moves against the finger, so the picture follows it: a
                        // drag 10 px right at scale 2 moves the source 5 bitmap px left.
                        moveImage((mMoveX - x) / mScale, (mMoveY - y) / mScale);
                        invalidate();
                        handled = true;
                    }
                    mMoveX = x;
                    mMoveY = y;
                    break;
                // Reports the end of a gesture as handled only if a handle or crop drag was in
                // progress, then clears both modes.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mActiveHandleId != HANDLE_ID_NA || mTouchInClip) {
                        handled = true;
                    }
                    mActiveHandleId = HANDLE_ID_NA;
                    mTouchInClip = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * Rotates the image by degrees relative to its current orientation, animated, with touch
     * disabled until the rotation finishes.
     */
    public void rotate(float degrees) {
        rotateEffect(degrees);
    }

    /**
     * Ratios below 1, which would make the crop wider than tall, are ignored. An accepted ratio
     * recentres the crop at its largest fitting size, discarding any manual resize or move.
     */
    public void setHeightWidthRatio(float ratio) {
        if (ratio >= 1) {
            mHeightWidthRatio = ratio;
            initClipRect();
            invalidate();
        }
        if (DEBUG) Log.i(TAG, "setHeightWidthRatio:" + ratio);
    }

    /**
     * The real listener is stored and called from the gesture detector's onClicked. A no-op
     * listener is given to the superclass only to make the view clickable, so performClick does
     * not invoke the stored listener a second time.
     */
    @Override
    public void setOnClickListener(final View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        if (onClickListener == null) {
            super.setOnClickListener(null);
        } else {
            super.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Maps the crop from view pixels into bitmap pixels, using the proportions of mViewRect to
     * mImageRect, and returns that region as a new bitmap. If any rectangle is empty, as during a
     * zoom animation, the whole bitmap region is used.
     */
    public Bitmap getBitmap() {
        if (mBmpBackground == null) return null;

        int bx;
        int by;
        int bw;
        int bh;

        if (!mImageRect.isEmpty() && !mClipRect.isEmpty() && !(mScale <= 0)) {
            float dx = mClipRect.left - mViewRect.left;
            float dy = mClipRect.top - mViewRect.top;

            // Example with the view rect (0, 192, 1080, 1728), the region (945, 0, 3054, 3000) and
            // a crop of (108, 192, 972, 1728): bx = 945 + 108 / 1080 x 2109, which rounds to 1156;
            // by = 0; bw rounds to 1687; bh = 3000.
            bx = mImageRect.left + (int)((dx / mViewRect.width()) * mImageRect.width() + 0.5f);
            by = mImageRect.top + (int)((dy / mViewRect.height()) * mImageRect.height() + 0.5f);
            bw = (int)((mClipRect.width() / mViewRect.width()) * mImageRect.width() + 0.5f);
            bh = (int)((mClipRect.height() / mViewRect.height()) * mImageRect.height() + 0.5f);

            if (DEBUG) Log.i(TAG, "getBitmap 1"
                    + " view(" + mViewRect.left + "," + mViewRect.top + "," + mViewRect.right + "," + mViewRect.bottom + "," + ")"
                    + " draw(" + mClipRect.left + "," + mClipRect.top + "," + mClipRect.right + "," + mClipRect.bottom + "," + ") "
                    + " rect(" + bx + "," + by + "," + bw + "," + bh + ") "
                    + " size:" + mImageRect.width() + "," + mImageRect.height() + ") "
            );
        } else {
            bx = 0;
            by = 0;
            bw = mBmpBackground.getWidth();
            bh = mBmpBackground.getHeight();
            if (DEBUG) Log.i(TAG, "getBitmap 2"
                    + " draw(" + mClipRect.left + "," + mClipRect.top + "," + mClipRect.right + "," + mClipRect.bottom + "," + ") "
                    + " rect(" + bx + "," + by + "," + bw + "," + bh + ") "
                    + " size:" + bw + "," + bh
            );
        }

        return Bitmap.createBitmap(mBmpBackground, bx, by, bw, bh);
    }
}
