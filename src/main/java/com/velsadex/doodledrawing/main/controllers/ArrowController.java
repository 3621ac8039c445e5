/*
 * Sets up the arrow drawing mode. createPaint builds an SDoodlePaint from the stored arrow type,
 * colour, size and stroke flag. It also wires the side-panel options, the size slider and the
 * stroke switcher, so each change is saved to Configs and applied to the canvas at once.
 * SidePanelController.start calls createPaint after inflating the panel and passes the result to
 * the canvas, so the listeners are attached again on every start.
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

class ArrowController extends SidePanelController {
  /**
   * The three arrays are parallel: index i is button i, stored type value i and painter type i, so
   * their order must match.
   */
  private static final int[] buttonIds = new int[] {
      R.id.sio_arrow1, R.id.sio_arrow2,
      R.id.sio_arrow3, R.id.sio_arrow4,
  };
  private static final int[] optionValues = new int[]{0, 1, 2, 3};
  private static final SDoodlePaint.PainterType[] arrowTypes = new SDoodlePaint.PainterType[] {
      SDoodlePaint.PainterType.ARROW_CHIC,
      SDoodlePaint.PainterType.ARROW_THICK,
      SDoodlePaint.PainterType.ARROW_THIN,
      SDoodlePaint.PainterType.ARROW_PIN
  };


  ArrowController(Controller controller) {
    super(controller, R.layout.item_fcz_arrows, R.id.sio_arrows);
  }

  private void applyStroke() {
    // A white stroke of width 1.5 when the flag is on, width 0 when off; createPaint puts the same
    // pair on the initial paint.
    final float stroke = Configs.isArrowStroke() ? 1.5f : 0;
    canvas.setStrokeStyle(stroke, 0xffffffff);
  }

  @Override
  protected void setColor(int color) {
    canvas.setColor(color);
  }

  @Override
  protected SDoodlePaint createPaint() {
    SDoodlePaint paint = new SDoodlePaint();

    // The stored type indexes arrowTypes directly, so it must be 0 to 3.
    final int type = Configs.getArrowType();
    paint.type = arrowTypes[type];
    paint.color = Configs.getPgColor();
    paint.size = Configs.getArrowSize();
    final boolean isStrokeEnabled = Configs.isArrowStroke();
    paint.stroke = isStrokeEnabled ? 1.5f : 0;
    paint.strokeColor = 0xffffffff;
    paint.radius = 0;

    for (int i = 0; i < buttonIds.length; i++) {
      final SImageOption option = (SImageOption) controller.findView(buttonIds[i]);
      // Marks the option for the saved type; for example, type 2 selects sio_arrow3.
      if (i == type)
        option.select();
      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionClicked(View view) {
          sizeWindow.hideWindow();
        }

        @Override
        public void onOptionSelected(View view) {
          Configs.setArrowType(optionValues[position]);
          canvas.setPainterType(arrowTypes[position]);
        }
      });
    }

    final SSlider sld = (SSlider) controller.findView(R.id.ssd_level_bar);
    sld.setRange(0.5f, 1.0f, 0.05f);
    sld.setValue(paint.size);
    sld.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
      @Override
      public void onValueChanged(SSlider slider, float value) {
        // The size preview window appears only when no element is selected (id below 0); the size
        // is saved and applied either way.
        if (canvas.getSelectedElementId() < 0) {
          sizeWindow.showWindow(arrowTypes[Configs.getArrowType()], value);
        }
        Configs.setArrowSize(value);
        canvas.setPainterSize(value);
      }
    });

    final SImageSwitcher ssw = (SImageSwitcher) controller.findView(R.id.sis_stroke);
    ssw.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
      @Override
      public void sideChanged(boolean isSideA) {
        // Side A means no stroke and side B means stroke, so the stored flag is the negation of
        // isSideA.
        Configs.setArrowStroke(!isSideA);
        applyStroke();
      }
    });
    if (!isStrokeEnabled) {
      ssw.setToSideA();
    } else {
      ssw.setToSideB();
    }

    colorBarView.setColor(paint.color);

    return paint;
  }
}
