/*
 * Recolors a bitmap drawable so it keeps the source's shape and transparency but is filled with
 * one new color, optionally over a background image. The int-id overloads load drawables through
 * the stored Context and pass them to the drawable overloads. The Bitmap-returning overload draws
 * into a new ARGB_8888 bitmap through the shared mCanvas. Every successful call ends in the Canvas
 * overload that does the compositing. The one Paint, Canvas and pair of Rects are reused across
 * calls, so their settings carry over from one call to the next.
 */
package com.velsadex.slib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

public class SPaintHelper {
    static final String TAG = "SPaintHelper";
    static final boolean DEBUG = false;

    private Context mContext;
    private Paint mPaint;
    private Canvas mCanvas;

    private Rect mRectA;
    private Rect mRectB;
    private PorterDuffXfermode mPorterDuffXfermodeDstIn;
    private PorterDuffXfermode mPorterDuffXfermodeDstOver;

    public SPaintHelper(Context context) {
        mContext = context;
        mPaint = new Paint();
        mCanvas = new Canvas();
        mRectA = new Rect();
        mRectB = new Rect();
        mPorterDuffXfermodeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPorterDuffXfermodeDstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    /**
     * A non-positive srcId returns null, and a non-positive bgId means no background. Both ids
     * must name bitmap resources, because the drawables are cast to BitmapDrawable.
     */
    public Bitmap replaceColor(int srcId, int colorNew, int bgId) {
        if (mContext != null && srcId > 0) {
            BitmapDrawable d = (BitmapDrawable) ContextCompat.getDrawable(mContext, srcId);
            BitmapDrawable bg = null;
            if (bgId > 0) {
                bg = (BitmapDrawable) ContextCompat.getDrawable(mContext, bgId);
            }

            return replaceColor(d, colorNew, bg);
        }
        return null;
    }

    public Bitmap replaceColor(BitmapDrawable d, int colorNew, BitmapDrawable bg) {
        Bitmap r = null;
        if (d != null) {
            // The output takes the source bitmap's pixel size, whatever the background's size.
            r = Bitmap.createBitmap(d.getBitmap().getWidth(), d.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(r);
            replaceColor(mCanvas, d, colorNew, bg);
            mCanvas.save(Canvas.ALL_SAVE_FLAG);
            mCanvas.restore();
        }
        return r;
    }

    public void replaceColor(Canvas canvas, int srcId, int colorNew, int bgId) {
        if (mContext != null && srcId > 0) {
            BitmapDrawable d = (BitmapDrawable) ContextCompat.getDrawable(mContext, srcId);
            BitmapDrawable bg = null;
            if (bgId > 0) {
                bg = (BitmapDrawable) ContextCompat.getDrawable(mContext, bgId);
            }

            replaceColor(canvas, d, colorNew, bg);
        }
    }

    public void replaceColor(Canvas canvas, BitmapDrawable d, int colorNew, BitmapDrawable bg) {
        if (canvas != null && d != null) {
            Bitmap bmpA = d.getBitmap();
            int w = bmpA.getWidth();
            int h = bmpA.getHeight();

            // The offscreen layer keeps DST_IN and DST_OVER mixing only with this call's pixels;
            // restoreToCount then draws the layer onto the canvas.
            int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

            mPaint.setFilterBitmap(false);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(colorNew);

            // Example: a source pixel with alpha 128 and opaque red as colorNew becomes red at
            // alpha 128 after DST_IN, and DST_OVER then shows it half over an opaque background.
            canvas.drawRect(0, 0, w, h, mPaint);
            mPaint.setXfermode(mPorterDuffXfermodeDstIn);
            canvas.drawBitmap(Bitmap.createBitmap(bmpA), 0, 0, mPaint);

            if (bg != null) {
                Bitmap bmpBg = bg.getBitmap();

                mPaint.setXfermode(mPorterDuffXfermodeDstOver);

                mRectA.set(0, 0, bmpBg.getWidth(), bmpBg.getHeight());
                // The whole background is stretched onto the source's w by h box.
                mRectB.set(0, 0, w, h);

                canvas.drawBitmap(bmpBg, mRectA, mRectB, mPaint);
            }

            // Clearing the transfer mode lets the next call's first fill draw normally.
            mPaint.setXfermode(null);
            canvas.restoreToCount(sc);
        }
    }
}
