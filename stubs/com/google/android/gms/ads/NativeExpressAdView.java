// Stand-in for the AdMob SDK's NativeExpressAdView: no ad server here, so the view stays empty and
// loadAd ends, posted to the main looper, in the listener's
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private static final String TAG = "NativeExpressAdView";

    private AdSize mAdSize;
    private String mUnitId;
    private AdListener mAdListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String unitId) {
        mUnitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Loads an ad: the listener set when the failure runs, if any, is told there is no fill.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "no ad server here, no fill for " + mUnitId + " at " + mAdSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Destroys the view: drops the listener, so a pending failure reaches no one.
     */
    public void destroy() {
        mAdListener = null;
    }
}
