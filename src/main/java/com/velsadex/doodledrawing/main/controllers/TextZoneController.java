/*
 * Sets up the text tool. createPaint builds the starting SDoodlePaint from stored Configs values
 * and wires the panel's option views, size slider and stroke switcher. Each change is saved to
 * Configs and applied to canvas at once. canvas, controller, sizeWindow and colorBarView are
 * inherited from SidePanelController.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.SSlider;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

class TextZoneController extends SidePanelController {
    /**
     * The three arrays share one index. Configs.getTextType() picks both the painter type and the
     * option view to select. painterTypeIndices maps an option position back to the stored value,
     * which here is the same number.
     */
    private static final SDoodlePaint.PainterType[] painterTypes = {
            SDoodlePaint.PainterType.TEXT,
            SDoodlePaint.PainterType.TEXT_GB,
            SDoodlePaint.PainterType.TEXT_WB};
    private static final int[] painterTypeIndices = {
            0,
            1,
            2};
    private static final int[] optionViewIds = {
            R.id.sio_text_n,
            R.id.sio_text_b,
            R.id.sio_text_w};

    //=======================================================================================
    // Public methods
    //=======================================================================================
    TextZoneController(Controller actCtrler) {
        super(actCtrler, R.layout.item_fcz_text, R.id.sio_text);
    }

    @Override
    protected void setColor(int color) {
        canvas.setColor(color);
    }

    //=======================================================================================
    // Private methods
    //=======================================================================================
    private void applyStrokeSetting() {
        // Stroke width is 1.5 in white when enabled and 0 otherwise, the same values createPaint
        // uses.
        float stroke = Configs.isTextStroke() ? 1.5f : 0;
        canvas.setStrokeStyle(stroke, Color.WHITE);
    }

    //=======================================================================================
    // Overrides
    //=======================================================================================
    @Override
    SDoodlePaint createPaint() {
        SDoodlePaint paint = new SDoodlePaint();

        // The stored type indexes painterTypes directly, so it has to be 0, 1 or 2.
        int type = Configs.getTextType();
        paint.type = painterTypes[type];
        paint.color = Configs.getPgColor();
        paint.size = Configs.getTextSize();
        Log.i("FgCtrlZoneText", "get onActivated " + paint.size);
        boolean stroke = Configs.isTextStroke();
        paint.stroke = stroke ? 1.5f : 0;
        paint.strokeColor = Color.WHITE;
        paint.radius = 0;

        // Every option gets a listener, but only the one matching the stored type is selected. A
        // click hides the size preview. A selection stores the new type and switches the canvas
        // painter.
        for (int idx = 0; idx < optionViewIds.length; idx++) {
            final SImageOption option = (SImageOption) controller.findView(optionViewIds[idx]);
            if (idx == type) {
                option.select();
            }
            final int index = idx;
            option.setOnOptionSelected(new SOnOptionSelected() {
                @Override
                public void onOptionClicked(View view) {
                    sizeWindow.hideWindow();
                }

                @Override
                public void onOptionSelected(View view) {
                    Configs.setTextType(painterTypeIndices[index]);
                    canvas.setPainterType(painterTypes[index]);
                }
            });
        }

        SSlider slider = (SSlider) controller.findView(R.id.ssd_level_bar);
        // Size runs from 14 to 50, and the slider starts at the stored text size.
        slider.setRange(14.0f, 50.0f, 4.0f);
        slider.setValue(paint.size);
        slider.setOnValueChangedListener(new SSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(SSlider sSlider, float v) {
                // The size preview is shown only when no canvas element is selected, but the new
                // size is always stored and applied.
                if (canvas.getSelectedElementId() < 0) {
                    sizeWindow.showWindow(painterTypes[Configs.getTextType()], v);
                }
                Configs.setTextSize(v);
                canvas.setPainterSize(v);
            }
        });

        SImageSwitcher switcher = (SImageSwitcher) controller.findView(R.id.sis_stroke);
        switcher.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean isSideA) {
                // Side A means no stroke and side B means stroke. The switcher is then set to
                // match the stored setting.
                Configs.setTextStroke(!isSideA);
                applyStrokeSetting();
            }
        });
        if (!stroke) {
            switcher.setToSideA();
        } else {
            switcher.setToSideB();
        }

        colorBarView.setColor(paint.color);

        return paint;
    }
}
