package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class PaletteController extends ColorBarController {
  private int color;
  private int startColor;

  PaletteController(Controller controller) {
    super(controller, 0);
  }

  @Override
  void setColor(int color) {
    this.color = color;
    // Preview on the canvas; the colour bar listener has stored the pick in config already.
    canvas.setBackgroundPath("", this.color);
  }

  @Override
  protected void onStateChanged(boolean rtn) {
    if (rtn) {
      Configs.setBgColor(color);
      Configs.setBgImgFile("");

      canvas.setBackgroundPath("", color);
      canvas.resetCanvas();
    } else {
      // The colour at start goes back into config, which stop reloads the background from.
      Configs.setBgColor(startColor);
    }
  }

  @Override
  protected SDoodlePaint createPaint() {
    // Overrides the colour bar hiding in ColorBarController.start, which runs just before
    // createPaint.
    colorBar.setVisibility(View.VISIBLE);
    controller.hideSidePanel();
    canvas.setEnabled(false);

    // Reloaded from config on every start; kept to be restored on cancel.
    color = Configs.getBgColor();
    startColor = color;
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
