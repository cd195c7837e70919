/*
 * Feeds a list view with mouth previews taken from the activity's mouths list; each cell is a
 * square ImageView, sized and padded from the activity's fields, showing the MouthType's preview
 * drawable.
 */
package com.ixneren.talkingfriends;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class MouthAdapter extends BaseAdapter {
  final SelectMouthActivity activity;
  MouthAdapter(SelectMouthActivity selectmouthactivity) {
    this.activity = selectmouthactivity;
  }

  @Override
  public int getCount() {
    return this.activity.mouths.size();
  }

  @Override
  public Object getItem(int i) {
    return this.activity.mouths.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0.
    return 0L;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewgroup) {
    ImageView imageview;
    // Only new cells get layout params and padding; a recycled cell keeps those it was built with
    // and just swaps its image.
    if (view == null) {
      imageview = new ImageView(this.activity);
      AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
          this.activity.itemWidth, this.activity.itemWidth);
      imageview.setLayoutParams(layoutparams);
      imageview.setPadding(this.activity.padding, this.activity.padding,
          this.activity.padding, this.activity.padding);
    } else {
      imageview = (ImageView) view;
    }

    imageview.setImageResource(((MouthType) this.activity.mouths.get(position))
        .getPreviewRes());
    return imageview;
  }
}
