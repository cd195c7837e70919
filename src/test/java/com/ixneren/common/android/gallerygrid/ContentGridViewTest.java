/*
 * Builds a ContentGridView inside a real activity, gives it one row of each row kind and checks
 * what its RecyclerView binds for each position. The main looper is idled after setRows so layout
 * and binding are done before holders are looked up by adapter position. Click listeners set on
 * rows must fire when their bound views are tapped, in tap order, and clearing one after binding
 * must leave a later tap harmless.
 */
package com.ixneren.common.android.gallerygrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ixneren.ads.AdIdRes;
import com.ixneren.common.gallery.res.DrawableRes;
import com.ixneren.common.gallery.res.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentGridViewTest {

  @Test
  public void rowsOfEveryTypeAreBuiltBoundAndClicked() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ContentGridView grid = new ContentGridView(activity);
    activity.setContentView(grid);
    final List<String> clicks = new ArrayList<>();

    TitleRow title = new TitleRow("Extensions", false);
    title.setClickListener(v -> clicks.add("title"));
    MultiItemRow items = new MultiItemRow(3);
    items.setSpacing(4);
    ImageTitleRow pack = new ImageTitleRow(DrawableRes.gallery_missing_thumbnail, "Pack A");
    pack.setClickListener(v -> clicks.add("pack"));
    items.setCell(0, pack);
    // Cell 1 is left unset, and cell 2 has neither a title nor a click listener.
    items.setCell(2, new ImageTitleRow(DrawableRes.gallery_missing_thumbnail, null));
    FrameLayout content = new FrameLayout(activity);
    content.addView(new TextView(activity));
    PromotedAppItem app = new PromotedAppItem(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "App", "An app");
    app.setClickListener(v -> clicks.add("app"));
    ClickableRow removeAds = new ClickableRow();
    removeAds.setClickListener(v -> clicks.add("removeAds"));
    PromotedAppsSection rate = new PromotedAppsSection() { };
    NativeAd ad = new NativeAd(activity, "placement");
    ad.loadAd();
    NativeAdRow adRow = new NativeAdRow();
    adRow.setNativeAd(ad);
    grid.setRows(Arrays.asList(title, items, new SpacerRow(40), new ViewRow(content), app, removeAds, rate, adRow));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(8, grid.getChildCount());
    HeaderViewHolder header = (HeaderViewHolder) holder(grid, 0);
    assertEquals("Extensions", header.getTitleView().getText().toString());
    // With false as its second argument the title row hides its more view.
    assertEquals(View.GONE, header.getMoreView().getVisibility());

    ViewGroup row = holder(grid, 1).getContainer();
    assertEquals(3, row.getChildCount());
    // Cells are square, with a width computed from the grid width, 3 columns and spacing 4.
    int cellWidth = row.getChildAt(0).getLayoutParams().width;
    assertEquals(MultiItemRow.computeCellWidth(activity, grid.getWidth(), 3, 4), cellWidth);
    assertEquals(cellWidth, row.getChildAt(0).getLayoutParams().height);
    assertEquals("Pack A", ((TextView) row.getChildAt(0).findViewById(IdRes.title)).getText().toString());
    // A null title hides the title view while the image is still set, and without a listener the
    // cell is not clickable.
    assertEquals(View.GONE, row.getChildAt(2).findViewById(IdRes.title).getVisibility());
    assertTrue(((ImageView) row.getChildAt(2).findViewById(IdRes.image)).getDrawable() != null);
    assertFalse(row.getChildAt(2).isClickable());

    // The spacer's 40 is applied as the container's minimum height.
    assertEquals(40, holder(grid, 2).getContainer().getMinimumHeight());
    assertEquals(content, holder(grid, 3).getContainer().getChildAt(0));
    assertEquals("An app", ((PromotedAppViewHolder) holder(grid, 4)).getDescriptionView().getText().toString());
    // The anonymous PromotedAppsSection is bound by a RateViewHolder.
    assertTrue(holder(grid, 6) instanceof RateViewHolder);
    ViewGroup adHolder = holder(grid, 7).getContainer();
    // After loadAd the top part is visible and the ad container holds one view.
    assertEquals(View.VISIBLE, adHolder.findViewById(AdIdRes.native_ad_top).getVisibility());
    assertEquals(1, ((ViewGroup) adHolder.findViewById(AdIdRes.native_ad_container)).getChildCount());

    // Only rows with listeners are tapped, and the recorded clicks must match that order.
    header.getContainer().performClick();
    row.getChildAt(0).performClick();
    holder(grid, 4).getContainer().performClick();
    holder(grid, 5).getContainer().performClick();
    assertEquals(Arrays.asList("title", "pack", "app", "removeAds"), clicks);
  }

  @Test
  public void aTapAfterTheTitleListenerIsClearedIsIgnored() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ContentGridView grid = new ContentGridView(activity);
    activity.setContentView(grid);
    TitleRow title = new TitleRow("Extensions", false);
    title.setClickListener(v -> { });
    grid.setRows(Arrays.asList(title));
    shadowOf(Looper.getMainLooper()).idle();

    // The listener is cleared after binding; the test passes as long as the tap below does not
    // throw.
    title.setClickListener(null);
    holder(grid, 0).getContainer().performClick();
  }

  /**
   * Returns null for a position not yet laid out, hence the idle before each lookup.
   */
  private static RowViewHolder holder(RecyclerView grid, int position) {
    return (RowViewHolder) grid.findViewHolderForAdapterPosition(position);
  }
}
