/*
 * Shows a dialog announcing an unlocked pack, with a later button and a show button, and reports
 * shown, confirmed and rejected events to analytics. Tags passed in the arguments under "et" and
 * "it" are applied to the intent for the packs screen, which the show button starts.
 */
package com.ixneren.content.downloads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.contentpacks.lib.R;

public class UnlockPackDialog extends DialogFragment {
	
	private String[] excludeTags;
	private String[] includeTags;

	/**
	 * Set by the show button before it dismisses, so onDismiss reports a rejection only for the
	 * later button or any other dismissal.
	 */
	boolean dialogConfirmed = false;

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		excludeTags = bundle.getStringArray("et");
		includeTags = bundle.getStringArray("it");
	}
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (!dialogConfirmed) {
			AnalyticsFactory.getAnalytics().trackEventWithParams("unlockedPackDialog", "dialogRejected");
		}
		super.onDismiss(dialogInterface);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setNegativeButton(R.string.content_packs_lib_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
		
        alertDialogBuilder.setPositiveButton(R.string.content_packs_lib_show, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirmed = true;
				AnalyticsFactory.getAnalytics().trackEventWithParams("unlockedPackDialog", "dialogConfirmed");
				openPack();
			}
		});
        
        alertDialogBuilder.setTitle(R.string.content_packs_lib_unlocked_pack_title);
        alertDialogBuilder.setMessage(R.string.content_packs_lib_unlocked_pack_message);
        
        AlertDialog dialog = alertDialogBuilder.create();
        
        // Reported each time onCreateDialog builds the dialog.
        AnalyticsFactory.getAnalytics().trackEventWithParams("unlockedPackDialog", "dialogShown");
        return dialog;
	}
	
	/**
	 * Each tag filter is added only when its array was present in the arguments. The dialog is
	 * dismissed after startActivity is called.
	 */
	final void openPack() {
		PacksIntentBuilder builder = new PacksIntentBuilder(getActivity());
		if (excludeTags!=null) {
			builder.withExcludedTags(excludeTags);
		}
		if (includeTags!=null) {
			builder.withRequiredTags(includeTags);
		}
		

		startActivity(builder.getIntent());
		dismiss();
	}
}
