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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.content.downloads.DownloadPacksActivity;
import com.ixneren.content.downloads.PacksIntentBuilder;
import com.ixneren.content.downloads.UnlockPackDialog;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackPreferences;
import com.ixneren.contentpacks.lib.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "get more packs" screen and the "pack unlocked" dialog. */
@RunWith(RobolectricTestRunner.class)
public class ContentPackScreensTest {
  private final ContentPacksTest catalog = new ContentPacksTest();

  @Before
  public void unlockBuiltInPacks() throws Exception {
    catalog.writeCatalog();
    ContentRegistry.initialize(catalog.app, "http://127.0.0.1:1/");
  }

  @Test
  public void packListShowsUnlockedPacksNewestFirst() throws Exception {
    Intent intent = new PacksIntentBuilder(catalog.app).build();
    DownloadPacksActivity activity =
        Robolectric.buildActivity(DownloadPacksActivity.class, intent).setup().get();
    ListView list = (ListView) activity.findViewById(R.id.cards_container);
    long deadline = System.currentTimeMillis() + 10000;
    while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    assertEquals(2, list.getAdapter().getCount());
    View card = list.getAdapter().getView(0, null, list);
    assertEquals("Dated", ((TextView) card.findViewById(R.id.card_description)).getText().toString());
    assertEquals("DOWNLOAD", ((TextView) card.findViewById(R.id.card_status)).getText().toString());
    assertEquals(View.VISIBLE, card.findViewById(R.id.new_tag_image_view).getVisibility());
    View builtIn = list.getAdapter().getView(1, null, list);
    assertEquals("Built in", ((TextView) builtIn.findViewById(R.id.card_description)).getText().toString());

    CheckBox notify = (CheckBox) activity.findViewById(R.id.enable_notifications);
    assertEquals(View.VISIBLE, notify.getVisibility());
    notify.setChecked(false);
    assertEquals(false, PackPreferences.getInstance(catalog.app).isShowNotifications());
  }

  @Test
  public void unlockedPackDialogShowOpensThePackList() {
    AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
    UnlockPackDialog dialog = new UnlockPackDialog();
    Bundle args = new Bundle();
    args.putStringArray("et", new String[] {"music"});
    dialog.setArguments(args);
    dialog.show(host.getSupportFragmentManager(), "unlocked");
    shadowOf(Looper.getMainLooper()).idle();

    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent next = shadowOf(host).getNextStartedActivity();
    assertEquals(DownloadPacksActivity.class.getName(), next.getComponent().getClassName());
    assertArrayEquals(new String[] {"music"}, next.getStringArrayExtra(DownloadPacksActivity.ARG_REQUIRE_TAGS_));
    assertTrue(dialog.getArguments() != null);
  }
}
