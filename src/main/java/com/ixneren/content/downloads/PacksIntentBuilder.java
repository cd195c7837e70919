/*
 * Builds the Intent that opens DownloadPacksActivity, storing the tag filters and the preselected
 * pack under the keys that the activity's onCreate reads.
 */
package com.ixneren.content.downloads;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.IntentArgs;

public class PacksIntentBuilder {
    private Intent intent;

    public PacksIntentBuilder(final Context context) {
        intent = new Intent(context, DownloadPacksActivity.class);
    }

    public Intent build() {
        // Applies the IntentArgs defaults to the held intent before returning it.
        IntentArgs.withDefaults(intent);
        return intent;
    }

    /**
     * Each with method puts its extra and returns the held Intent itself, not the builder.
     */
    public Intent withExcludedTags(final String[] tags) {
        intent.putExtra(DownloadPacksActivity.ARG_EXCLUDE_TAGS_, tags);
        return intent;
    }
    public Intent withRequiredTags(final String[] tags) {
        intent.putExtra(DownloadPacksActivity.ARG_REQUIRE_TAGS_, tags);
        return intent;
    }

    public Intent withPreselectedPack(final String packId) {
        intent.putExtra(DownloadPacksActivity.ARG_PRESELECT_PACK, packId);
        return intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
