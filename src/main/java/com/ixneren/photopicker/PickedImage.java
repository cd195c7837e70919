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

  /**
   * The full image's path or URL: the CacheKey key, which getKey above no longer returns.
   */
  String getUrl() {
    return super.getKey();
  }

  /**
   * The MediaStore orientation, in degrees, that the image is shown rotated by; kept in the
   * CacheKey position.
   */
  int getRotation() {
    return getPosition();
  }

  void setRotation(int degrees) {
    setPosition(degrees);
  }
}
