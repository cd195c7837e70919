/*
 * Turns each row of DownloadPacksActivity.packs into a card view, choosing the layout by the row's
 * pack id: the app-of-the-day banner, a native ad card or a pack card. A recycled view is reused
 * only when it is the same kind, which the activity's isAdView and isAppOfTheDayView check. For
 * pack cards the adapter also keeps the activity's static id-to-view maps current and sets the
 * status label from the shared downloading and failed sets, so InstallPackTask and later redraws
 * update the right card.
 */
package com.ixneren.content.downloads;

import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.ixneren.ads.appoftheday.AppOfTheDayController;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.CatalogFiles;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.contentpacks.lib.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

class PackListAdapter extends BaseAdapter {
    final DownloadPacksActivity activity;
    /**
     * Remembers which ad was shown at each row, so scrolling back redraws the same ad instead of
     * taking a new one from the manager.
     */
    private HashMap<Integer, NativeAd> adCache = new HashMap<Integer, NativeAd>();

    PackListAdapter(final DownloadPacksActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.packs.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are not clickable as list items; taps are handled by listeners on the banner card, on
     * each pack card's status label and by the ad's registered view.
     */
    @Override
    public boolean isEnabled(int item) {
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ContentPack pack = activity.packs.get(position);


        if (pack.getId().equals("__aod")) {
            // A recycled banner card already has its image and click listener, so it is used as it
            // is.
            if (DownloadPacksActivity.isAppOfTheDayView(view)) {
                // reuse the existing app-of-the-day card
            } else {
                LayoutInflater li = activity.getLayoutInflater();
                view = li.inflate(R.layout.content_packs_lib_card_download_app_of_the_day, null);
                ((ImageView) view.findViewById(R.id.app_of_the_day_banner)).setImageResource(
                        AppOfTheDayController.getInstance(activity).getBannerResourceId());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppOfTheDayController.getInstance(activity).trackBannerClick();
                        AppOfTheDayController.getInstance(activity).startAppOfTheDayActivity(activity);
                    }
                });
                view.setTag("__aod");
            }
        } else if (pack.getId().equals("__nativeAd")) {
            NativeAd ad;
            if (adCache.containsKey(position)) {
                ad = adCache.get(position);
            } else {
                // adPack rows exist only after loadFbNativeAds has created adsManager and its ads
                // have loaded.
                ad = activity.adsManager.nextNativeAd();
                adCache.put(position, ad);
            }

            // The AdChoices view is added only to a freshly inflated ad card; a recycled ad card
            // keeps the one it already has.
            if (!DownloadPacksActivity.isAdView(view)) {
                LayoutInflater li = activity.getLayoutInflater();
                view = li.inflate(R.layout.content_packs_lib_card_download_ad_unit, null);

                AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
                LinearLayout adChoicesContainer = (LinearLayout) view.findViewById(R.id.adchoices);
                adChoicesContainer.addView(adChoicesView);
            }

            TextView title = (TextView) view.findViewById(R.id.card_description);
            TextView body = (TextView) view.findViewById(R.id.card_status_free);
            ImageView image = (ImageView) view.findViewById(R.id.local_image_view);
            TextView action = (TextView) view.findViewById(R.id.card_status);

            title.setText(ad.getAdTitle());
            body.setText(ad.getAdBody());

            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), image);
            String adCallToAction = ad.getAdCallToAction();
            // The action label is hidden when the ad has no call to action.
            if (adCallToAction != null) {
                action.setVisibility(View.VISIBLE);
                action.setText(adCallToAction.toUpperCase(Locale.getDefault()));
            } else {
                action.setVisibility(View.GONE);
            }
            // Registers the card so that the ad handles taps and impressions on it.
            ad.registerViewForInteraction(view);
        } else {
            final String packId = pack.getId();
            // Ad and banner cards use other layouts, so a pack row never reuses them.
            if (view == null || DownloadPacksActivity.isAdView(view) || DownloadPacksActivity.isAppOfTheDayView(view)) {
                LayoutInflater li = activity.getLayoutInflater();
                view = li.inflate(R.layout.content_packs_lib_card_download_packs, null);
            } else {
                // A reused view drops its link to the pack it showed before, in both maps, so
                // progress for that old pack no longer lands on this card.
                String formerPackId = DownloadPacksActivity.idsByCardView.remove(view);
                if (formerPackId != null) {
                    DownloadPacksActivity.cardViewsById.remove(formerPackId);
                }
            }

            DownloadPacksActivity.cardViewsById.put(packId, view);
            DownloadPacksActivity.idsByCardView.put(view, packId);
            // A recycled view may still show another pack's progress bar, so it is hidden first
            // and shown again only for a pack that is downloading.
            DownloadPacksActivity.hideDownloadProgress(view);

            // Status priority: downloading, then failed (retry), then installed, then download.
            if (DownloadPacksActivity.downloadingIds.contains(packId)) {
                activity.setCardStatus(view, R.string.content_packs_lib_downloading, position);
                DownloadPacksActivity.showDownloadProgress(view);
            } else if (DownloadPacksActivity.failedIds.contains(packId)) {
                activity.setCardStatus(view, R.string.content_packs_lib_retry, position);
            } else if (activity.installedPacks.isInstalled(packId)) {
                activity.setCardStatus(view, R.string.content_packs_lib_installed, position);
            } else {
                activity.setCardStatus(view, R.string.content_packs_lib_download, position);
            }

            TextView description = (TextView) view.findViewById(R.id.card_description);
            description.setText(pack.getDescription(activity));

            // The new badge shows for a pack that is not installed and was unlocked within the
            // last 7 days, that is 7 * 86,400,000 = 604,800,000 ms.
            boolean isNewPack = !activity.installedPacks.isInstalled(packId) && activity.packStats.wasUnlockedWithin(packId, 7 * DateUtils.DAY_IN_MILLIS);
            View newTagView = view.findViewById(R.id.new_tag_image_view);
            newTagView.setVisibility(isNewPack ? View.VISIBLE : View.GONE);

            ImageView imageView = (ImageView) view.findViewById(R.id.local_image_view);
            AssetUri imageUri = pack.getIconUri();
            // Resource icons load by id, and other icons are files of that name inside the catalog
            // directory; a missing or unresolvable icon is only logged.
            if (imageUri != null) {
                if (imageUri.isFromResources()) {
                    try {
                        imageView.setImageResource(imageUri.getResourceId(activity));
                    } catch (Exception e) {
                        Logger2.logError(DownloadPacksActivity.tag, "No icon for [" + imageUri + "]", e);
                        Logger.getSink().logError(e);
                    }
                } else {
                    // image from the catalog directory
                    String catalogDir = CatalogFiles.getCatalogDirPath(activity);
                    imageView.setImageURI(Uri.fromFile(new File(FileUtils.joinPath(catalogDir, imageUri.getName()))));
                }
            } else {
                Logger.getSink().logError(new IOException("missingPackImageUri " + pack.getId()));
            }
        }

        return view;
    }
}
