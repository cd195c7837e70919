/*
 * Row of type 7 that renders a NativeAd into its holder with fixed colors, and hides the ad header
 * when rendering fails. The ad is supplied through setNativeAd; while none is set, binding leaves
 * the holder as it is.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.ixneren.ads.AdIdRes;

public class NativeAdRow extends RowItem {
  private NativeAd nativeAd;

  static {
    // Type 7 is registered here instead of in RowTypes; the class initializer runs before any
    // constructor, so super(7) finds the type.
    RowTypes.register(7, new NativeAdRowFactory());
  }

  public NativeAdRow() {
    super(7);
  }

  @Override
  public void bindView(RowViewHolder holder) {
    if (nativeAd != null) {
      LinearLayout adContainer = (LinearLayout) holder.getContainer().findViewById(AdIdRes.native_ad_container);
      LinearLayout adTop = (LinearLayout) holder.getContainer().findViewById(AdIdRes.native_ad_top);
      // Earlier ad views are removed first, so a recycled holder does not show an older ad next to
      // the new one.
      adContainer.removeAllViews();
      NativeAdViewAttributes attrs = new NativeAdViewAttributes();


      int darkish = Color.argb(255, 78, 86, 101);
      int blue = Color.argb(255, 59, 89, 152);
      int lightish = Color.argb(255, 78, 86, 101);

      attrs.setBackgroundColor(Color.WHITE);
      attrs.setTitleTextColor(darkish);
      attrs.setDescriptionTextColor(lightish);
      attrs.setButtonBorderColor(blue);
      attrs.setButtonTextColor(blue);

      View adView = null;

      try{
        // If rendering throws, the container stays empty and the top view is hidden.
        adView = NativeAdView.render(holder.getContainer().getContext(), nativeAd, NativeAdView.Type.HEIGHT_300, attrs);
      } catch (Exception e){
        adTop.setVisibility(View.GONE);
        return;
      }
      // The rendered view is added only after render succeeds; the container background is cleared
      // and the header shown again, undoing a hide from an earlier failed bind of this holder.
      adContainer.addView(adView, 0);
      adContainer.setBackgroundColor(Color.TRANSPARENT);
      adTop.setVisibility(View.VISIBLE);
    }
  }

  public void setNativeAd(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }
}
