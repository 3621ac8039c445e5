/*
 * Loads an AdMob native ad through AdLoader and builds its view from an inflated layout.
 * sendRequest registers either an app-install listener or a content-ad listener, chosen by
 * SProbability.hit. Only the content listener calls loadSucceeded, which passes the ad to
 * populateContentAdView. That method binds headline, body, action, advertiser, image and logo to
 * the layout and returns the finished view for the base class to insert.
 */
package com.velsadex.slib.activity.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SProbability;

import java.util.List;

class SAdmobLoader extends SAdLoaderBase {

    private static final String TAG = "SAdmobLoader";
    private static final boolean DEBUG = false;

    /**
     * Passed to SProbability.hit to decide whether sendRequest takes the app-install branch.
     */
    private static final int PROBABILITY_INSTALL_AD = 0;

    SAdmobLoader(String unitId) {
        super(unitId);
    }

    @Override
    void sendRequest(Context context) {
        // Nothing is requested without a context or with an empty unit ID.
        if ((context != null) &&
            !unitId.isEmpty()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
            // Only one ad format is registered per request, so only that format can be delivered.
            if (SProbability.hit(PROBABILITY_INSTALL_AD)) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        // App install ads are not displayed.
                    }
                });
            } else {
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        // The only path that reaches loadSucceeded, so populateContentAdView only
                        // ever receives a NativeContentAd.
                        loadSucceeded(contentAd);
                    }
                });
            }
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    loadFailed(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening the ad is reported through the base adClicked hook, which does
                    // nothing.
                    adClicked();
                }
            }).build();

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            adLoader.loadAd(requestBuilder.build());
        }
    }

    @Override
    ViewGroup populateContentAdView(Object ad, ViewGroup target) {
        NativeContentAdView unifiedAdContentView = null;
        if (target != null) {
            // Inflated without a parent; loadSucceeded adds it to the container and sizes it.
            unifiedAdContentView = (NativeContentAdView) View.inflate(target.getContext(), R.layout.slib_item_admob_ad_content, null);
            NativeContentAd contentAd = (NativeContentAd)ad;

            if ((contentAd != null) &&
                    unifiedAdContentView != null) {
                TextView tvHeadline = unifiedAdContentView.findViewById(R.id.slib_aad_tv_content_ad_headline);
                ImageView ivImage = unifiedAdContentView.findViewById(R.id.slib_aad_iv_content_ad_image);
                TextView tvBody = unifiedAdContentView.findViewById(R.id.slib_aad_tv_content_ad_body);
                TextView tvCallToAction = unifiedAdContentView.findViewById(R.id.slib_aad_tv_content_ad_action);
                ImageView ivLogo = unifiedAdContentView.findViewById(R.id.slib_aad_iv_content_ad_logo);
                TextView tvAdvertiser = unifiedAdContentView.findViewById(R.id.slib_aad_tv_content_ad_advertiser);

                // Only asset views that exist in the layout are registered, and the getters below
                // return null for the rest, which skips their filling.
                if (tvHeadline != null) {
                    unifiedAdContentView.setHeadlineView(tvHeadline);
                }
                if (ivImage != null) {
                    unifiedAdContentView.setImageView(ivImage);
                }
                if (tvBody != null) {
                    unifiedAdContentView.setBodyView(tvBody);
                }
                if (tvCallToAction != null) {
                    unifiedAdContentView.setCallToActionView(tvCallToAction);
                }
                if (ivLogo != null) {
                    unifiedAdContentView.setLogoView(ivLogo);
                }
                if (tvAdvertiser != null) {
                    unifiedAdContentView.setAdvertiserView(tvAdvertiser);
                }

                // Each text is set only when both the registered view and the ad's value are
                // non-null; otherwise the layout's text stays.
                if ((unifiedAdContentView.getHeadlineView() != null) &&
                        (contentAd.getHeadline() != null)) {
                    ((TextView) unifiedAdContentView.getHeadlineView()).setText(contentAd.getHeadline());
                }

                if ((unifiedAdContentView.getBodyView() != null) &&
                        (contentAd.getBody() != null)) {
                    ((TextView) unifiedAdContentView.getBodyView()).setText(contentAd.getBody());
                }

                if ((unifiedAdContentView.getCallToActionView() != null) &&
                        (contentAd.getCallToAction() != null)) {
                    ((TextView) unifiedAdContentView.getCallToActionView()).setText(contentAd.getCallToAction());
                }

                if ((unifiedAdContentView.getAdvertiserView() != null) &&
                        (contentAd.getAdvertiser() != null))  {
                    ((TextView) unifiedAdContentView.getAdvertiserView()).setText(contentAd.getAdvertiser());
                }

                List<NativeAd.Image> images = contentAd.getImages();
                try {
                    // Only the first image of the ad is shown.
                    if ((images != null) &&
                            (images.size() > 0)) {
                        Drawable orgDrawable = images.get(0).getDrawable();
                        Point sizes = screenWidthAndHeight(target.getContext());
                        // Without a drawable or a display size, the image is set unchanged.
                        if ((orgDrawable == null) || (sizes == null)) {
                            if ((unifiedAdContentView.getImageView() != null) &&
                                    (images.size() > 0)) {
                                ((ImageView) unifiedAdContentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                            }
                        } else {
                            int orgWidth = orgDrawable.getIntrinsicWidth();
                            int orgHeight = orgDrawable.getIntrinsicHeight();
                            if ((orgWidth > 0) && (orgHeight > 0)) {
                                // Only images wider than the screen are scaled. Example: 1440x720
                                // on a 1080-pixel-wide screen gives a scale of 0.75 and a 1080x540
                                // bitmap.
                                if (orgWidth > sizes.x) {
                                    // Scale the image down to the screen width.
                                    Bitmap orgBitmap = drawableToBitmap(orgDrawable);
                                    if (orgBitmap != null) {
                                        float scale = (float) sizes.x / orgWidth;
                                        int newWidth = (int) (orgWidth * scale);
                                        int newHeight = (int) (orgHeight * scale);
                                        // The filter flag is false, so the scaled pixels are not
                                        // smoothed.
                                        Bitmap fixedBitmap = Bitmap.createScaledBitmap(orgBitmap, newWidth, newHeight, false);
                                        if (unifiedAdContentView.getImageView() != null) {
                                            ((ImageView) unifiedAdContentView.getImageView()).setImageBitmap(fixedBitmap);
                                        }
                                    }
                                } else {
                                    if (unifiedAdContentView.getImageView() != null &&
                                            (images.size() > 0)) {
                                        ((ImageView) unifiedAdContentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                                    }
                                }
                            } else {
                                if ((unifiedAdContentView.getImageView() != null) &&
                                        (images.size() > 0)) {
                                    ((ImageView) unifiedAdContentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception during scaling falls back to the unscaled first image.
                    Log.i(TAG, "populateContentAdView: resized ad image.");
                    if ((unifiedAdContentView.getImageView() != null) &&
                            (images.size() > 0)) {
                        ((ImageView) unifiedAdContentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                }

                NativeAd.Image logo = contentAd.getLogo();
                // INVISIBLE keeps the logo's space in the layout when the ad has no logo.
                if ((logo == null) && (unifiedAdContentView.getLogoView() != null))  {
                    unifiedAdContentView.getLogoView().setVisibility(View.INVISIBLE);
                } else if ((logo != null) && (unifiedAdContentView.getLogoView() != null)) {
                    ((ImageView) unifiedAdContentView.getLogoView()).setImageDrawable(
                            logo.getDrawable());
                    unifiedAdContentView.getLogoView().setVisibility(View.VISIBLE);
                }

                // Called after all asset views are registered and filled.
                unifiedAdContentView.setNativeAd(contentAd);
            }
        }
        return unifiedAdContentView;
    }

    /**
     * Size of the default display in pixels; only the width is used, as the scaling limit.
     */
    private static Point screenWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Draws the drawable into a new ARGB_8888 bitmap at its intrinsic size, or returns null if
     * either dimension is 0 or less.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = null;
        if ((w > 0) && (h > 0)) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    @Override
    void release() {

    }
}
