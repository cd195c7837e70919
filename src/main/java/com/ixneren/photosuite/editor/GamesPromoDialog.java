/*
 * Promotion dialog offering to open the editor's tab 1, with analytics on each outcome.
 * ShowClickListener sets confirmed before calling openEditTab, so the dismissal that follows does
 * not count as a rejection. Later, back or an outside tap dismisses with confirmed still false.
 */
package com.ixneren.photosuite.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.photosuite.colors.StringIds;

public class GamesPromoDialog extends DialogFragment {
  boolean confirmed = false;
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    if (!confirmed) {
      // Reached for every dismissal not preceded by Show.
      AnalyticsFactory.getAnalytics().trackEventWithParams("gamesPromoDialog", new String[]{"dialogRejected"});
    }
    
    super.onDismiss(dialog);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setNegativeButton(StringIds.content_packs_lib_later, new LaterClickListener(this));
    builder.setPositiveButton(StringIds.content_packs_lib_show, new ShowClickListener(this));
    builder.setTitle(StringIds.face_changer_games);
    builder.setMessage(StringIds.photosuite_game_promotion_dialog_text);
    final AlertDialog dialog = builder.create();
    
    // Logged each time the dialog is created, including when the fragment recreates it.
    AnalyticsFactory.getAnalytics().trackEventWithParams("gamesPromoDialog", new String[]{"dialogShown"});
    
    return dialog;
  }

  final void openEditTab(){
    ((EditorActivity) getActivity()).openTab(1);
    dismiss();
  }
}
