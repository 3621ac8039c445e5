/*
 * Button box that hands option clicks and side-A selection to an OptionsContainerHelper created
 * with this box and null, so the box itself holds no option state.
 */
package com.velsadex.doodledrawing.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.SButtonBox;
import com.velsadex.slib.widget.SOptionsContainerInterface;

public class FgButtonBox extends SButtonBox implements SOptionsContainerInterface {
    private OptionsContainerHelper optionsHelper =
            new OptionsContainerHelper(this, null);

    public FgButtonBox(Context context) {
        super(context);
    }

    public FgButtonBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FgButtonBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FgButtonBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onOptionClicked(View view) {
        optionsHelper.onOptionClicked(view);
    }

    @Override
    public void setCurOptionSideA() {
        optionsHelper.setCurOptionSideA();
    }
}
