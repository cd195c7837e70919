package com.ixneren.photopicker;

import com.ixneren.common.android.Keyed;
import com.ixneren.common.android.imagecache.CacheKey;

/**
 * Class representing a picked image
 */
class PickedImage extends CacheKey implements Keyed {
  private ImageOrigin origin;


  /**
   * The image path is used as the key.
   */
  public PickedImage(ImageOrigin origin, String imagePath, long width, String thumbnailPath) {
    // Width and thumbnail go to CacheKey, and imagePath becomes this image's key.
    super(width, thumbnailPath);
    this.origin = origin;
    this.imagePath = imagePath;
  }

  PickedImage(ImageOrigin origin, String url, String thumbnailUrl) {
    // imagePath stays null here, so getKey returns null for images built from URLs.
    super(url, thumbnailUrl);
    this.origin = origin;
  }

  private String imagePath;
  @Override
  public String getKey() {
    return imagePath;
  }

  public ImageOrigin getSource() {
    return origin;
  }
}
