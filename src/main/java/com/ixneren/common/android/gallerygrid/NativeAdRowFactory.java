/*
 * Builds holders for row type 7 from the native ad layout, which must contain the ad container and
 * header views that NativeAdRow looks up.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.ads.AdLayoutRes;

public class NativeAdRowFactory extends RowFactory {
  @Override
  public RowViewHolder createHolder(ViewGroup parent) {
    View holderView = LayoutInflater.from(parent.getContext()).inflate(AdLayoutRes.gallery_row_native_ad, parent, false);

    return new NativeAdViewHolder((ViewGroup) holderView);
  }
}
