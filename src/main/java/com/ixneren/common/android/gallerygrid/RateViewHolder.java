/*
 * Holder for the rating prompt that fills in its text and attaches click handlers to three rating
 * areas once, at creation. Each tap reports a Rating to whichever RatingListener is set at that
 * moment, so setListener may be called after creation or changed later.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.common.gallery.res.IdRes;
import com.ixneren.common.gallery.res.StringRes;

public class RateViewHolder extends RowViewHolder {

  RatingListener listener;

  public RateViewHolder(ViewGroup viewGroup) {
    super(viewGroup);
    String replaceText = viewGroup.getResources().getString(StringRes.app_name);
    // The app name is substituted into the prompt string's format placeholder.
    String readableText = viewGroup.getResources().getString(StringRes.please_rate_app, replaceText);
    ((TextView)viewGroup.findViewById(IdRes.text_how_happy_with_app)).setText(readableText);

    viewGroup.findViewById(IdRes.layout_rate_bad).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps made while no listener is set are ignored.
        if (listener != null){
          listener.onRate(Rating.BAD);
        }
      }
    });
    viewGroup.findViewById(IdRes.layout_rate_neutral).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null){
          listener.onRate(Rating.NEUTRAL);
        }
      }
    });
    viewGroup.findViewById(IdRes.layout_rate_good).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null){
          listener.onRate(Rating.GOOD);
        }
      }
    });
  }

  public void setListener(RatingListener listener) {
    this.listener = listener;
  }
}
