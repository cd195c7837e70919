/*
 * Installs one pack in the background and mirrors its progress on whatever card currently shows
 * that pack id. The card is looked up again in DownloadPacksActivity.cardViewsById at each step,
 * because the adapter may recycle or replace it. When the install finishes, the task clears the
 * downloading mark, records a failure in failedIds and asks the adapter to redraw, so the card
 * shows its final status.
 */
package com.ixneren.content.downloads;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixneren.common.ProgressCallback;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.contentpacks.lib.R;

class InstallPackTask extends AsyncTask<String, Integer, Boolean> {
	final DownloadPacksActivity activity;
	private String packId;

	/**
	 * packId is stored here so that onPreExecute, which runs before doInBackground receives its
	 * argument, can find the card.
	 */
	public InstallPackTask(final DownloadPacksActivity activity, final String packId) {
		this.activity = activity;
		this.packId = packId;
	}

	@Override
	protected void onPreExecute() {
		View cardView = DownloadPacksActivity.cardViewsById.get(packId);
		if (cardView != null) {
			ProgressBar progressBar = (ProgressBar) cardView.findViewById(R.id.downloading_progress_bar);
			progressBar.setIndeterminate(true);
		}
	}
	
	@Override protected Boolean doInBackground(String... packIds) {
        packId = packIds[0];
        // Progress that the installer reports through this callback is forwarded to
        // onProgressUpdate on the UI thread.
        ProgressCallback<Integer> callback = new ProgressCallback<Integer>() {
            @Override
            public void onProgress(Integer progress) {
                publishProgress(new Integer[] {progress});
            }
        };
        boolean ok = activity.installedPacks.install(activity, packId, callback);
        if (ok) {
            AnalyticsFactory.getAnalytics().trackEventWithParams("extensionInstalled", new String[] {packId});
        }
        return ok;
    }
    
	@Override protected void onProgressUpdate(Integer... progress) {
		View cardView = DownloadPacksActivity.cardViewsById.get(packId);
		if (cardView != null) {
			// A null or 0 progress keeps the bar indeterminate; a value of 40, for example,
			// switches it to a determinate bar at 40.
			int p = progress[0] == null ? 0 : progress[0];
			ProgressBar progressBar = (ProgressBar) cardView.findViewById(R.id.downloading_progress_bar);
			progressBar.setIndeterminate(p == 0);
			progressBar.setProgress(p);
		}
	}
	
	@Override protected void onPostExecute(Boolean ok) {
		// Removed first so that the redraw below no longer treats the pack as downloading.
		DownloadPacksActivity.downloadingIds.remove(packId);
		
        View cardView = DownloadPacksActivity.cardViewsById.get(packId);
        if (cardView != null) {
        	DownloadPacksActivity.hideDownloadProgress(cardView);
        }

        if (ok) {
            activity.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, R.string.content_packs_lib_error_downloading_pack, Toast.LENGTH_SHORT).show();
            DownloadPacksActivity.failedIds.add(packId);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
