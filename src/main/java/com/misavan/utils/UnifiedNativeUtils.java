/*
 * Loads one native ad and shows it inside the calling activity's fl_ad_placeholder frame.
 * refreshAd picks an ad unit and a layout from an int type, builds an AdLoader and requests the
 * ad. When the ad arrives, it inflates a NativeAdView and fills it through populateNativeAdView,
 * then swaps that view into the frame. Only type 2 uses the larger ad_unified layout with a
 * MediaView. The media sizes come from heights computed once in the constructor from
 * Utils.screenHeight.
 */
package com.misavan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class UnifiedNativeUtils {
    /**
     * Overwritten on every refreshAd call before the loader is built, so its initial value is
     * never used to load.
     */
    private String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private Context context;
    private int portraitImageHeight;
    private int videoHeight;
    AdLoader adLoader;

    /**
     * Media heights are fixed at construction. For example, with Utils.screenHeight of 2000,
     * portraitImageHeight is 640 and videoHeight is 600. If the screen height is set after
     * construction, these values do not change.
     */
    public UnifiedNativeUtils(Context context) {
        this.context = context;
        // Multiplying before dividing keeps integer precision; 2000 * 32 / 100 = 640 exactly.
        portraitImageHeight = Utils.screenHeight * 32 / 100;
        videoHeight = Utils.screenHeight * 3 / 10;
    }

    /**
     * type 4 and type 2 each have their own branch for the unit string, and every other value
     * takes the last branch. For the layout choice, only type 2 differs; types 1, 4 and others
     * share the small layout.
     */
    public void refreshAd(Activity activity, int type) {
        if (type == 4) {
            ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        } else if (type == 2) {
            ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
        } else
            ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

        // The loader is kept in a field, and each call replaces it, so only the latest request is
        // referenced.
        adLoader = new AdLoader.Builder(activity, ADMOB_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The activity's layout must contain fl_ad_placeholder. The frame becomes
                        // visible only once an ad has loaded.
                        FrameLayout frameLayout = activity.findViewById(R.id.fl_ad_placeholder);
                        frameLayout.setVisibility(View.VISIBLE);

                        NativeAdView adView;
                        if (type == 1) {
                            adView = (NativeAdView) activity.getLayoutInflater()
                                    .inflate(R.layout.ad_unified_small_home, null);
                        } else if (type == 2) {
                            adView = (NativeAdView) activity.getLayoutInflater()
                                    .inflate(R.layout.ad_unified, null);
                        } else {
                            adView = (NativeAdView) activity.getLayoutInflater()
                                    .inflate(R.layout.ad_unified_small_home, null);
                        }
                        populateNativeAdView(nativeAd, adView, type);

                        // Clearing first means a refresh replaces any earlier ad instead of
                        // stacking a second one.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                }).withAdListener(new AdListener() {
                    // A failed load only passes to the superclass, so the placeholder keeps
                    // whatever visibility and content it already had.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * All asset views are registered and filled before setNativeAd, which comes last. type
     * carries the same type value passed to refreshAd.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, int type) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // INVISIBLE rather than GONE keeps the body's space in the layout when the ad has no body
        // text.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Without an icon, the icon view is hidden and collapsed in the small layouts but stays
        // visible in the type 2 layout. When an icon exists, Glide loads it with 3 dp rounded
        // corners using the application context.
        if (nativeAd.getIcon() == null)
            adView.getIconView().setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        else
            Glide.with(context.getApplicationContext()).load(nativeAd.getIcon().getDrawable())
                    .apply(new RequestOptions()
                            .transform(new RoundedCorners(Utils.dpToPx(context, 3f))))
                    .into((ImageView) adView.getIconView());

        // Only the ad_unified layout is expected to contain ad_media, so the media view is wired
        // up just for type 2.
        if (type == 2) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            mediaView.setMediaContent(nativeAd.getMediaContent());
            // The MediaView adds its content as a child view, and this listener resizes the
            // MediaView to fit that content once the child appears.
            adView.getMediaView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Landscape images fill the width and wrap their height. Square or portrait
                    // images get portraitImageHeight and are centered at the top, because the
                    // check uses a strict width > height.
                    if (child instanceof ImageView) {
                        FrameLayout.LayoutParams params;
                        ImageView imageView = (ImageView) child;
                        // A drawable not set yet is sized as a landscape image, which follows
                        // whatever the drawable turns out to be.
                        Drawable drawable = imageView.getDrawable();
                        if (drawable == null || drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                            // Horizontal Image
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, 0);
                            adView.getMediaView().setLayoutParams(params);
                            imageView.setAdjustViewBounds(true);
                        } else {
                            // Vertical image
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, portraitImageHeight);
                            params.setMargins(0, 0, 0, 0);
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            adView.getMediaView().setLayoutParams(params);
                            imageView.setAdjustViewBounds(true);
                        }
                    } else {
                        // Any child that is not an ImageView, such as video content, gets full
                        // width and the fixed videoHeight.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight);
                        params.setMargins(0, 0, 0, 0);
                        adView.getMediaView().setLayoutParams(params);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        adView.setNativeAd(nativeAd);
    }

}
