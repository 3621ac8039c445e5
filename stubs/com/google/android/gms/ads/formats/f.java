// Stand-in for the AdMob SDK's native app install ad (short name f): no ad server here, so no such
// ad is ever made and its listener is never called.
package com.google.android.gms.ads.formats;

public abstract class f {

    public interface a_2 {

        void onAppInstallAdLoaded(f appInstallAd);
    }
}
