/*
 * Runs the background-cropping mode. createPaint returns no paint, so
 * ColorBarController.applyPaint hides the canvas while an SClipFrame shows the current background
 * at a ratio read from Configs. Ratio buttons store the frame type and reapply the ratio, the
 * rotate button turns the frame by 90 degrees, and tapping the frame toggles fullscreen. When the
 * mode stops, onStateChanged either adopts the cropped bitmap as the background or only hides the
 * frame.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SClipFrame;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

import java.io.File;

class ClippingController extends ColorBarController {
  private SClipFrame clipFrame;

  /**
   * buttonIds and ratioValues are parallel; the stored frame type is the index of the selected
   * button.
   */
  private static final int[] buttonIds = new int[]{
      R.id.sio_clipping_radio11,
      R.id.sio_clipping_radio23,
      R.id.sio_clipping_radio35,
      R.id.sio_clipping_radio57,
      R.id.sio_clipping_radio916};
  private static final int[] ratioValues = new int[]{0, 1, 2, 3, 4};

  ClippingController(Controller controller) {
    super(controller, R.layout.item_bcz_clipping);
  }

  @Override
  protected void onStateChanged(boolean rtn) {
    // rtn true keeps the crop: the bitmap goes to the saver, the config records the temp path
    // under the app's files directory, and the canvas takes the bitmap and is reset, all before
    // ColorBarController.stop refreshes the background.
    if (rtn) {
      // save the clipped image and use it as the new background
      final Bitmap bitmap = clipFrame.getBitmap();
      controller.saver.saveBitmap(bitmap);

      Configs.setBgImgFile(controller.getContext().getFilesDir().getPath() + File.separator + "temp");
      canvas.setBackgroundBitmap(bitmap);
      canvas.resetCanvas();
    }

    // Hidden on both paths; clipFrame is only assigned in createPaint, so stop needs start to have
    // run first.
    clipFrame.setVisibility(View.GONE);
  }

  @Override
  protected SDoodlePaint createPaint() {
    clipFrame = (SClipFrame) controller.findView(R.id.scf_clipping);
    clipFrame.setVisibility(View.VISIBLE);
    clipFrame.setup(canvas.getBackgroundBitmap(),
        ContextCompat.getColor(controller.getContext(), R.color.colorPrimary), 0xdd000000);

    clipFrame.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setFullscreen(!isFullscreen());
      }
    });

    float ratio = Configs.getClipperRatio();
    clipFrame.setHeightWidthRatio(ratio);

    View view = controller.findView(R.id.sib_clipping_rotate);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clipFrame.rotate(90);
      }
    });

    for (int i = 0; i < buttonIds.length; i++) {
      SImageOption option = (SImageOption) controller.findView(buttonIds[i]);
      if (i == Configs.getClipperFrameType()) {
        option.select();
      }

      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionSelected(View view) {
          Configs.setClipperFrameType(ratioValues[position]);
          // The ratio is read back from config after the new frame type is stored, then applied to
          // the frame.
          float ratio = Configs.getClipperRatio();
          clipFrame.setHeightWidthRatio(ratio);
        }
      });
    }

    return null;
  }
}
