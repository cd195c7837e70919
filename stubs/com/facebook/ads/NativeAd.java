// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
// loadAd delivers a placeholder native ad (title "Ad", plain texts, image sizes without URLs)
// through the listener, or onError for an empty placement id.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * Unlike the real SDK, which downloads the image from its URL into the view,
 * downloadAndDisplayImage here only paints a solid colour, and the loaded texts and images are
 * fixed values rather than a served ad.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;
    private View registeredView;
    boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Placeholder.load(this, placementId, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public void destroy() {
        unregisterView();
        loaded = false;
    }

    /** A click on the view counts as a click on the ad. */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        // The real SDK also opens the ad's destination when the view is clicked; this stub only
        // reports onAdClicked, and only if a listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public String getAdTitle() {
        return loaded ? "Ad" : null;
    }

    public String getAdSubtitle() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getAdBody() {
        return loaded ? "An ad would be shown here." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "" : null;
    }

    public String getAdChoicesLinkUrl() {
        // The real SDK gives a loaded ad's AdChoices link; this stub always returns null.
        return null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(null, 50, 50) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(null, 320, 180) : null;
    }

    public Image getAdChoicesIcon() {
        return loaded ? new Image(null, 20, 20) : null;
    }

    /** The placeholder images have no URL: the view gets a solid colour. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(image == null ? Color.TRANSPARENT : Color.rgb(59, 89, 152));
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        Image(String url, int width, int height) {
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

    public enum MediaCacheFlag {
        ICON
    }
}
