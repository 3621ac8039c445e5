/*
 * Tests SPhotoActivity against Robolectric's shadow camera, with a back lens at id 0 turned 90°
 * and a front lens at id 1 turned 270°. Frames are pushed through the preview callback of the
 * camera that CameraView holds. Taken photos are read from SPhotoActivity.getLastTakenPhoto.
 * Brightness at chosen points shows how each shot was rotated or mirrored. The tests follow a
 * confirmed shot into MainActivity's canvas and saved file, then cover the flash and lens toggles
 * with their stored settings, cancel and back, release on pause, and the picture mode fed straight
 * to the view's callbacks.
 */
package com.velsadex.slib.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.aosp.camera.CameraView;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera (job 19): SPhotoActivity on SCameraView -> photo -> confirm -> canvas background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPhotoActivityTest {
    @Before
    public void setUp() {
        // Clears camera info left from an earlier test, then registers the two lenses. The second
        // test calls setUp again to re-register them.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * getCamera is not public, so it is called by reflection on the screen's CameraView. It gives
     * null when no camera is open, which the toast check relies on.
     */
    private static Camera camera(SPhotoActivity activity) throws Exception {
        Method get = CameraView.class.getDeclaredMethod("getCamera");
        get.setAccessible(true);
        return (Camera) get.invoke(activity.findViewById(R.id.slib_aph_cv_photo));
    }

    /** Feeds the open camera a 640x480 NV21 preview frame: bright top half, dark bottom half. */
    private static void frame(SPhotoActivity activity) throws Exception {
        // NV21 is 640*480 luma bytes followed by half as many interleaved chroma bytes, 460800 in
        // all. Rows 0-239 get luma 235, rows 240-479 get luma 16, and every chroma byte is 128 so
        // the image is grey.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i < 640 * 240 ? 235 : i < 640 * 480 ? 16 : 128);
        }
        // Passes the frame to the preview callback the screen registered, as if the camera had
        // delivered it.
        shadowOf(camera(activity)).invokePreviewCallback(nv21);
    }

    private static boolean bright(Bitmap bmp, int x, int y) {
        // A red channel above 200 marks a pixel from the bright half, since the dark half decodes
        // near black.
        return Color.red(bmp.getPixel(x, y)) > 200;
    }

    private static void tap(SPhotoActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles 500 ms after each tap so the take, confirm or toggle work finishes before the
        // asserts.
        Screens.idle(500);
    }

    @Test
    public void confirmedPhotoBecomesCanvasBackground() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.click(main, R.id.sib_camera);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        SPhotoActivity photo = Robolectric.buildActivity(SPhotoActivity.class, started.intent).setup().get();
        // With no lens stored, the screen opens lens 0, the back one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The back lens turns its landscape frame upright (90°): the bright top goes to the right.
        frame(photo);
        tap(photo, R.id.slib_aph_sib_take_pic);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.slib_aph_iv_camera_preview).getVisibility());
        Bitmap taken = SPhotoActivity.getLastTakenPhoto();
        // Turning the 640x480 frame by 90° makes it 480 wide and 640 tall. The bright top rows
        // land on the right, so x=50 is dark and width-50 is bright.
        assertEquals(640, taken.getHeight());
        assertFalse(bright(taken, 50, 320));
        assertTrue(bright(taken, taken.getWidth() - 50, 320));
        tap(photo, R.id.slib_aph_sib_confirm);
        assertTrue(photo.isFinishing());
        assertEquals(SPhotoActivity.RESULT_CODE_CONFIRM, shadowOf(photo).getResultCode());

        shadowOf(main).receiveResult(started.intent, shadowOf(photo).getResultCode(), null);
        Bitmap bg = ((DoodleCanvasView) main.findViewById(R.id.dcv_canvas)).getBackgroundBitmap();
        // The background keeps the photo's 480:640 shape, within one pixel of width given by the
        // taken.getHeight() tolerance.
        assertEquals(bg.getWidth() * taken.getHeight(), bg.getHeight() * taken.getWidth(), taken.getHeight());
        assertTrue(bright(bg, bg.getWidth() - 20, bg.getHeight() / 2));
        assertFalse(bright(bg, 20, bg.getHeight() / 2));
        // The photo is kept as the background file for the next start.
        File temp = new File(main.getFilesDir(), "temp");
        assertEquals(temp.getPath(), Configs.getBgImgFile());
        Bitmap saved = null;
        // The file is written in the background, so the loop polls up to 100 times at 50 ms until
        // it decodes.
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            saved = BitmapFactory.decodeFile(temp.getPath());
        }
        assertEquals(taken.getWidth(), saved.getWidth());
    }

    @Test
    public void lensAndFlashAreSavedAndCancelReturnsToCamera() throws Exception {
        Screens.resetSettings();
        Screens.grantPermissions();
        ActivityController<SPhotoActivity> ctl = Robolectric.buildActivity(SPhotoActivity.class,
                new Intent()).setup();
        SPhotoActivity photo = ctl.get();

        // Flash starts on auto and cycles on, off, auto; each is stored and set on the camera.
        assertEquals("auto", camera(photo).getParameters().getFlashMode());
        // After each tap the stored value and the camera's mode are checked together, pairing on,
        // off and auto with 1, 0 and 3.
        String[] modes = {"on", "off", "auto"};
        int[] stored = {1, 0, 3};
        for (int i = 0; i < 3; i++) {
            tap(photo, R.id.slib_aph_sib_toggle_flash);
            assertEquals(stored[i], SConfigsBase.getCameraFlashlight());
            assertEquals(modes[i], camera(photo).getParameters().getFlashMode());
        }

        // The lens switch releases the back camera, opens the front one and stores it.
        Camera back = camera(photo);
        // Switching lens must release the old Camera before lens 1 opens, and it stores the choice
        // for the next launch.
        tap(photo, R.id.slib_aph_sib_toggle_camera);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(SConfigsBase.getCameraFacingFront());

        // The front frame turns the other way (270°): the bright top goes to the left. Cancel and
        // back both return to the live camera; back there closes with cancel.
        frame(photo);
        tap(photo, R.id.slib_aph_sib_take_pic);
        // With 270° the bright top rows land on the left, so x=50 is bright.
        assertTrue(bright(SPhotoActivity.getLastTakenPhoto(), 50, 320));
        tap(photo, R.id.slib_aph_sib_cancel);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.slib_aph_sib_take_pic).getVisibility());
        tap(photo, R.id.slib_aph_sib_take_pic);
        // Back from the preview returns to the live camera instead of finishing.
        photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.slib_aph_cv_photo).getVisibility());
        assertFalse(photo.isFinishing());

        // Leaving releases the camera; with no camera left, coming back only shows a toast.
        Camera front = camera(photo);
        // With no lenses registered, the resume after the pause has nothing to open.
        ShadowCamera.clearCameraInfo();
        ctl.pause();
        assertTrue(shadowOf(front).isReleased());
        ctl.resume();
        // The camera stays null, and the screen only shows this toast.
        assertNull(camera(photo));
        assertEquals("Can NOT open Camera!", ShadowToast.getTextOfLatestToast());
        tap(photo, R.id.slib_aph_sib_back);
        assertTrue(photo.isFinishing());
        assertEquals(SPhotoActivity.RESULT_CODE_CANCEL, shadowOf(photo).getResultCode());

        // The next launch opens the stored lens.
        setUp();
        Robolectric.buildActivity(SPhotoActivity.class, new Intent()).setup();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void pictureModeMirrorsTheFrontLensShotAndAnEmptyShotKeepsTheCamera() throws Exception {
        Screens.resetSettings();
        Screens.grantPermissions();
        // Stores the front lens beforehand, so the screen opens lens 1 right away.
        SConfigsBase.setCameraFacingFront(true);
        SPhotoActivity photo = Robolectric.buildActivity(SPhotoActivity.class, new Intent()
                .putExtra(SPhotoActivity.EXTRA_IMPL_TYPE, SPhotoActivity.IMPL_TYPE_REAL_CAMERA)).setup().get();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The stand-in camera hands an empty picture: nothing decodes, the live camera stays.
        tap(photo, R.id.slib_aph_sib_take_pic);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.slib_aph_cv_photo).getVisibility());
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.slib_aph_iv_camera_preview).getVisibility());

        // A shot with a bright right half is mirrored: the kept left part is bright.
        int[] pixels = new int[400 * 300];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 400 < 200 ? Color.BLACK : Color.WHITE;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CameraView view = photo.findViewById(R.id.slib_aph_cv_photo);
        // Feeds the PNG to every callback registered on the view, as if the camera had just taken
        // it.
        for (CameraView.Callback callback : ReflectionHelpers.<List<CameraView.Callback>>getField(view, "mCallbacks"))
            callback.onPictureTaken(view, png.toByteArray());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.slib_aph_iv_camera_preview).getVisibility());
        assertTrue(bright(SPhotoActivity.getLastTakenPhoto(), 10, 150));
    }
}
