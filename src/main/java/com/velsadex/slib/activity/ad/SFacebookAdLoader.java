/*
 * Builds Facebook Audience Network native ads for the shared loader base and renders them into a
 * content-ad layout. sendRequest starts a load and reports the outcome through the base class's
 * loadSucceeded, loadFailed and adClicked hooks. The ad object handed to loadSucceeded is later
 * passed back into populateContentAdView, which casts it to NativeAd, fills the inflated layout's
 * views and registers the owner view for clicks. Apart from the unit id held by the base class, no
 * state is kept between the two calls.
 */
package com.velsadex.slib.activity.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.List;

class SFacebookAdLoader extends SAdLoaderBase {
    private static final String TAG = "SFacebookAdLoader";
    private static final boolean DEBUG = false;

    SFacebookAdLoader(String unitId) {
        super(unitId);
    }

    @Override
    ViewGroup populateContentAdView(Object ad, ViewGroup owner) {
        RelativeLayout result = null;

        if (owner != null) {
            NativeAd nativeAd = (NativeAd) ad;
            result = (RelativeLayout) View.inflate(owner.getContext(), R.layout.slib_item_fb_ad_content, null);
            if (nativeAd != null && result != null) {
                ImageView imageView = result.findViewById(R.id.slib_fad_iv_content_ad_image);
                TextView headLineView = result.findViewById(R.id.slib_fad_tv_content_ad_headline);
                MediaView mediaView = result.findViewById(R.id.slib_fad_mv_ad_ad_media);
                TextView advertiserView = result.findViewById(R.id.slib_fad_tv_ad_social_context);
                TextView bodyView = result.findViewById(R.id.slib_fad_tv_content_ad_body);
                TextView callToActionView = result.findViewById(R.id.slib_fad_tv_content_call_to_action);

                // Each text view is set only when both the view and the ad field are non-null, so
                // a missing field leaves the layout's default text in place.
                if (headLineView != null && nativeAd.getAdTitle() != null) {
                    headLineView.setText(nativeAd.getAdTitle());
                }
                if (advertiserView != null && nativeAd.getAdSocialContext() != null) {
                    advertiserView.setText(nativeAd.getAdSocialContext());
                }
                if (bodyView != null && nativeAd.getAdBody() != null) {
                    bodyView.setText(nativeAd.getAdBody());
                }
                if (callToActionView != null && nativeAd.getAdCallToAction() != null) {
                    callToActionView.setText(nativeAd.getAdCallToAction());
                }

                NativeAd.Image image = nativeAd.getAdIcon();
                if (image != null) {
                    NativeAd.downloadAndDisplayImage(image, imageView);
                }

                if (mediaView != null) {
                    mediaView.setNativeAd(nativeAd);
                }

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(headLineView);
                clickableViews.add(callToActionView);
                // Interaction is registered on owner, not on the returned layout, with the
                // headline and call-to-action views as the clickable areas.
                nativeAd.registerViewForInteraction(owner, clickableViews);
            }
        }

        return result;
    }

    @Override
    void release() {

    }

    @Override
    void sendRequest(Context context) {
        // Every request builds a new NativeAd. The loaded Ad goes to loadSucceeded, and a failure
        // passes only its error code to loadFailed.
        NativeAd nativeAd = new NativeAd(context, unitId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadFailed(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loadSucceeded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                adClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
