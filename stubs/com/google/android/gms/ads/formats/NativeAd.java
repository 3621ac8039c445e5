// Stand-in for the AdMob SDK's native ad base NativeAd, here only to hold its image type: no ad
// server here, so no native ad or image is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /**
     * An ad image.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
