/*
 * Loads a native express ad into one NativeExpressAdView sized to the container. sendRequest
 * creates the view once, sizes it, sets the unit and listener and loads. On load, loadSucceeded
 * puts that same view into the container, because populateContentAdView ignores its arguments and
 * returns it. release destroys the view.
 */
package com.velsadex.slib.activity.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velsadex.slib.utils.SScreen;

public class SAdmobExpressLoader extends SAdLoaderBase {

    private static final String TAG = "SAdmobExpressLoader";
    private static final boolean DEBUG = false;

    private NativeExpressAdView mNativeExpressAdView;

    SAdmobExpressLoader(String unitId) {
        super(unitId);
    }

    @Override
    void sendRequest(Context context) {
        if (mNativeExpressAdView == null) {
            mNativeExpressAdView = new NativeExpressAdView(context);
        }

        // Ad size follows the container size, in dp.
        int targetWidth = (int)SScreen.pxToDp(layContainer.getWidth());
        // If the container has not been laid out, both sizes are 0; SAdActivity starts requests
        // only after its root has a height.
        int targetHeight = (int)SScreen.pxToDp(layContainer.getHeight());
        mNativeExpressAdView.setAdSize(new AdSize(targetWidth, targetHeight));
        mNativeExpressAdView.setAdUnitId(unitId);
        mNativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Forwards the error code to the base hook, which does nothing.
                loadFailed(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Null is enough, because populateContentAdView returns the held view and never
                // reads the ad argument.
                loadSucceeded(null);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        mNativeExpressAdView.loadAd(request);
    }

    @Override
    ViewGroup populateContentAdView(Object ad, ViewGroup target) {
        return mNativeExpressAdView;
    }

    @Override
    void release() {
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.destroy();
        }
    }
}
