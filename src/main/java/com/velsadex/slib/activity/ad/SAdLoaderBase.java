/*
 * Base for the provider loaders. request() stores the target container and calls the subclass's
 * sendRequest. On success the subclass calls loadSucceeded, which gets a view from
 * populateContentAdView and puts it into the container. loadFailed and adClicked are empty hooks.
 */
package com.velsadex.slib.activity.ad;

import android.content.Context;
import android.view.ViewGroup;

abstract class SAdLoaderBase {

    private static final String TAG = "SAdLoaderBase";
    private static final boolean DEBUG = false;

    protected String unitId = "";
    protected ViewGroup layContainer;

    SAdLoaderBase(String unitId) {
        this.unitId = unitId;
    }

    abstract void sendRequest(Context context);
    abstract ViewGroup populateContentAdView(Object ad, ViewGroup target);
    abstract void release();

    /**
     * A null view leaves the container unchanged. Width and height are copied in pixels from the
     * container as it is at that moment.
     */
    void loadSucceeded(Object ad) {
        ViewGroup container = populateContentAdView(ad, layContainer);
        if (container != null) {
            layContainer.removeAllViews();
            // A reused ad view may still sit in the container of an earlier load.
            if (container.getParent() != null) ((ViewGroup) container.getParent()).removeView(container);
            layContainer.addView(container);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = layContainer.getWidth();
            params.height = layContainer.getHeight();
            container.setLayoutParams(params);
        }
    }

    void loadFailed(int errCode) {
    }

    void adClicked() {
    }

    /**
     * Must run before any loadSucceeded, because that method reads layContainer.
     */
    final void request(ViewGroup layContainer) {
        this.layContainer = layContainer;
        sendRequest(this.layContainer.getContext());
    }
}
