// Stand-in for the Facebook Audience Network SDK's MediaView: a plain, empty View that layouts can
// hold. No ad server here, so it never shows media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing to show: no ad server here.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
