package com.velsadex.slib.aosp.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;

/**
 * CameraView that keeps the latest preview frame, so a photo can be grabbed at once without the
 * camera's picture process.
 */
public class SCameraView extends CameraView {
    private static final String TAG = "SCameraView";
    private static final boolean DEBUG = false;

    private static final int JPEG_QUALITY = 90;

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

        // NV21 goes through a JPEG, the only conversion the platform offers.
        YuvImage yuv = new YuvImage(mLastFrame, ImageFormat.NV21, mFrameWidth, mFrameHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, mFrameWidth, mFrameHeight), JPEG_QUALITY, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap != null && getFrameRotation() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(getFrameRotation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
