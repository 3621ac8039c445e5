package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class PaletteController extends ColorBarController {
  private int color;

  PaletteController(Controller controller) {
    super(controller, 0);
  }

  @Override
  void setColor(int color) {
    this.color = color;
    // Preview only; config is written just when the mode is accepted in onStateChanged.
    canvas.setBackgroundPath("", this.color);
  }

  @Override
  protected void onStateChanged(boolean rtn) {
    if (rtn) {
      Configs.setBgColor(color);
      Configs.setBgImgFile("");

      canvas.setBackgroundPath("", color);
      canvas.resetCanvas();
    }
  }

  @Override
  protected SDoodlePaint createPaint() {
    // Overrides the colour bar hiding in ColorBarController.start, which runs just before
    // createPaint.
    colorBar.setVisibility(View.VISIBLE);
    controller.hideSidePanel();
    canvas.setEnabled(false);

    // Reloaded from config on every start, so a preview colour that was not accepted is lost.
    color = Configs.getBgColor();
    canvas.setBackgroundPath("", color);

    SDoodlePaint paint = new SDoodlePaint();
    paint.type = SDoodlePaint.PainterType.BRUSH;
    paint.color = 0xff000000;
    paint.size = 18;
    paint.stroke = 0;
    paint.strokeColor = 0;
    paint.radius = 0;

    return paint;
  }
}
