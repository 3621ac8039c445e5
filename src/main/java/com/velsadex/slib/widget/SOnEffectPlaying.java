package com.velsadex.slib.widget;

/**
 * Callback of an animated effect (panel slide, fold, scale). Only SGestureDetector reports the
 * start, so started has an empty body.
 */
public abstract class SOnEffectPlaying {
    public void started() {
    }

    /**
     * Fires when the effect ends, cancelled or not.
     */
    public abstract void finished();
}
