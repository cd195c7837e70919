package com.ixneren.photopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoom-in preview of a gallery image: an overlay over the picker that shows the image large,
 * with Cancel and Select. A horizontal swipe moves to the neighbouring image of the active tab.
 */
class SidePanel {
  private final PhotoPickerActivity activity;
  private final View overlay;
  private final ImageView image;
  private PickedImage photo;
  private Bitmap bitmap;
  private int position;

  SidePanel(final PhotoPickerActivity activity) {
    this.activity = activity;
    overlay = activity.findViewById(R.id.zoom_in_screen_overlay);
    image = (ImageView) activity.findViewById(R.id.zoom_in_image);
    activity.findViewById(R.id.zoom_in_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
    activity.findViewById(R.id.zoom_in_select).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
        activity.addImageToSelection(bitmap, photo, image);
      }
    });
    final GestureDetector swipe = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return Math.abs(velocityX) > Math.abs(velocityY) && show(position + (velocityX < 0 ? 1 : -1), null);
      }
    });
    image.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return swipe.onTouchEvent(event);
      }
    });
  }

  boolean isOpen() {
    return overlay.getVisibility() == View.VISIBLE;
  }

  void close() {
    overlay.setVisibility(View.GONE);
  }

  /**
   * Opens the panel on the photo at position in the active tab; its grid tile's bitmap is shown
   * until the full image is decoded.
   */
  void zoomIn(PickedImage photo, GridImageView gridImage, int position) {
    Drawable drawable = gridImage.getDrawable();
    if (show(position, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null)) {
      overlay.setVisibility(View.VISIBLE);
    }
  }

  private boolean show(int newPosition, Bitmap fallback) {
    PickedImage newPhoto = activity.getImageAt(newPosition);
    if (newPhoto == null) {
      return false;
    }
    Bitmap decoded = decode(newPhoto.getUrl());
    if (decoded == null && fallback == null) {
      return false;
    }
    photo = newPhoto;
    position = newPosition;
    bitmap = decoded != null ? decoded : fallback;
    image.setImageBitmap(bitmap);
    image.setRotation(photo.getRotation());
    return true;
  }

  /** Decodes the local image at no more than about twice the panel's size. */
  private Bitmap decode(String path) {
    if (path == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int target = Math.max(overlay.getWidth(), overlay.getHeight());
    options.inSampleSize = 1;
    while (target > 0 && Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target * 2) {
      options.inSampleSize *= 2;
    }
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, options);
  }
}
