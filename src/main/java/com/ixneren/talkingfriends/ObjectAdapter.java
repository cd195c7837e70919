/*
 * Feeds a list view with the activity's objects list; each cell is a square AnimatedObjectView,
 * sized and padded from the activity's fields, that is handed the Animation2 at its position.
 */
package com.ixneren.talkingfriends;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

class ObjectAdapter extends BaseAdapter {
  final SelectObjectActivity activity;
  ObjectAdapter(SelectObjectActivity selectobjectactivity) {
    this.activity = selectobjectactivity;
  }

  @Override
  public int getCount() {
    return this.activity.objects.size();
  }

  @Override
  public Object getItem(int i) {
    return this.activity.objects.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0.
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AnimatedObjectView view;
    // Size and padding are set once when a cell is created; recycled cells keep them and only get
    // a new animated object.
    if (convertView == null) {
      view = new AnimatedObjectView(this.activity);
      AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(
          this.activity.itemWidth, this.activity.itemWidth);
      view.setLayoutParams(layoutparams);
      view.setPadding(this.activity.padding, this.activity.padding,
          this.activity.padding, this.activity.padding);
    } else {
      view = (AnimatedObjectView) convertView;
    }
    view.setAnimatedObject((Animation2) this.activity.objects.get(position));
    return view;
  }
}
