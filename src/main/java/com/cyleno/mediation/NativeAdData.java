/*
 * Immutable holder of a loaded native ad's texts and images, built by a provider and read by the
 * app through getters. The nested Image pairs an image URL with a width and a height.
 */
package com.cyleno.mediation;

/**
 * The fields of a loaded native ad, for the app to show in its own views.
 */
public class NativeAdData {

  private final String title;
  private final String subtitle;
  private final String body;
  private final String callToAction;
  private final Image icon;
  private final Image image;
  private final String socialContext;
  /**
   * adChoicesIcon and adChoicesUrl together describe the ad's AdChoices badge.
   */
  private final Image adChoicesIcon;
  private final String adChoicesUrl;

  /**
   * Stores the arguments with no checks, so any of them may be null and each getter returns it
   * exactly as given.
   */
  public NativeAdData(String title, String subtitle, String body, String callToAction, Image icon, Image image,
      String socialContext, Image adChoicesIcon, String adChoicesUrl) {
    this.title = title;
    this.subtitle = subtitle;
    this.body = body;
    this.callToAction = callToAction;
    this.icon = icon;
    this.image = image;
    this.socialContext = socialContext;
    this.adChoicesIcon = adChoicesIcon;
    this.adChoicesUrl = adChoicesUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getBody() {
    return body;
  }

  public String getCallToAction() {
    return callToAction;
  }

  public Image getIcon() {
    return icon;
  }

  /** @return the cover image */
  public Image getImage() {
    return image;
  }

  public String getSocialContext() {
    return socialContext;
  }

  public Image getAdChoicesIcon() {
    return adChoicesIcon;
  }

  public String getAdChoicesUrl() {
    return adChoicesUrl;
  }

  /**
   * Static, so an Image can be made without a NativeAdData, for example before the ad object is
   * built.
   */
  public static class Image {
    private final String url;
    private final int width;
    /**
     * Width and height are stored with no range check, so 0 or negative values pass through to the
     * app unchanged.
     */
    private final int height;

    public Image(String url, int width, int height) {
      this.url = url;
      this.width = width;
      this.height = height;
    }

    public String getUrl() {
      return url;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }
}
