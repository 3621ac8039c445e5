package com.velsadex.slib.aosp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;

/**
 * CameraView that keeps the latest preview frame, so a photo can be grabbed at once without the
 * camera's picture process.
 */
public class SCameraView extends CameraView {
    private static final String TAG = "SCameraView";
    private static final boolean DEBUG = false;

    /**
     * The latest NV21 preview frame and its size; null until the first frame after start.
     */
    private byte[] mLastFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    public SCameraView(Context context) {
        super(context);
    }

    public SCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        Camera camera = getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                mLastFrame = data;
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        mLastFrame = null;
    }

    /**
     * Returns the latest preview frame turned upright (not mirrored for the front camera), or null
     * when no frame has come since start.
     */
    public Bitmap captureBitmap() {
        if (mLastFrame == null) return null;

        // NV21: the Y plane, then V and U interleaved for each 2x2 block; BT.601 video range in
        // fixed point (1.164 = 1192 / 1024), so no JPEG round trip is needed.
        int w = mFrameWidth;
        int h = mFrameHeight;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            int uv = w * h + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int l = 1192 * Math.max(0, (mLastFrame[y * w + x] & 0xff) - 16);
                int v = (mLastFrame[uv + (x & ~1)] & 0xff) - 128;
                int u = (mLastFrame[uv + (x & ~1) + 1] & 0xff) - 128;
                argb[y * w + x] = 0xff000000 | (clamp(l + 1634 * v) >> 10) << 16
                        | (clamp(l - 833 * v - 400 * u) >> 10) << 8 | clamp(l + 2066 * u) >> 10;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        if (getFrameRotation() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(getFrameRotation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 262143);
    }
}
