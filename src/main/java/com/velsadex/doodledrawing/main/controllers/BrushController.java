/*
 * Sets up the brush mode. createPaint builds a brush paint from the stored colour, line width and
 * stroke flag. It wires the brush button, the width slider and the stroke switcher so each change
 * is saved to Configs and applied to the canvas. SidePanelController.start calls it after the
 * panel is inflated.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class BrushController extends SidePanelController {
  BrushController(Controller controller) {
    super(controller, R.layout.item_fcz_brush, R.id.sio_brush);
  }

  private void applyStroke() {
    final float stroke = Configs.isBrushStroke() ? 1.5f : 0;
    canvas.setStrokeStyle(stroke, 0xffffffff);
  }

  @Override
  protected void setColor(int color) {
    canvas.setColor(color);
  }

  @Override
  protected SDoodlePaint createPaint() {
    SDoodlePaint paint = new SDoodlePaint();
    paint.type = SDoodlePaint.PainterType.BRUSH;
    paint.color = Configs.getPgColor();
    paint.size = Configs.getBrushLineWidth();
    paint.stroke = Configs.isBrushStroke() ? 1.5f : 0;
    paint.strokeColor = 0xffffffff;
    paint.radius = 15;

    paint.radius = 0;

    View view = controller.findView(R.id.sib_brush_sel);
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sizeWindow.hideWindow();
      }
    });

    final SSlider sld = (SSlider) controller.findView(R.id.ssd_level_bar);
    // The slider's step of 4 over 2 to 18 covers the widths 2, 6, 10, 14 and 18.
    sld.setRange(2.0f, 18.0f, 4.0f);
    sld.setValue(paint.size);
    sld.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
      @Override
      public void onValueChanged(SSlider slider, float value) {
        // Previews the width only while no element is selected; otherwise the new width is still
        // saved and passed to the canvas.
        if (canvas.getSelectedElementId() < 0) {
          sizeWindow.showWindow(SDoodlePaint.PainterType.BRUSH, value);
        }
        Configs.setBrushLineWidth(value);
        canvas.setPainterSize(value);
      }
    });

    final SImageSwitcher ssw = (SImageSwitcher) controller.findView(R.id.sis_stroke);
    ssw.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
      @Override
      public void sideChanged(boolean isSideA) {
        Configs.setBrushStroke(!isSideA);
        applyStroke();
      }
    });
    // Side A shows stroke off and side B stroke on, matching the negated flag the listener stores.
    if (!Configs.isBrushStroke()) {
      ssw.setToSideA();
    } else {
      ssw.setToSideB();
    }

    colorBarView.setColor(paint.color);

    return paint;
  }
}
