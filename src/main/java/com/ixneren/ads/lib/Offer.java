package com.ixneren.ads.lib;

/**
 * One promoted app, as read from the config file by Gson. The id is the app's package name; a
 * leading "." stands for "com.ixneren". The image URLs are replaced by local paths once the images
 * are downloaded.
 */
public class Offer {
  private String id;
  private String title;
  private String description;
  private String imageUrl;
  private String fullScreenUrl;
  private String clickUrl;
  private int minAndroidVersion;
  private String[] anchorApps;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getFullScreenUrl() {
    return fullScreenUrl;
  }

  public void setFullScreenUrl(String fullScreenUrl) {
    this.fullScreenUrl = fullScreenUrl;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public int getMinAndroidVersion() {
    return minAndroidVersion;
  }

  public String[] getAnchorApps() {
    return anchorApps;
  }
}
