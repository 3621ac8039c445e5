/*
 * Runs the background hotspot mode. createPaint builds a black, size-18 paint with no stroke,
 * taking its shape from the stored hotspot type. It wires the brush, circle and rectangle options
 * to store and apply their type, then switches the canvas into mask mode and mode 1.
 * ColorBarController.start reaches it through applyPaint.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class HotspotController extends ColorBarController {
  /**
   * Parallel arrays indexed by the stored hotspot type, which must be 0 to 2.
   */
  private static final int[] buttonIds = new int[]{
      R.id.sio_hotspot_brush,
      R.id.sio_hotspot_circle,
      R.id.sio_hotspot_rect
  };
  private static final int[] optionValues = new int[]{0, 1, 2};
  private static final SDoodlePaint.PainterType[] painterTypes = new SDoodlePaint.PainterType[] {
      SDoodlePaint.PainterType.BRUSH,
      SDoodlePaint.PainterType.FILL_CIRCLE,
      SDoodlePaint.PainterType.FILL_RECT
  };

  HotspotController(Controller controller) {
    super(controller, R.layout.item_bcz_hotspot);
  }

  @Override
  protected SDoodlePaint createPaint() {
    SDoodlePaint paint = new SDoodlePaint();

    final int type = Configs.getHotspotType();

    paint.type = painterTypes[type];
    // Colour and size are fixed here rather than read from config.
    paint.color = 0xff000000;
    paint.size = 18;
    paint.stroke = 0;
    paint.strokeColor = 0;
    paint.radius = 0;

    for (int i = 0; i < buttonIds.length; i++) {
      SImageOption option = (SImageOption) controller.findView(buttonIds[i]);
      if (i == type) {
        option.select();
      }

      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionClicked(View view) {
          // Any option click clears the canvas selection.
          canvas.clearSelection();
        }

        @Override
        public void onOptionSelected(View view) {
          Configs.setHotspotType(optionValues[position]);
          canvas.setPainterType(painterTypes[position]);
        }
      });
    }

    // Reverted by setMaskMode(false, 0) and setMode(0) in ColorBarController.stop.
    canvas.setMaskMode(true, SDoodlePaint.DEFAULT_MASK_COLOR);
    canvas.setMode(1);

    return paint;
  }
}
