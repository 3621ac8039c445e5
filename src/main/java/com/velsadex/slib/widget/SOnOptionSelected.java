package com.velsadex.slib.widget;

import android.view.View;

/**
 * Callback of an option (SImageOption, STextOption). onOptionSelected is the one every user needs,
 * so onOptionClicked has an empty body and is overridden only where a click must be seen too.
 */
public abstract class SOnOptionSelected {
    /**
     * Fires on every click of the option, whether or not it changes the selection.
     */
    public void onOptionClicked(View view) {
    }

    /**
     * Fires only when the option turns from side A to side B.
     */
    public abstract void onOptionSelected(View view);
}
