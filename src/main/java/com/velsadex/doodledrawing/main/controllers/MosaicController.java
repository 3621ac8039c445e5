/*
 * Sets up the mosaic mode with two option groups and a slider. One group picks a brush or
 * rectangle mosaic, the other picks square or hexagon cells, and the slider sets the cell size.
 * Each choice is saved to Configs and sent to the canvas. createPaint seeds the initial paint from
 * the same stored values before putting the canvas in mode 1.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class MosaicController extends SidePanelController {
  /**
   * mosaicIds, mosaicValues and mosaicTypes are parallel and indexed by the stored mosaic type;
   * itemIds, itemValues and mosaicUnits are parallel in the same way and indexed by the stored
   * unit.
   */
  private static final int[] mosaicIds = new int[] {
      R.id.sio_mosaic_brush, R.id.sio_mosaic_rect
  };
  private static final int[] mosaicValues = new int[]{0, 1};
  private static final SDoodlePaint.PainterType[] mosaicTypes = new SDoodlePaint.PainterType[] {
      SDoodlePaint.PainterType.MOSAIC_BRUSH, SDoodlePaint.PainterType.MOSAIC_RECT
  };
  private static final int[] itemIds = new int[] {
      R.id.sio_mosaic_item_rect, R.id.sio_mosaic_item_honey
  };
  private static final int[] itemValues = new int[] {
      0, 1
  };
  private static final int[] mosaicUnits = new int[] {
      SDoodlePaint.MOSAIC_UNIT_RECT, SDoodlePaint.MOSAIC_UNIT_HEXAGON
  };

  MosaicController(Controller controller) {
    super(controller, R.layout.item_fcz_mosaic, R.id.sio_mosaic);
  }

  @Override
  SDoodlePaint createPaint() {
    // This mode uses no colour, so the bar that SidePanelController.start showed is hidden.
    colorBarView.setVisibility(View.INVISIBLE);

    SDoodlePaint paint = new SDoodlePaint();
    final int type = Configs.getMosaicType();
    paint.type = mosaicTypes[type];
    paint.color = 0xff000000;
    // The fixed size 18 is the paint size; the slider below drives mosaicSize instead.
    paint.size = 18;
    paint.stroke = 0;
    paint.strokeColor = 0;
    paint.radius = 0;

    for (int i = 0; i < mosaicIds.length; i++) {
      SImageOption option = (SImageOption) controller.findView(mosaicIds[i]);
      if (i == type) {
        option.select();
      }

      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionClicked(View view) {
          sizeWindow.hideWindow();
        }

        @Override
        public void onOptionSelected(View view) {
          canvas.clearSelection();
          Configs.setMosaicType(mosaicValues[position]);
          canvas.setPainterType(mosaicTypes[position]);
        }
      });
    }

    int unitType = Configs.getMosaicUnit();
    paint.mosaicUnit = mosaicUnits[unitType];

    for (int i = 0; i < itemIds.length; i++) {
      SImageOption option = (SImageOption) controller.findView(itemIds[i]);
      if (i == unitType) {
        option.select();
      }

      final int position = i;
      option.setOnOptionSelected(new SOnOptionSelected() {
        @Override
        public void onOptionClicked(View view) {
          canvas.clearSelection();
        }

        @Override
        public void onOptionSelected(View view) {
          Configs.setMosaicUnit(itemValues[position]);
          // Only the unit changes here, with -1 in the size slot; the slider listener passes -1 in
          // the unit slot and only the size.
          canvas.setMosaicStyle(mosaicUnits[position], -1);
        }
      });
    }

    paint.mosaicSize = Configs.getMosaicSize();

    final SSlider sld = (SSlider) controller.findView(R.id.ssd_level_bar);
    // Cell sizes run from 4 to 30 in steps of 1.
    sld.setRange(4.0f, 30.0f, 1.0f);
    sld.setValue(paint.mosaicSize);
    sld.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
      @Override
      public void onValueChanged(SSlider slider, float value) {
        if (canvas.getSelectedElementId() < 0) {
          // Previews with the stored unit and the new size only when no element is selected.
          sizeWindow.showMosaic(Configs.getMosaicUnit(), value);
        }
        Configs.setMosaicSize(value);
        canvas.setMosaicStyle(-1, value);
      }
    });

    canvas.setMode(1);

    return paint;
  }
}
