/*
 * Builds the list of packs to show. It reads the catalog in the background, keeps unlocked packs
 * that pass the intent's tag filters, and hands the result to the activity on the UI thread. Packs
 * that are not installed come first, sorted by the comparator, then installed packs in catalog
 * order, with the app-of-the-day placeholder at the top when it is loaded. After publishing the
 * list it may start the native ad load, which needs the final pack count.
 */
package com.ixneren.content.downloads;

import android.os.AsyncTask;

import com.ixneren.ads.AdType;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.FlagKey;
import com.ixneren.ads.RemoteFlags;
import com.ixneren.ads.appoftheday.AppOfTheDayController;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LoadPacksTask extends AsyncTask<Void, Void, List<ContentPack>> {
    final DownloadPacksActivity activity;


    public LoadPacksTask(DownloadPacksActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Cleared on the UI thread before the background load starts; onPacksLoaded refills it in
        // one step.
        activity.packs.clear();
    }

    protected List<ContentPack> loadPacks(Void... voids) {
        Catalog catalog = CatalogManager.getInstance(activity).getCatalog();
        List<ContentPack> packs = new LinkedList<ContentPack>();

        List<ContentPack> sortedPacks = catalog.getAllContentPacks();
        // - non installed packs - newly unlocked, recently unlocked, not new ones
        for (ContentPack pack : sortedPacks) {
            if (isExcluded(pack)) {
                continue;
            }

            String packId = pack.getId();
            if (activity.packStats.isUnlocked(packId) && !activity.installedPacks.isInstalled(packId)) {
                packs.add(pack);
            }
        }
        // The preselected pack sorts first, and the rest go by unlock time, newest first: unlock
        // times 200 and 100 put the 200 pack first. Collections.sort is stable, so packs with
        // equal times keep their catalog order.
        Collections.sort(packs, new Comparator<ContentPack>() {
            @Override
            public int compare(ContentPack pack1, ContentPack pack2) {
                int order = 0;
                if (activity.preselectedPackId != null) {
                    if (pack1.getId().equals(activity.preselectedPackId)) {
                        order = -1;
                    } else if (pack2.getId().equals(activity.preselectedPackId)) {
                        order = 1;
                    }
                }
                if (order == 0) {
                    long timestamp1 = activity.packStats.getUnlockTime(pack1.getId());
                    long timestamp2 = activity.packStats.getUnlockTime(pack2.getId());
                    if (timestamp1 < timestamp2) {
                        order = 1;
                    } else if (timestamp1 > timestamp2) {
                        order = -1;
                    }
                }
                return order;
            }
        });

        // - then installed packs
        for (ContentPack pack : sortedPacks) {
            if (isExcluded(pack)) {
                continue;
            }

            final String packId = pack.getId();
            if (activity.packStats.isUnlocked(packId) && activity.installedPacks.isInstalled(packId)) {
                packs.add(pack);
            }
        }

        // Added after sorting so the banner always sits at row 0; appOfTheDayShown later moves the
        // first ad from row 2 to row 5.
        if (AppOfTheDayController.getInstance(activity).isLoaded()) {
            packs.add(0, DownloadPacksActivity.appOfTheDayPack);
            activity.appOfTheDayShown = true;
        }

        return packs;
    }

    /**
     * Leaves out hidden packs, pre-installed packs and auto-installed packs that are already
     * installed. It also leaves out packs that share any tag with excludedTags, or that share none
     * with requiredTags when that is set. For example, requiredTags {"a"} keeps a pack tagged
     * {"a","b"} unless excludedTags contains "b".
     */
    private boolean isExcluded(ContentPack pack) {
        return pack.isHidden() ||
                (pack.isInstallAutomatically() && activity.installedPacks.isInstalled(pack.getId())) ||
                pack.isPreInstalled() ||
                (activity.excludedTags != null && !Collections.disjoint(Arrays.asList(activity.excludedTags), pack.getTags())) ||
                (activity.requiredTags != null && Collections.disjoint(Arrays.asList(activity.requiredTags), pack.getTags()));
    }

    @Override
    protected List<ContentPack> doInBackground(Void... voids) {
        return loadPacks(voids);
    }

    @Override
    protected void onPostExecute(final List<ContentPack> packs) {
        onPacksLoaded(packs);
    }

    protected void onPacksLoaded(final List<ContentPack> packs) {
        activity.packs.addAll(packs);
        activity.adapter.notifyDataSetChanged();
        activity.hideProgress();
        // Clearing loadTask marks the load as finished.
        activity.loadTask = null;

        // Native ads load only when both the local ads config and the remote flag allow them; the
        // flag's string value is the placement id.
        if (AdsConfig.isEnabled(AdType.NATIVE) && RemoteFlags.isEnabled(FlagKey.FB_EXTENSIONS_LIST)) {
            String fbPlacementId = RemoteFlags.getString(FlagKey.FB_EXTENSIONS_LIST);
            activity.loadFbNativeAds(fbPlacementId);
        }
        // The banner impression is tracked once the list that contains it has been shown.
        if (activity.appOfTheDayShown) {
            AppOfTheDayController.getInstance(activity).trackBannerShow();
        }
    }
}
