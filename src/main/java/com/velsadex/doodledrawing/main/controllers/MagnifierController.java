/*
 * Sets up the magnifier mode. createPaint builds a magnifier paint whose size is the stored zoom
 * scale. It wires a button that adds a new magnifier and a slider that saves and applies the
 * scale, then puts the canvas in mode 1.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class MagnifierController extends SidePanelController {
  MagnifierController(Controller controller) {
    super(controller, R.layout.item_fcz_magnifier, R.id.sio_magnifier);
  }

  @Override
  SDoodlePaint createPaint() {
    // SidePanelController.start has just made the colour bar visible; this mode uses no colour, so
    // the bar is hidden again.
    colorBarView.setVisibility(View.INVISIBLE);

    SDoodlePaint paint = new SDoodlePaint();
    paint.type = SDoodlePaint.PainterType.MAGNIFIER;
    paint.color = 0xffffffff;
    paint.stroke = 1.5f;
    paint.strokeColor = 0xffffffff;
    paint.radius = 0;

    View view = controller.findView(R.id.sib_magnifier_new);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sizeWindow.hideWindow();
        canvas.clearSelection();
        // The new magnifier is 60 dp, converted to pixels for the current screen.
        canvas.addMagnifier(SScreen.dpToPx(60));
      }
    });

    paint.size = Configs.getMagnifierScale();

    final SSlider sld = (SSlider) controller.findView(R.id.ssd_level_bar);
    // Scales run from 2.5 to 6 in steps of 0.5.
    sld.setRange(2.5f, 6.0f, 0.5f);
    sld.setValue(paint.size);
    sld.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
      @Override
      public void onValueChanged(SSlider slider, float value) {
        if (canvas.getSelectedElementId() < 0) {
          sizeWindow.showWindow(SDoodlePaint.PainterType.MAGNIFIER, value);
        }
        Configs.setMagnifierScale(value);
        canvas.setPainterSize(value);
      }
    });

    canvas.setMode(1);

    return paint;
  }
}
