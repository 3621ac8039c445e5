/*
 * Draws a watermark into the bottom-left corner of a mutable bitmap, either by scaling a given
 * watermark bitmap or by writing a string over a translucent dark band. Both overloads draw in
 * place through a Canvas wrapped around the bitmap, and skip null, immutable or too-small images.
 */
package com.velsadex.slib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velsadex.slib.utils.SScreen;

public class SEffects {
    @SuppressWarnings("unused")
    private static final String TAG = "SEffects";
    private static final boolean DEBUG = false;

    /**
     * 为图片添加水印，水印好在左下角
     * @param bitmap 图片原图
     * @param watermark 请使用白色文字，透明背景的水印
     */
    public static void printWaterMark(Bitmap bitmap, Bitmap watermark) {
        if (bitmap == null || !bitmap.isMutable()) return;

        if (watermark == null) return;

        // The drawn size comes from SScreen.pxToDp, not from the raw pixel size.
        float waterMarkWidth = SScreen.pxToDp(watermark.getWidth());
        float waterMarkHeight = SScreen.pxToDp(watermark.getHeight());

        // Drawing happens only if the bitmap exceeds the converted watermark plus a 20-pixel
        // margin in both dimensions.
        if (bitmap.getWidth() > waterMarkWidth + 20 && bitmap.getHeight() > waterMarkHeight + 20) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            Canvas canvas = new Canvas(bitmap);
            Rect srcBounds = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
            float top = bitmap.getHeight()-waterMarkHeight-20;
            Rect dstBounds = new Rect(20, (int)top,
                    (int)waterMarkWidth+20, (int)(waterMarkHeight+top));

            canvas.drawBitmap(watermark, srcBounds, dstBounds, paint);
            canvas.save();
        }
    }

    /**
     * 为图片添加水印，水印好在左下角
     * @param bitmap 图片原图
     * @param textWhiteOnly 水印字符，使用白色字体，不需要透明背景
     */
    public static void printWaterMark(Bitmap bitmap, String textWhiteOnly) {
        if (bitmap == null || !bitmap.isMutable()) return;

        // For a 300x400 bitmap, the 88-high band spans y 312 to 400, and the text baseline sits at
        // 380.
        if (bitmap.getWidth() > 200 && bitmap.getHeight() > 88) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            Canvas canvas = new Canvas(bitmap);
            paint.setColor(0x33000000);
            canvas.drawRect(0, bitmap.getHeight()-88, bitmap.getWidth(), bitmap.getHeight(), paint);

            paint.setTextSize(48);

            float y = bitmap.getHeight() - 20;
            paint.setColor(Color.GRAY);
            // Gray is drawn 2 pixels right and down first, so the white text on top gets a shadow.
            canvas.drawText(textWhiteOnly, 32, y+2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(textWhiteOnly, 30, y, paint);
            canvas.save();
        }
    }
}
