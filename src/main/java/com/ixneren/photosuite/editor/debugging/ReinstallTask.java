/*
 * Reinstalls one content pack on a background thread through the registry's pack installer. It
 * logs each progress value it receives, then toasts success or failure on the main thread once the
 * install returns.
 */
package com.ixneren.photosuite.editor.debugging;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixneren.common.ProgressCallback;
import com.ixneren.common.android.Logger2;
import com.ixneren.content.packs.ContentRegistry;

class ReinstallTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String packId;

	public ReinstallTask(Context context, String packId) {
		this.context = context;
		this.packId = packId;
	}
	
	@Override
	protected Boolean doInBackground(Void... args) {
		// The install result is a primitive boolean, so result is never null when showResult
		// unboxes it.
		boolean r = ContentRegistry.getInstance().getPackInstaller().install(context, packId, new ProgressCallback<Integer>() {

			@Override
			public void onProgress(Integer progress) {
				Logger2.logError("Downloaded " + progress);
			}
		});
		
		return r;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// onPostExecute runs on the main thread, which is where the toast must be shown.
		showResult(result);
	}
	
	protected void showResult(Boolean result) {
		if (result) {
			Toast.makeText(context, "Reinstalled " + packId, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "Uninstalled, but failed reinstalling " + packId, Toast.LENGTH_LONG).show();
		}
	}
}
