/*
 * Sets up the shape drawing mode for rectangles, rounded rectangles, circles and lines.
 * createPaint builds a paint from the stored shape type, colour, line width and stroke flag. It
 * wires the shape options, the width slider and the stroke switcher so every change is saved to
 * Configs and applied to the canvas. SidePanelController.start calls it after inflating the panel
 * and passes the paint to the canvas.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class FrameController extends SidePanelController {
  /**
   * Parallel arrays: button i stores value i and selects painter type i, so their order must stay
   * aligned.
   */
  private static final int[] buttonIds = new int[]{
      R.id.sio_frame_rect,
      R.id.sio_frame_r_rect,
      R.id.sio_frame_circle,
      R.id.sio_frame_line
  };
  private static final int[] optionValues = new int[]{0, 1, 2, 3};
  private static final SDoodlePaint.PainterType[] frameTypes = new SDoodlePaint.PainterType[] {
      SDoodlePaint.PainterType.RECT,
      SDoodlePaint.PainterType.ROUND_RECT,
      SDoodlePaint.PainterType.CIRCLE,
      SDoodlePaint.PainterType.LINE
  };


  FrameController(Controller controller) {
    super(controller, R.layout.item_fcz_frame, R.id.sio_frame);
  }

  private void applyStroke() {
    // A white stroke of width 1.5 when the shape stroke flag is on, width 0 when off; the same
    // pair seeds the initial paint.
    final float stroke = Configs.isShapeStroke() ? 1.5f : 0;
    canvas.setStrokeStyle(stroke, 0xffffffff);
  }

  @Override
  protected void setColor(int color) {
    canvas.setColor(color);
  }

  @Override
  SDoodlePaint createPaint() {
    SDoodlePaint paint = new SDoodlePaint();

    // Used directly as an index into frameTypes, so the stored value must be 0 to 3.
    final int type = Configs.getShapeType();
    paint.type = frameTypes[type];
    paint.color = Configs.getPgColor();
    paint.size = Configs.getShapeLineWidth();
    final boolean isStrokeEnabled = Configs.isShapeStroke();
    paint.stroke = isStrokeEnabled ? 1.5f : 0;
    paint.strokeColor = 0xffffffff;
    paint.radius = 0;

    for (int i = 0; i < buttonIds.length; i++) {
      final SImageOption option = (SImageOption) controller.findView(buttonIds[i]);
      if (i == type)
        option.select();
      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionClicked(View view) {
          // A click hides the size preview and clears any selection on the canvas.
          sizeWindow.hideWindow();
          canvas.clearSelection();
        }

        @Override
        public void onOptionSelected(View view) {
          Configs.setShapeType(optionValues[position]);
          canvas.setPainterType(frameTypes[position]);
        }
      });
    }

    final SSlider sld = (SSlider) controller.findView(R.id.ssd_level_bar);
    // Line widths run from 1 to 10 in whole steps.
    sld.setRange(1f, 10f, 1f);
    sld.setValue(paint.size);
    sld.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
      @Override
      public void onValueChanged(SSlider slider, float value) {
        // Previews the width for the current shape only when nothing is selected; the width is
        // saved and applied either way.
        if (canvas.getSelectedElementId() < 0) {
          sizeWindow.showWindow(frameTypes[Configs.getShapeType()], value);
        }
        Configs.setShapeLineWidth(value);
        canvas.setPainterSize(value);
      }
    });

    final SImageSwitcher ssw = (SImageSwitcher) controller.findView(R.id.sis_stroke);
    ssw.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
      @Override
      public void sideChanged(boolean isSideA) {
        Configs.setShapeStroke(!isSideA);
        applyStroke();
      }
    });
    // Side A is stroke off and side B stroke on, the same negation the listener stores.
    if (!isStrokeEnabled) {
      ssw.setToSideA();
    } else {
      ssw.setToSideB();
    }

    colorBarView.setColor(paint.color);

    return paint;
  }
}
