/*
 * Pops up a small preview of the current drawing tool at the current size. The view draws a
 * translucent rounded frame at its center, with a sample stroke, shape, arrow, text, mosaic or
 * magnified patch in the frame's inner square. showWindow or showMosaic sets the tool and size,
 * shows the view and starts a two-second timer that hides it again, and a touch hides it at once.
 * Drawing waits until the view has a width, and drawFrame must run before drawPreview because it
 * leaves frameRect holding the inner square that the preview draws into.
 */
package com.velsadex.doodledrawing.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.doodledrawing.R;
import com.velsadex.slib.graphics.SArrows;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;

import java.util.ArrayList;
import java.util.List;

public class SizeDemoWindow extends View {
    /**
     * Sizes are in pixels, converted from dp once when the class loads; 23 + 94 + 23 = 140 dp, so
     * the inner square sits centered in the frame.
     */
    private static final float frameSize = SScreen.dpToPx(140);
    private static final float cornerRadius = SScreen.dpToPx(10);
    private static final float innerSize = SScreen.dpToPx(94);
    private static final float borderWidth = SScreen.dpToPx(1);
    private static final float innerOffset = SScreen.dpToPx(23);
    private static final float padding = SScreen.dpToPx(10);
    /**
     * Four points of the sample brush stroke, relative to the inner square's top-left corner.
     */
    private static final PointF[] brushPointsTemplate = new PointF[]{
            new PointF(SScreen.dpToPx(1), SScreen.dpToPx(50)),
            new PointF(SScreen.dpToPx(26), SScreen.dpToPx(65)),
            new PointF(SScreen.dpToPx(55), SScreen.dpToPx(39)),
            new PointF(SScreen.dpToPx(93), SScreen.dpToPx(49))
    };
    /**
     * Corner radius of the round-rectangle preview.
     */
    public static final float roundRadius = SScreen.dpToPx(15);

    private Path brushPath;
    private List<PointF> brushPoints;
    private Path rectPath = new Path();
    private RectF contentRect = new RectF();
    private Rect magnifierSource = new Rect();
    private RectF frameRect = new RectF();
    private PointF arrowStart = new PointF();
    private PointF arrowEnd = new PointF();

    private Paint fillPaint = new Paint();
    private Paint framePaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint accentPaint = new Paint();

    private PainterType paintType;
    /**
     * Tool size in dp; the magnifier uses it as the zoom factor instead.
     */
    private float strokeSize;
    /**
     * Compared with SDoodlePaint.MOSAIC_UNIT_HEXAGON to choose honeycomb cells; any other value
     * gives square cells.
     */
    private int mosaicStyle;
    private boolean waitingLayout;
    private Bitmap background;
    private SCanvas.ColorByCenterCallback colorCallback;
    private Handler hideHandler;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideWindow();
        }
    };

    public SizeDemoWindow(Context context) {
        this(context, null);
    }

    public SizeDemoWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeDemoWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SizeDemoWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void drawFrame(Canvas canvas) {
        rectPath.reset();
        float x = (getWidth() - frameSize) / 2;
        float y = (getHeight() - frameSize) / 2;
        frameRect.set(x, y, x+frameSize, y+frameSize);
        // The outer frame is only filled; the inner square drawn next gets the thin black outline.
        rectPath.addRoundRect(frameRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(rectPath, fillPaint);

        float innerX = x + innerOffset;
        float innerY = y + innerOffset;
        // frameRect is reused, so from here on it holds the inner square, which drawPreview relies
        // on.
        frameRect.set(innerX, innerY, innerX + innerSize, innerY + innerSize);
        canvas.drawRect(frameRect, framePaint);
    }

    /**
     * Runs from the constructors, where the width is still 0, so waitingLayout starts true and
     * onDraw draws nothing until the layout listener below sees a positive width.
     */
    private void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xcc2c2c2c);

        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xff000000);
        framePaint.setStrokeWidth(borderWidth);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(0xfff2f524);
        strokePaint.setStrokeWidth(SScreen.dpToPx(1));

        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(0xfff2f524);

        // Drawing is postponed until the view has been laid out
        this.waitingLayout = getWidth() <= 0;

        brushPath = new Path();
        brushPoints = new ArrayList<>();
        for (int i = 0; i < brushPointsTemplate.length; i++) brushPoints.add(new PointF());

        // Source of the mosaic colors and the magnifier image.
        background = BitmapFactory.decodeResource(getResources(), R.drawable.img_mosaic_background);
        colorCallback = new SCanvas.ColorByCenterCallback() {
            @Override
            public int getColor(int x, int y) {
                if (background != null) {
                    // Coordinates are clamped to the bitmap's edges, so sampling outside it
                    // repeats the border pixel; if the bitmap did not decode, every cell is opaque
                    // white.
                    if (x < 0) x = 0;
                    if (x >= background.getWidth()) x = background.getWidth() - 1;
                    if (y < 0) y = 0;
                    if (y >= background.getHeight()) y = background.getHeight() - 1;
                    return background.getPixel(x, y);
                } else {
                    return 0xffffffff;
                }
            }
        };

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (waitingLayout && (getWidth() > 0)) {
                    waitingLayout = false;
                    // Forces the first real draw once a width is known; after that the flag stays
                    // false.
                    invalidate();
                }
            }
        });
    }

    private void drawPreview(Canvas canvas) {
        // strokeSize is in dp and is converted here, while the arrow branch passes the raw
        // strokeSize to SArrows.
        float paintSize = SScreen.dpToPx(strokeSize);

        strokePaint.setStrokeWidth(paintSize);
        // Shapes use the inner square inset by padding on every side, i.e. 94 - 2 × 10 = 74 dp
        // across.
        contentRect.set(frameRect);
        contentRect.left += padding;
        contentRect.top += padding;
        contentRect.right -= padding;
        contentRect.bottom -= padding;

        if (paintType == PainterType.BRUSH) {
            for (int i = 0; i < brushPointsTemplate.length; i++) {
                brushPoints.get(i).set(brushPointsTemplate[i]);
                if (i == 0) {
                    // The end points move inward by half the stroke width so the round caps stay
                    // inside; for example, a 10 px stroke shifts the first point 5 px right and
                    // the last point 5 px left.
                    brushPoints.get(i).x += paintSize/2;
                } else if (i == brushPointsTemplate.length-1) {
                    brushPoints.get(i).x -= paintSize/2;
                }
            }
            brushPath.set(SCanvas.getDoodlePath(brushPoints));
            // The template is relative to the inner square, so the path is moved to its on-screen
            // position.
            brushPath.offset(frameRect.left, frameRect.top);

            canvas.drawPath(brushPath, strokePaint);
        } else if ((paintType == PainterType.RECT)) {
            canvas.drawRect(contentRect, strokePaint);
        } else if ((paintType == PainterType.ROUND_RECT)) {
            rectPath.reset();
            rectPath.addRoundRect(contentRect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.drawPath(rectPath, strokePaint);
        } else if ((paintType == PainterType.CIRCLE)) {
            canvas.drawOval(contentRect, strokePaint);
        } else if ((paintType == PainterType.LINE)) {
            canvas.drawLine(contentRect.left, contentRect.bottom, contentRect.right, contentRect.top, strokePaint);
        } else if ((paintType == PainterType.ARROW_CHIC) || (paintType == PainterType.ARROW_THICK) ||
                   (paintType == PainterType.ARROW_THIN) || (paintType == PainterType.ARROW_PIN)) {
            // Assumes the four arrow types are declared one after another starting at ARROW_CHIC,
            // which gives SArrows an index from 0 to 3.
            int index = paintType.ordinal() - PainterType.ARROW_CHIC.ordinal();
            arrowStart.set(contentRect.left, contentRect.bottom);
            arrowEnd.set(contentRect.right, contentRect.top);
            accentPaint.setColor(0xfff2f524);
            SArrows.drawArrow(canvas, index, arrowStart, arrowEnd, strokeSize, accentPaint, null);
        } else if ((paintType == PainterType.TEXT) || (paintType == PainterType.TEXT_GB) ||
                   (paintType == PainterType.TEXT_WB)) {
            // Centers text of height paintSize roughly in the box, with the baseline 0.9 of the
            // size below its top.
            float x = contentRect.left + (contentRect.width() - paintSize * 0.7f) / 2;
            float y = contentRect.top + (contentRect.height() - paintSize) / 2 + 0.9f * paintSize;
            accentPaint.setTextSize(paintSize);
            accentPaint.setColor(0xfff2f524);
            canvas.drawText("", x, y, accentPaint);
        } else if ((paintType == PainterType.MOSAIC_BRUSH) || (paintType == PainterType.MOSAIC_CIRCLE) ||
                   (paintType == PainterType.MOSAIC_RECT)) {
            contentRect.set(0, 0, innerSize, innerSize);
            if (mosaicStyle == SDoodlePaint.MOSAIC_UNIT_HEXAGON) {
                // Fills the whole inner square with cells of size paintSize, colored through
                // colorCallback.
                SCanvas.drawHoneycomb(canvas, frameRect, false, -frameRect.left, -frameRect.top, paintSize, 0, accentPaint, colorCallback);
            } else {
                SCanvas.drawSquareMatrix(canvas, frameRect, -frameRect.left, -frameRect.top, paintSize, 0, accentPaint, colorCallback);
            }
        } else if (paintType == PainterType.MAGNIFIER) {
            // Takes a region strokeSize times smaller than the square from the background bitmap
            // and stretches it over the square. Example: a 94 px square at size 2 gives a 47 px
            // source whose left edge is (94 - 47) / 2 + 0.5 = 24 after truncation, covering
            // columns 24 to 71.
            float magWidth = frameRect.width() / strokeSize;
            float magHeight = frameRect.height() / strokeSize;

            magnifierSource.left = (int)((frameRect.width() - magWidth)/2.0f+0.5f);
            magnifierSource.top = (int)((frameRect.height() - magHeight)/2.0f+0.5f);
            magnifierSource.right = magnifierSource.left + (int)(magWidth+0.5f);
            magnifierSource.bottom = magnifierSource.top + (int)(magHeight+0.5f);
            canvas.drawBitmap(background, magnifierSource, frameRect, null);
        }
    }

    /**
     * Also cancels a pending auto-hide and drops the handler, so the next showWindow starts a
     * fresh timer.
     */
    public void hideWindow() {
        setVisibility(View.GONE);
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler = null;
        }
    }

    public void showMosaic(int style, float size) {
        mosaicStyle = style;
        // Mosaic previews always use MOSAIC_RECT; drawPreview treats all three mosaic types alike.
        showWindow(PainterType.MOSAIC_RECT, size);
    }

    public void showWindow(PainterType type, float size) {
        // Cancels any earlier timer, so repeated calls keep the window up until two seconds after
        // the last one.
        if (hideHandler != null) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler = null;
        }
        // Hide automatically after two seconds
        hideHandler = new Handler();
        hideHandler.postDelayed(hideRunnable, 2000);

        setVisibility(View.VISIBLE);
        paintType = type;
        strokeSize = size;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!waitingLayout) {
            drawFrame(canvas);
            drawPreview(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the touch is not consumed and the parent can still handle it.
        hideWindow();
        return false;
    }

    /**
     * Changes only the size; the tool and the hide timer stay as they are.
     */
    public void setSize(int size) {
        strokeSize = size;
        invalidate();
    }
}
