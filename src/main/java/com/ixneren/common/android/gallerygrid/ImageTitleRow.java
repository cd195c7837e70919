/*
 * Image cell that also shows a title; both constructors use the same layout, which must hold a
 * title text view besides the image.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.widget.TextView;

import com.ixneren.common.android.imagecache.ImageLoader;
import com.ixneren.common.gallery.res.IdRes;
import com.ixneren.common.gallery.res.LayoutRes;

/**
 * A cell binder that displays an image and a title
 */
public class ImageTitleRow extends ImageRow {
  private String title;

  public ImageTitleRow(ImageLoader loader, String filePath, String title){
    super(LayoutRes.gallery_row_items_extension, loader, filePath);
    this.title = title;
  }

  public ImageTitleRow(int placeholderResId, String title){
    super(LayoutRes.gallery_row_items_extension, placeholderResId);
    this.title = title;
  }

  @Override
  protected void bindView(View holderView) {
    super.bindView(holderView);

    TextView txtTitle = holderView.findViewById(IdRes.title);
    // A null title hides the text view, while an empty string keeps it shown with no text.
    if (title == null){
      txtTitle.setVisibility(View.GONE);
    } else {
      txtTitle.setText(title);
      txtTitle.setVisibility(View.VISIBLE);
    }
  }

}
