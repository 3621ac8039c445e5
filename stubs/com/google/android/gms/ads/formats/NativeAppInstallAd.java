// Stand-in for the AdMob SDK's NativeAppInstallAd: no ad server here, so no such ad is ever made
// and its listener is never called.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {

        void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd);
    }
}
