/*
 * Robolectric test of PostShareWallActivity. After a fresh suite start and a native ad source are
 * in place, it launches the wall with extras carrying two onward intents, their request codes and
 * a message string id. It then checks the row count and the title text. It also checks that
 * tapping the remove-ads row starts that intent for a result with code 4, and that pausing
 * finishes the activity.
 */
package com.ixneren.photosuite.ads;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.nativeads.NativeAdSource;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.SuiteScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostShareWallActivityTest {
  @Test
  public void wallShowsItsRowsAndOpensRemoveAds() throws Exception {
    // A fresh start of the suite, whose shipped catalog's built-in pack the wall offers.
    SuiteScreensTest.startSuiteAgain(RuntimeEnvironment.getApplication());
    // The source is set statically before the activity is built, so it is already in place when
    // the wall sets itself up.
    PostShareWallActivity.setNativeAdSource(new NativeAdSource(RuntimeEnvironment.getApplication(), "post_share_wall"));
    shadowOf(Looper.getMainLooper()).idle();
    // The "korai" intent and "koraid" number come back below as the started action and request
    // code, and "kmri" becomes the title text.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostShareWallActivity.class)
        .putExtra("koei", new Intent("extensions")).putExtra("koeid", 3)
        .putExtra("korai", new Intent("removeAds")).putExtra("koraid", 4)
        .putExtra("kmri", StringIds.thank_you);
    ActivityController<PostShareWallActivity> controller = Robolectric.buildActivity(PostShareWallActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    PostShareWallActivity wall = controller.get();

    // Go back, "recommended" header, the native ad, remove ads, the packs header and row, spacer.
    RecyclerView grid = (RecyclerView) ((ViewGroup) wall.findViewById(ViewIds.main_content_container)).getChildAt(0);
    assertEquals(7, grid.getAdapter().getItemCount());
    assertEquals("Thank you for sharing!", ((TextView) wall.findViewById(ViewIds.title_message)).getText().toString());

    // Position 3 is the remove-ads row in the order listed above. findViewHolderForAdapterPosition
    // returns null for a row that is not laid out, so the row must fit the 640dp screen.
    grid.findViewHolderForAdapterPosition(3).itemView.performClick();
    ShadowActivity.IntentForResult removeAds = shadowOf(wall).getNextStartedActivityForResult();
    assertEquals("removeAds", removeAds.intent.getAction());
    assertEquals(4, removeAds.requestCode);

    // The wall closes as soon as it leaves the foreground.
    controller.pause();
    assertTrue(wall.isFinishing());
  }
}
