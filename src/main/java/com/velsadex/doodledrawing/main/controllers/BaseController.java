package com.velsadex.doodledrawing.main.controllers;

import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.SizeDemoWindow;

/**
 * Base for one editing mode. It tracks whether the mode is started and whether fullscreen is on.
 * Subclasses override start, stop, setColor and setFullscreen.
 */
abstract class BaseController {
  protected boolean started = false;
  protected Controller controller;
  protected DoodleCanvasView canvas;
  protected SizeDemoWindow sizeWindow;
  private boolean fullscreen;

  BaseController(Controller controller) {
    this.controller = controller;
    // Both fields are read once, so the controller must set canvasView and sizeDemoWindow before
    // any mode is constructed.
    this.canvas = this.controller.canvasView;
    this.sizeWindow = this.controller.sizeDemoWindow;
    started = false;
    fullscreen = false;
  }

  void start() {
    started = true;
  }

  void setColor(int color) {
  }

  void stop(boolean rtn) {
    started = false;
  }

  /**
   * True hides the bottom and side panels, false shows them.
   */
  void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;
    if (this.fullscreen) {
      controller.hideBottomPanels();
      controller.hideSidePanel();
    } else {
      controller.showBottomPanels();
      controller.showSidePanel();
    }
  }

  boolean isFullscreen() {
    return fullscreen;
  }

  boolean isDismissible() {
    return false;
  }
}
