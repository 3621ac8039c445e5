package com.velsadex.slib.widget;

/**
 * Callback of a popup window. The meaning of result is the window's own: SPromptWindow passes the
 * answer, SWaitingWindow 0 and SPaletteWindow Activity.RESULT_CANCELED.
 */
public interface SOnWindowClosed {
    void onClosed(int result);
}
