// Stand-in for the Facebook Audience Network SDK's NativeAd: no ad server here, so loadAd ends,
// posted to the main looper, in the listener's onError with a no-fill error, and the ad's parts
// are all null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd";

    private final String mPlacementId;
    private AdListener mAdListener;

    /**
     * An ad image. None is ever made here.
     */
    public abstract static class Image {
    }

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "no ad server here, no fill for " + mPlacementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /**
     * Nothing to download: no ad server here.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Nothing to register: the ad never loads here.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
