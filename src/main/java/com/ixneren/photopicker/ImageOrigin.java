/*
 * Lists where a picked image came from, stored with each PickedImage.
 */
package com.ixneren.photopicker;

public enum ImageOrigin {
  GALLERY,
  FACEBOOK,
  IMAGE_SEARCH,
  INSTAGRAM,
  UNKNOWN,
  IXNEREN;
}
