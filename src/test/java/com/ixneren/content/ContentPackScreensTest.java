/*
 * Shows UnlockPackDialog in a bare AppCompat host, taps its positive button and checks that the
 * host starts DownloadPacksActivity, passing on the dialog's "et" string array as its exclude-tags
 * extra.
 */
package com.ixneren.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.ixneren.content.downloads.DownloadPacksActivity;
import com.ixneren.content.downloads.UnlockPackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "pack unlocked" dialog; the "get more packs" screen is tried from the suite's start (SuiteScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class ContentPackScreensTest {
  @Test
  public void unlockedPackDialogShowOpensThePackList() {
    AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
    UnlockPackDialog dialog = new UnlockPackDialog();
    Bundle args = new Bundle();
    // The array under "et" is what the started intent must carry back as ARG_EXCLUDE_TAGS_.
    args.putStringArray("et", new String[] {"music"});
    dialog.setArguments(args);
    dialog.show(host.getSupportFragmentManager(), "unlocked");
    // Idling the main looper runs the pending fragment transaction, so getDialog() has a shown
    // AlertDialog whose button can be looked up.
    shadowOf(Looper.getMainLooper()).idle();

    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog starts the next screen through its host, so the host's shadow records the intent.
    Intent next = shadowOf(host).getNextStartedActivity();
    assertEquals(DownloadPacksActivity.class.getName(), next.getComponent().getClassName());
    assertArrayEquals(new String[] {"music"}, next.getStringArrayExtra(DownloadPacksActivity.ARG_EXCLUDE_TAGS_));
    // The click leaves the dialog's arguments attached.
    assertTrue(dialog.getArguments() != null);
  }
}
