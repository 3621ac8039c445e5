// Stand-in for the AdMob SDK's native ad base (short name c), here only to hold its image type:
// no ad server here, so no native ad or image is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class c {

    /**
     * An ad image. a() returns its drawable.
     */
    public abstract static class a_2 {

        public abstract Drawable a();
    }
}
