/*
 * Base for modes that edit the background. start hides the colour bar, enables the canvas, shows
 * this mode's side panel in place of the main buttons and asks the subclass for a paint. stop lets
 * the subclass commit or discard through onStateChanged, then reloads or refreshes the background
 * and returns the canvas to its idle state.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SSidePanelInterface;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

abstract class ColorBarController extends BaseController {
  private int layoutId;
  protected SColorBar colorBar;

  ColorBarController(Controller controller, int layout_id) {
    super(controller);

    layoutId = layout_id;
    colorBar = this.controller.backgroundColorBar;
  }

  @Override
  final void start() {
    super.start();

    colorBar.setVisibility(View.INVISIBLE);
    canvas.setEnabled(true);

    controller.inflateSidePanel(layoutId);
    controller.hideMainButtons();
    controller.showSidePanel();

    applyPaint();
  }

  @Override
  final void stop(boolean rtn) {
    super.stop(rtn);

    // The hook runs first so that a committed result is in place before the background is
    // refreshed below.
    onStateChanged(rtn);

    if (!rtn) {
      canvas.loadBackgroundFromConfig();
    } else {
      canvas.refreshBackground();
    }
    canvas.setMaskMode(false, 0);
    canvas.clearAll();
    canvas.clearHistory();
    canvas.setMode(0);

    canvas.setEnabled(false);
    canvas.setVisibility(View.VISIBLE);
    colorBar.setVisibility(View.INVISIBLE);
    controller.showMainButtons();
    controller.hideSidePanel();
  }

  void applyPaint() {
    SDoodlePaint paint = createPaint();
    // A null paint hides the canvas, as ClippingController returns.
    if (paint == null) {
      canvas.setVisibility(View.GONE);
    } else {
      canvas.setVisibility(View.VISIBLE);
      canvas.setupDoodlePaint(paint);
    }
  }

  protected void onStateChanged(boolean rtn) {
  }

  abstract SDoodlePaint createPaint();

  @Override
  void setFullscreen(boolean fullscreen) {
    super.setFullscreen(fullscreen);

    if (isFullscreen())
      colorBar.hide(SSidePanelInterface.HideDirection.END);
    else
      colorBar.show();
  }
}
