package com.velsadex.slib.aosp.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview on android.hardware.Camera. A SurfaceView child shows the preview; start opens
 * the camera of the chosen facing, stop releases it, and the callbacks report both and every
 * picture taken.
 */
public class CameraView extends FrameLayout {
    private static final String TAG = "CameraView";
    private static final boolean DEBUG = false;

    // Same values as Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT.
    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    // The values SConfigsBase stores for the flashlight; 2 is not used.
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    /**
     * Every method is empty, so a user overrides only what it needs.
     */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        /**
         * data is the JPEG of the picture.
         */
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final SurfaceView mSurfaceView;
    /**
     * Set between surfaceChanged and surfaceDestroyed; the preview can only run in that time.
     */
    private boolean mSurfaceReady = false;
    private Camera mCamera;
    private int mFacing = FACING_BACK;
    private int mFlash = FLASH_OFF;
    /**
     * Clockwise degrees that turn a picture or a preview frame upright for the current screen
     * rotation.
     */
    private int mFrameRotation = 0;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mSurfaceReady = true;
                if (mCamera != null) {
                    // The preview is restarted on the new surface.
                    mCamera.stopPreview();
                    startPreview();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (mCamera != null) {
                    mCamera.stopPreview();
                }
            }
        });
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay " + e.getMessage());
            return;
        }
        mCamera.startPreview();
    }

    /**
     * An unsupported mode, e.g. any flash on a front camera without one, is left unset, since
     * setParameters would throw for it.
     */
    private void applyFlash() {
        Camera.Parameters params = mCamera.getParameters();
        String mode;
        switch (mFlash) {
            case FLASH_ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case FLASH_AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
        }
    }

    /**
     * Opens the first camera of the current facing. Throws a RuntimeException when there is none
     * or it cannot be opened.
     */
    public void start() {
        if (mCamera != null) return;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("No camera facing " + mFacing);
        }
        mCamera = Camera.open(cameraId);

        // The preview turns with the screen; the front preview is mirrored by the camera, so its
        // display angle runs the other way. e.g. a back sensor at 90 on an upright screen gives
        // 90 for both; a front sensor at 270 gives a frame rotation of 270 and a display of 90.
        int degrees = 0;
        switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == FACING_FRONT) {
            mFrameRotation = (info.orientation + degrees) % 360;
            mCamera.setDisplayOrientation((360 - mFrameRotation) % 360);
        } else {
            mFrameRotation = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mFrameRotation);
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(mFrameRotation);
        mCamera.setParameters(params);
        applyFlash();

        if (mSurfaceReady) {
            startPreview();
        }
        for (Callback callback : mCallbacks) {
            callback.onCameraOpened(this);
        }
    }

    /**
     * Releases the camera; nothing happens when it is not open.
     */
    public void stop() {
        if (mCamera == null) return;

        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        for (Callback callback : mCallbacks) {
            callback.onCameraClosed(this);
        }
    }

    /**
     * The JPEG arrives in onPictureTaken; the preview, which the camera stops for the picture, then
     * starts again.
     */
    public void takePicture() {
        if (mCamera == null) return;

        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                for (Callback callback : mCallbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
                if (mCamera != null && mSurfaceReady) {
                    mCamera.startPreview();
                }
            }
        });
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public int getFacing() {
        return mFacing;
    }

    /**
     * An open camera is closed and the one of the new facing opened.
     */
    public void setFacing(int facing) {
        if (mFacing == facing) return;

        mFacing = facing;
        if (mCamera != null) {
            stop();
            start();
        }
    }

    /**
     * FLASH_OFF, FLASH_ON or FLASH_AUTO; any other value counts as off.
     */
    public void setFlash(int flash) {
        mFlash = flash;
        if (mCamera != null) {
            applyFlash();
        }
    }

    /**
     * Null while the camera is not open.
     */
    protected Camera getCamera() {
        return mCamera;
    }

    protected int getFrameRotation() {
        return mFrameRotation;
    }
}
