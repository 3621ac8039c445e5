// Stand-in for the AdMob SDK's native content ad (short name h): no ad server here, so no such ad
// is ever made and its listener is never called.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class h {

    public interface a_2 {

        void onContentAdLoaded(h contentAd);
    }

    /**
     * Headline.
     */
    public abstract CharSequence b();

    /**
     * Images.
     */
    public abstract List<c.a_2> c();

    /**
     * Body text.
     */
    public abstract CharSequence d();

    /**
     * Logo.
     */
    public abstract c.a_2 e();

    /**
     * Call-to-action text.
     */
    public abstract CharSequence f();

    /**
     * Advertiser.
     */
    public abstract CharSequence g();
}
