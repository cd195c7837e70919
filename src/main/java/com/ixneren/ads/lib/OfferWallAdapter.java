/*
 * Adapts a list of offer ids for the offer wall. Each row looks its id up in the owning activity's
 * availableAds and shows that offer's image file, title and description.
 */
package com.ixneren.ads.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per offer id: the offer's cached image, its title and its description.
 */
class OfferWallAdapter extends ArrayAdapter<String> {
  private final OfferWallActivity activity;
  private final int itemLayoutRes;

  OfferWallAdapter(Context context, OfferWallActivity activity, int itemLayoutRes,
      List<String> offerIds) {
    super(context, itemLayoutRes, offerIds);
    this.activity = activity;
    this.itemLayoutRes = itemLayoutRes;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // A recycled row is reused; a new one is inflated only when none is passed.
    if (view == null) {
      view = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
    }
    // Each call looks the offer up again and decodes its image from the local path.
    Offer offer = activity.availableAds.getOfferById(getItem(position));
    ((ImageView) view.findViewById(R.id.appIcon))
        .setImageBitmap(BitmapFactory.decodeFile(offer.getImageUrl()));
    ((TextView) view.findViewById(R.id.appTitle)).setText(offer.getTitle());
    ((TextView) view.findViewById(R.id.appDesc)).setText(offer.getDescription());
    return view;
  }
}
