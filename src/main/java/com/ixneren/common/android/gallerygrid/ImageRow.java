/*
 * Cell binder that fills an image view in a grid cell from the first usable source, then applies
 * rotation and an optional overlay. A cell built from a file path loads the image through the
 * ImageLoader, while one built from a placeholder resource sets that drawable directly.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.common.android.imagecache.ImageLoader;
import com.ixneren.common.gallery.res.DrawableRes;
import com.ixneren.common.gallery.res.IdRes;

import java.io.File;
import java.net.URL;

/**
 * A cell binder that displays an image
 */
public class ImageRow extends CellBinder {

  private ImageLoader loader;
  private long photoId;
  private URL url;
  private int placeholderResId;
  private Bitmap bitmap;
  private int rotation;
  private int overlayResId;
  private File file;

  protected ImageRow(int layoutResId, ImageLoader loader, String filePath){
    super(layoutResId);
    this.loader = loader;

    // new File throws a NullPointerException for a null path, so this constructor needs a path.
    file = new File(filePath);
  }

  protected ImageRow(int layoutResId, int placeholderResId){
    super(layoutResId);
    this.placeholderResId = placeholderResId;
  }

  @Override
  protected void bindView(View holderView) {
    super.bindView(holderView);

    ImageView image = holderView.findViewById(IdRes.image);
    // Sources are tried in a fixed order: an existing file, a media id, a placeholder resource, a
    // bitmap, a URL, and finally the missing thumbnail drawable; a file path that no longer exists
    // falls through to the later sources.
    if (file != null && file.exists()){

      loader.clearCache();
      loader.loadLocal(file.getAbsolutePath(), image);
    } else if (photoId != 0){
      loader.loadMediaId(photoId, image);
    } else if (placeholderResId != 0){
      image.setImageResource(placeholderResId);
    } else if (bitmap != null){
      image.setImageBitmap(bitmap);
    } else if (url != null){
      loader.loadImage(url.toExternalForm(), image);
    } else {
      image.setImageResource(DrawableRes.gallery_missing_thumbnail);
    }
    // Rotation is set on every bind, so the image view keeps no rotation from an earlier bind.
    image.setRotation(rotation);

    ImageView overlay = holderView.findViewById(IdRes.overlay);
    // The overlay view is optional in the layout; when it is present, a zero resource id hides it
    // and any other id shows it.
    if (overlay != null){
      if (overlayResId == 0){
        overlay.setVisibility(View.GONE);
      }
      else {
        overlay.setVisibility(View.VISIBLE);
        overlay.setImageResource(overlayResId);
      }
    }
  }

}
