/*
 * Lets the user take a photo, view it cropped to the preview's shape, then confirm it or go back
 * and take another. onCreate wires every button, and reset then adds the camera callback, applies
 * the stored facing and flash settings and enters phase 1. onResume starts the camera and onPause
 * stops it. The shutter path depends on the impl type: a bitmap grabbed straight from the view, or
 * a picture delivered later through onPictureTaken. Both go through takePicture, which crops,
 * stores the photo in the static field and switches to phase 2. Facing and flash choices are saved
 * in SConfigsBase.
 */
package com.velsadex.slib.activity.photo;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.aosp.camera.CameraView;
import com.velsadex.slib.aosp.camera.SCameraView;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

/**
 * Camera screen with two phases. Phase 1 shows the live camera and its controls. Phase 2 shows the
 * taken photo with confirm and cancel. The photo is handed back through getLastTakenPhoto, not
 * through the result intent.
 */
public class SPhotoActivity extends SActivityBase {
    /**
     * Only IMPL_TYPE_CAPTURE_BITMAP is tested, so IMPL_TYPE_REAL_CAMERA, IMPL_TYPE_SYSTEM_APP and
     * any other value all use the camera's own takePicture path.
     */
    public static final String EXTRA_IMPL_TYPE = "EXTRA_IMPL_TYPE";
    public static final String EXTRA_PHOTO_TAKEN = "EXTRA_PHOTO_TAKEN";
    public static final int RESULT_CODE_CANCEL = RESULT_CANCELED;
    public static final int RESULT_CODE_CONFIRM = 1;
    public static final int IMPL_TYPE_CAPTURE_BITMAP = 0;
    public static final int IMPL_TYPE_REAL_CAMERA = 1;
    public static final int IMPL_TYPE_SYSTEM_APP = 2;

    private static final String TAG = "SPhotoActivity";
    private static final boolean DEBUG = false;

    private int mImplType;
    private SCameraView mScvPhoto;
    private SImageButton mSibFlash;
    private SImageButton mSibTakePic;
    private SImageButton mSibSwitch;
    private SImageButton mSibBack;
    private SImageButton mSibConfirm;
    private SImageButton mSibCancel;
    private ImageView mIvPreview;
    /**
     * Read by the back key and by taps on the preview to decide whether phase 2 is showing.
     */
    private boolean mInPhase2 = false;
    /**
     * True while the confirm and cancel buttons are slid out of view in phase 2.
     */
    private boolean mConfirmButtonHid = false;

    /**
     * Static so the photo outlives this activity for the caller to read. It is cleared in onCreate
     * so a new launch does not return an earlier photo.
     */
    private static Bitmap sBitmap;

    //region private
    private void reset() {
        mScvPhoto = findViewById(R.id.slib_aph_cv_photo);
        mScvPhoto.addCallback(new CameraView.Callback() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                Log.d(TAG, "onCameraOpened");
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                Log.d(TAG, "onCameraClosed");
            }

            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                Log.d(TAG, "onPictureTaken " + data.length);
                final int facing = mScvPhoto.getFacing();
                // decodeByteArray gives null for data it can't decode; takePicture then ignores it
                // and the screen stays in phase 1.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (facing == CameraView.FACING_FRONT && bitmap != null) {
                    Matrix mirror = new Matrix();
                    // Scaling x by -1 flips front-camera shots left to right.
                    mirror.setScale(-1, 1);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, false);
                }
                takePicture(bitmap);
            }
        });
        if (SConfigsBase.getCameraFacingFront()) {
            mScvPhoto.setFacing(CameraView.FACING_FRONT);
        } else {
            mScvPhoto.setFacing(CameraView.FACING_BACK);
        }
        setupFlashlight();

        setPhase1();
    }

    /**
     * Returns to the live camera. It drops the preview image and slides confirm toward the end and
     * cancel toward the start.
     */
    private void setPhase1() {
        mInPhase2 = false;
        mIvPreview.setImageBitmap(null);
        mIvPreview.setVisibility(View.INVISIBLE);
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
        mSibBack.setVisibility(View.VISIBLE);
        mSibTakePic.setVisibility(View.VISIBLE);
        mSibSwitch.setVisibility(View.VISIBLE);
        mSibFlash.setVisibility(View.VISIBLE);
        mScvPhoto.setVisibility(View.VISIBLE);
    }

    private void setPhase2() {
        mInPhase2 = true;
        // Starts with the buttons shown, so the first tap on the preview hides them.
        mConfirmButtonHid = false;
        mScvPhoto.setVisibility(View.INVISIBLE);
        mSibBack.setVisibility(View.INVISIBLE);
        mSibTakePic.setVisibility(View.INVISIBLE);
        mSibSwitch.setVisibility(View.INVISIBLE);
        mSibFlash.setVisibility(View.INVISIBLE);
        mSibConfirm.setVisibility(View.VISIBLE);
        mSibConfirm.show();
        mSibCancel.setVisibility(View.VISIBLE);
        mSibCancel.show();
    }

    private void setupFlashlight() {
        // Any stored value other than FLASH_ON or FLASH_OFF falls through to auto, keeping the
        // icon in step with the camera.
        switch (SConfigsBase.getCameraFlashlight()) {
            case CameraView.FLASH_ON:
                mScvPhoto.setFlash(CameraView.FLASH_ON);
                mSibFlash.setImageResource(R.drawable.btn_flash_on);
                break;
            case CameraView.FLASH_OFF:
                mScvPhoto.setFlash(CameraView.FLASH_OFF);
                mSibFlash.setImageResource(R.drawable.btn_flash_off);
                break;
            default:
                mScvPhoto.setFlash(CameraView.FLASH_AUTO);
                mSibFlash.setImageResource(R.drawable.btn_flash_auto);
                break;
        }
    }
    //endregion

    //region interface for external caller
    public static Bitmap getLastTakenPhoto() {
        return sBitmap;
    }

    public static void startActivityForResult(SActivityBase caller, int requestCode) {
        startActivityForResult(caller, IMPL_TYPE_CAPTURE_BITMAP, requestCode);
    }

    public static void startActivityForResult(SActivityBase caller, int implType, int requestCode) {
        // A null caller does nothing.
        if (caller != null) {
            Intent intent = new Intent(caller, SPhotoActivity.class);
            intent.putExtra(EXTRA_IMPL_TYPE, implType);
            caller.startActivityForResult(intent, requestCode);
            caller.overridePendingTransition(R.anim.anim_activity_pop_up, R.anim.anim_activity_fade_out);
        }
    }
    //endregion

    //region class specific
    private void takePicture(Bitmap bitmap) {
        if (bitmap != null) {
            mIvPreview.setVisibility(View.VISIBLE);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // crop to the preview's aspect ratio
            float ratio = ((float) mIvPreview.getHeight()) / mIvPreview.getWidth();
            // Example: a 1000x1000 bitmap and a 500-wide, 1000-high preview give ratio 2. Since
            // 2000 > 1000, width becomes 500, giving 500x1000. A 1000-wide, 500-high preview gives
            // ratio 0.5, so height becomes 500, giving 1000x500.
            if (ratio * width > height) {
                width = (int) (height / ratio + 0.5f);
            } else {
                height = (int) (ratio * width + 0.5f);
            }
            // The crop is anchored at the top-left corner, so any trimmed part comes off the right
            // or the bottom.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            mIvPreview.setImageBitmap(bitmap);
            if (sBitmap != null) {
                sBitmap = null;
            }
            sBitmap = bitmap;

            setPhase2();
        }
    }
    //endregion

    //region override SActivityBase
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features and fullscreen flags are set before setContentView, which Android
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.slib_activity_photo);

        permissionList.add(Manifest.permission.CAMERA);
        allowLaunchAdActivity = false;
        sBitmap = null;
        // A missing extra means a bitmap grabbed from the view.
        mImplType = getIntent().getIntExtra(EXTRA_IMPL_TYPE, IMPL_TYPE_CAPTURE_BITMAP);

        mSibConfirm = findViewById(R.id.slib_aph_sib_confirm);
        mSibConfirm.setVisibility(View.INVISIBLE);
        mSibCancel = findViewById(R.id.slib_aph_sib_cancel);
        mSibCancel.setVisibility(View.INVISIBLE);
        mSibBack = findViewById(R.id.slib_aph_sib_back);
        mSibSwitch = findViewById(R.id.slib_aph_sib_toggle_camera);
        mSibTakePic = findViewById(R.id.slib_aph_sib_take_pic);
        mSibFlash = findViewById(R.id.slib_aph_sib_toggle_flash);
        mSibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CODE_CANCEL);
                finish();
            }
        });
        mSibTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mScvPhoto is only assigned in reset, so the null checks cover taps that arrive
                // before it is set.
                if (mScvPhoto != null) {
                    if (mImplType == IMPL_TYPE_CAPTURE_BITMAP) {
                        Bitmap bitmap = mScvPhoto.captureBitmap();
                        takePicture(bitmap);
                    } else {
                        mScvPhoto.takePicture();
                    }
                }
            }
        });
        mSibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller then reads the photo with getLastTakenPhoto. RESULT_CODE_CANCEL is 0,
                // the same code Android gives when no result is set.
                setResult(RESULT_CODE_CONFIRM);
                finish();
            }
        });
        mSibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPhase1();
            }
        });
        mSibSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mScvPhoto != null) {
                    if (mScvPhoto.getFacing() == CameraView.FACING_FRONT) {
                        mScvPhoto.setFacing(CameraView.FACING_BACK);
                        SConfigsBase.setCameraFacingFront(false);
                    } else {
                        mScvPhoto.setFacing(CameraView.FACING_FRONT);
                        SConfigsBase.setCameraFacingFront(true);
                    }
                }
            }
        });
        mSibFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles on to off, off to auto, auto to on. A stored value that is not a known
                // mode also goes to auto. The new mode is saved first and then reapplied by
                // setupFlashlight.
                switch (SConfigsBase.getCameraFlashlight()) {
                    case CameraView.FLASH_ON:
                        SConfigsBase.setCameraFlashlight(CameraView.FLASH_OFF);
                        break;
                    case CameraView.FLASH_AUTO:
                        SConfigsBase.setCameraFlashlight(CameraView.FLASH_ON);
                        break;
                    default:
                        SConfigsBase.setCameraFlashlight(CameraView.FLASH_AUTO);
                        break;
                }
                setupFlashlight();
            }
        });
        // Must be looked up before reset, because setPhase1 clears and hides it.
        mIvPreview = findViewById(R.id.slib_aph_iv_camera_preview);
        mIvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo in phase 2 toggles the confirm and cancel buttons. In phase 1
                // taps are ignored.
                if (mInPhase2) {
                    if (mConfirmButtonHid) {
                        mConfirmButtonHid = false;
                        mSibConfirm.show();
                        mSibCancel.show();
                    } else {
                        mConfirmButtonHid = true;
                        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
                    }
                }
            }
        });

        reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // In phase 2, back returns to the live camera instead of leaving. Other keys, and back in
        // phase 1, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && !handled && mInPhase2) {
            setPhase1();
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the camera while the screen is not in front. The stored photo in sBitmap is kept.
        if (mScvPhoto != null) {
            mScvPhoto.stop();
            mScvPhoto.setVisibility(View.INVISIBLE);
        }
        mIvPreview.setImageBitmap(null);
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_pull_down);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the camera only while the base class flag isOnResumeFinished is false. A failure
        // to open it is caught and shown as a toast, and the activity stays open.
        if (!isOnResumeFinished) {
            mScvPhoto.setVisibility(View.VISIBLE);
            try {
                mScvPhoto.start();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Can NOT open Camera!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //endregion
}
