/*
 * The constructor hooks the fullscreen button to toggle fullscreen. start enables the canvas,
 * shows the colour bar, inflates the mode's panel and installs the paint from createPaint. stop
 * always hides the colour bar, and on a non-return stop it also tears down the panel and canvas
 * state. enterMode wraps start and, in demo, also brings up the main buttons, the panel and the
 * fullscreen button and selects the mode's option.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SSidePanelInterface;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

/**
 * Base for drawing modes with a side panel and fullscreen button. start, stop, enterMode and
 * setFullscreen are final.
 */
abstract class SidePanelController extends BaseController {
  private int layoutId;
  /**
   * The id of this mode's option button, which enterMode selects in demo.
   */
  private int optionId;
  protected SColorBar colorBarView;
  protected SImageButton fullscreenButton;

  SidePanelController(Controller controller, int layout_id, int option_id) {
    super(controller);

    layoutId = layout_id;
    optionId = option_id;
    colorBarView = this.controller.pgColorBar;

    fullscreenButton = (SImageButton) this.controller.findView(R.id.sib_fullscreen);

    fullscreenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setFullscreen(!isFullscreen());
      }
    });
  }

  @Override
  final void start() {
    super.start();

    canvas.setEnabled(true);
    colorBarView.setVisibility(View.VISIBLE);
    controller.inflateSidePanel(layoutId);

    // Runs after the panel is inflated, so the subclass's findView lookups reach the new widgets.
    SDoodlePaint paint = createPaint();
    canvas.setupDoodlePaint(paint);
  }

  @Override
  protected void setColor(int color) {
  }

  @Override
  final void stop(boolean rtn) {
    // BaseController.stop only clears started and ignores its argument, so passing true changes
    // nothing there.
    super.stop(true);

    colorBarView.setVisibility(View.INVISIBLE);
    // With rtn true only the colour bar goes; the panel, fullscreen button, canvas mode and
    // enabled state stay as they are.
    if (!rtn) {
      controller.hideSidePanel();
      fullscreenButton.hide(SSidePanelInterface.HideDirection.START);
      canvas.setMode(0);
      canvas.setEnabled(false);
    }
  }

  abstract SDoodlePaint createPaint();

  final void enterMode(boolean demo) {
    start();

    if (demo) {
      controller.showMainButtons();
      controller.showSidePanel();
      // The canvas enters mode 1, the same value setFullscreen uses when fullscreen is off.
      canvas.setMode(1);
      fullscreenButton.setVisibility(View.VISIBLE);
      fullscreenButton.show();

      SImageOption option = (SImageOption) controller.findView(optionId);
      option.select();
    }
  }

  @Override
  final void setFullscreen(boolean fullscreen) {
    super.setFullscreen(fullscreen);

    // Mode is 0 while fullscreen is on and 1 otherwise; the fullscreen icon follows the same
    // flag.
    if (isFullscreen()) {
      colorBarView.hide(SSidePanelInterface.HideDirection.END);
      controller.hideMainButtons();
      fullscreenButton.setImageResource(R.drawable.btn_move_pre);
      canvas.setMode(0);
    } else {
      colorBarView.show();
      controller.showMainButtons();
      fullscreenButton.setImageResource(R.drawable.btn_move);
      canvas.setMode(1);
    }
  }
}
