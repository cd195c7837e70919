/*
 * Shows a wall of rows after a share, built in a ContentGridView once the grid has a measured
 * size. buildRows stacks rows in order: a go-back row, a "recommended" header with a native ad, a
 * remove-ads row, up to one row of unlocked but uninstalled extension packs, one random offer, and
 * a bottom spacer. Most rows are built once and kept in fields, so a later build reuses them; the
 * offer row is made anew each time. The extension and remove-ads clicks start intents passed in by
 * the launching screen as extras. The native ad comes from a static source set beforehand.
 */
package com.ixneren.photosuite.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.ixneren.ads.lib.AdsManager;
import com.ixneren.ads.lib.Offer;
import com.ixneren.ads.lib.IxnerenAds;
import com.ixneren.nativeads.NativeAdSource;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.gallerygrid.ClickableRow;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.common.android.gallerygrid.ImageTitleRow;
import com.ixneren.common.android.gallerygrid.MultiItemRow;
import com.ixneren.common.android.gallerygrid.NativeAdRow;
import com.ixneren.common.android.gallerygrid.PromotedAppItem;
import com.ixneren.common.android.gallerygrid.RowItem;
import com.ixneren.common.android.gallerygrid.SpacerRow;
import com.ixneren.common.android.gallerygrid.TitleRow;
import com.ixneren.common.android.gallerygrid.ViewRow;
import com.ixneren.common.android.imagecache.ImageLoader;
import com.ixneren.content.catalog.Catalog;
import com.ixneren.content.catalog.CatalogFiles;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPackUnlocker;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackInstaller;
import com.ixneren.photosuite.colors.DimenResIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PostShareWallActivity extends AppCompatActivity {
  private final static String TAG = PostShareWallActivity.class.getSimpleName();

  private int mediumSpacing;
  private FrameLayout contentContainer;
  ContentGridView gridView;
  /**
   * The request codes and intents come from the launching intent extras "koei"/"koeid" and
   * "korai"/"koraid"; a missing code defaults to 0.
   */
  int extensionsRequestCode;
  Intent extensionsIntent;
  Intent removeAdsIntent;
  int removeAdsRequestCode;
  private Toolbar toolbar;

  private ViewRow goBackRow;
  private ClickableRow removeAdsRow;
  private TitleRow extensionsHeaderRow;
  private NativeAdRow nativeAdRow;
  private TitleRow recommendedHeaderRow;
  private MultiItemRow extensionsRow;
  private ImageLoader imageLoader;
  private SpacerRow spacerRow;
  private int itemSize;
  private int smallSpacing;
  private int largeSpacing;
  private int titleResId;
  /**
   * Static, so a source set before the launch serves every later instance of this screen.
   */
  private static NativeAdSource nativeAdSource;

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  @Override
  protected void onPause() {
    // Because the activity finishes when paused, opening an offer, the extensions screen or the
    // remove-ads screen also closes the wall.
    super.onPause();
    // Finish the activity as soon as it leaves the foreground
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(Layout.photosuite_post_share_wall_activity);

    toolbar = (Toolbar) findViewById(ViewIds.toolbar);
    setSupportActionBar(toolbar);
    // show back button on toolbar
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // The target column width in pixels that computeColumnCount divides the grid width by.
    itemSize = (int) getResources().getDimension(DimenResIds.photosuite_post_share_wall_item_size);
    smallSpacing = (int) DensityUtils.dpToPx(this, 2);
    largeSpacing = (int) DensityUtils.dpToPx(this, 24);
    mediumSpacing = (int) DensityUtils.dpToPx(this, 16);
    contentContainer = (FrameLayout) findViewById(ViewIds.main_content_container);

    imageLoader = new ImageLoader(this, "postsharewall", 1);

    // prepare intents for extensions and remove ads buttons
    extensionsIntent = getIntent().getParcelableExtra("koei");
    extensionsRequestCode = getIntent().getIntExtra("koeid", 0);
    removeAdsIntent = getIntent().getParcelableExtra("korai");
    removeAdsRequestCode = getIntent().getIntExtra("koraid", 0);
    // A value of 0 means no title; addGoBackRow then hides the message view.
    titleResId = getIntent().getIntExtra("kmri", 0);
    populateGrid();
  }

  private void populateGrid() {
    // A fresh grid replaces any earlier one, so populateGrid can run again without stacking grids.
    contentContainer.removeAllViews();
    gridView = (ContentGridView) getLayoutInflater().inflate(Layout.gallery_contentgrid, null);
    contentContainer.addView(gridView);

    // The grid has no width until it is laid out, so building waits for the first layout pass; the
    // listener then removes itself, so buildRows runs once per populateGrid call.
    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      @SuppressWarnings("deprecation")
      public void onGlobalLayout() {
        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        buildRows();
      }
    });
  }

  void buildRows() {
    // With a zero size, the method returns without rows, and since the listener has already been
    // removed, nothing calls it again for this grid.
    if (gridView.getWidth() == 0 || gridView.getHeight() == 0) {
      return;
    }

    List<RowItem> rows = new ArrayList<>();

    // Rows appear on screen in the order they are added here.
    addGoBackRow(rows);
    addRecommendedRow(rows);
    addRemoveAdsRow(rows);
    addExtensionRows(rows);
    addOfferRow(rows);

    // A 128dp spacer built once and always placed last.
    if (spacerRow == null) {
      int spacerHeight = (int) DensityUtils.dpToPx(this, 128);
      spacerRow = new SpacerRow(spacerHeight);
    }
    rows.add(spacerRow);

    gridView.setRows(rows);
  }

  private void addOfferRow(List<RowItem> rows) {
    // A null or empty offer list leaves out the offer row.
    List<Offer> offers = IxnerenAds.get().getOffers();
    if (offers == null || offers.size() == 0) {
      return;
    }

    // Only rotate between first 4 offers
    offers = offers.subList(0, Math.min(4, offers.size()));

    // Display a random offer
    final Offer offer = offers.get(new Random().nextInt(offers.size()));

    // For example, with 6 offers the sublist keeps the first 4 and nextInt(4) picks index 0 to 3.
    // decodeFile treats the image URL as a local file path and returns null when it cannot decode
    // the file.
    String filePath = offer.getImageUrl();
    Bitmap imageBitmap;

    try {
      imageBitmap = BitmapFactory.decodeFile(filePath);
    }
    catch (Exception e) {
      Logger2.logError(TAG, "Could not load bitmap for offer: " + offer.getId(), e);
      return;
    }

    if (imageBitmap == null) {
      Logger2.logError2(TAG, "Could not load bitmap for offer: " + offer.getId());
      return;
    }

    // Unlike the other rows, the offer row is not cached, so each build may show a different
    // offer.
    PromotedAppItem promotedAppItem = new PromotedAppItem(imageBitmap, offer.getTitle(), offer.getDescription());
    promotedAppItem.setTopMargin(mediumSpacing);

    promotedAppItem.setClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsFactory.getAnalytics().trackEventWithParams("postShareWallClick", new String[]{"AppPromotion"});
        // The referrer names this placement and this app's package and is appended as-is to the
        // offer's click URL.
        String referrer = AdsManager.buildReferrer("PostShareWall", ActivityViews.getPackageName(PostShareWallActivity.this), null);
        String url = offer.getClickUrl() + referrer;
        Intent openOffer = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openOffer);
      }
    });

    rows.add(promotedAppItem);
  }

  private void addGoBackRow(List<RowItem> rows) {
    if (goBackRow == null) {
      ViewGroup goBackRowView = (ViewGroup) getLayoutInflater().inflate(Layout.photosuite_post_share_wall_go_back_row, null);
      TextView titleMessage = (TextView) goBackRowView.findViewById(ViewIds.title_message);
      if (titleResId == 0) {
        titleMessage.setVisibility(View.GONE);
      }
      else {
        titleMessage.setVisibility(View.VISIBLE);
        titleMessage.setText(getResources().getString(titleResId));
      }
      // Built once; any later build re-adds the same row.
      goBackRow = new ViewRow(goBackRowView);
      goBackRow.setTopMargin(mediumSpacing);
    }

    rows.add(goBackRow);
  }

  private void addRecommendedRow(List<RowItem> rows) {
    if (recommendedHeaderRow == null) {
      recommendedHeaderRow = new TitleRow(
          getResources().getString(StringIds.photosuite_post_share_wall_recommended_for_you),
          false);
      recommendedHeaderRow.setTopMargin(mediumSpacing);
    }
    rows.add(recommendedHeaderRow);

    // With no ad, the header is still added but the ad row is not, and nativeAdRow stays null so
    // the next build tries again.
    if (nativeAdRow == null) {

      // A source that was never set counts the same as a source with no ad.
      NativeAd nativeAd = nativeAdSource == null ? null : nativeAdSource.getNativeAd();

      if (nativeAd == null) {
        Logger2.logWarn(TAG, "null nativeAd returned");
        return;
      }

      nativeAdRow = new NativeAdRow();
      nativeAdRow.setTopMargin(mediumSpacing);
      nativeAdRow.setNativeAd(nativeAd);
    }
    rows.add(nativeAdRow);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      // The home button closes the wall; the event is still passed on to super.
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void addExtensionRows(List<RowItem> rows) {

    // The pack list and row are built only once; later builds re-add the cached header and row
    // below.
    if (extensionsRow == null) {
      // Add extension promotions
      Catalog catalog;

      // If getting the catalog throws a NullPointerException, no extension rows are added.
      try {
        catalog = CatalogManager.getInstance(PostShareWallActivity.this).getCatalog();
      } catch (NullPointerException npe) {
        return;
      }

      final ContentPackUnlocker packUnlocker = ContentRegistry.getInstance().getPackUnlocker();
      final PackInstaller packInstaller = ContentRegistry.getInstance().getPackInstaller();
      List<ContentPack> contentPacks = new ArrayList<>();

      for (ContentPack pack : catalog.getAllContentPacks()) {
        String packId = pack.getId();

        // A pack is offered only if it is unlocked, not auto-installed, not tagged "music", not
        // hidden, not preinstalled and not already installed.
        if (pack.isInstallAutomatically()
            || !packUnlocker.isUnlocked(packId)) {
          continue;
        }

        if (pack.hasTag("music")) {
          continue;
        }

        if (pack.isHidden()) {
          continue;
        }

        if (pack.isPreInstalled()) {
          continue;
        }

        if (packInstaller.isInstalled(packId)) {
          continue;
        }

        contentPacks.add(pack);
      }

      int numPacks = contentPacks.size();
      // With no candidates, neither the header nor the row is added, and extensionsRow stays null
      // so a later build retries.
      if (numPacks == 0) {
        return;
      }

      // randomize extension display order
      Collections.shuffle(contentPacks, new Random());

      // For example, a grid 1080px wide with 300px items gives round(3.6) = 4 columns; at 400px,
      // round(1.33) = 1 is raised to the minimum of 2.
      int numColumns = computeColumnCount(itemSize, 2);
      int numVisibleExtensions = numColumns;
      String header = getResources().getString(StringIds.photosuite_post_share_wall_extensions_header, getResources().getString(StringIds.app_name));
      // The header becomes clickable only when there are more candidate packs than columns; packs
      // skipped later for lacking an icon still count here.
      boolean hasMoreExtensions = numPacks > numVisibleExtensions;
      extensionsHeaderRow = new TitleRow(header, false);
      extensionsHeaderRow.setTopMargin(mediumSpacing);
      if (hasMoreExtensions) {
        extensionsHeaderRow.setClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AnalyticsFactory.getAnalytics().trackEventWithParams("postShareWallClick", new String[]{"open_extensions_header"});
            startActivityForResult(extensionsIntent, extensionsRequestCode);
          }
        });
      }

      extensionsRow = new MultiItemRow(numColumns);
      extensionsRow.setSpacing(smallSpacing);
      extensionsRow.setTopMargin(mediumSpacing);

      // cell height is the cell width plus room for the title
      int cellHeight = MultiItemRow.computeCellWidth(gridView.getContext(), gridView.getWidth(), numColumns, smallSpacing)
          + (int) DensityUtils.dpToPx(gridView.getContext(), 48);
      // The cell height is the computed cell width plus 48dp, to leave room under the image for
      // the title.
      extensionsRow.setCellHeight(cellHeight);

      // populate first numColumns extensions
      int visibleItems = 0;
      // The loop stops when numColumns cells are filled or the packs run out; a skipped pack uses
      // no cell, so the cells fill from index 0 without gaps.
      for (int i = 0; i < numPacks && visibleItems < numColumns; ++i) {
        final ContentPack pack = contentPacks.get(i);
        String title = pack.getDescription(PostShareWallActivity.this);
        // skip packs without an icon
        if (pack.getIconUri() == null) {
          continue;
        }
        ImageTitleRow row;
        // A resource icon is used directly; any other icon is loaded by name from the catalog
        // directory, the same directory AppInitializer copies catalog.json into.
        if (pack.getIconUri().isFromResources()) {
          row = new ImageTitleRow(pack.getIconUri().getResourceId(PostShareWallActivity.this), title);
        } else {
          String iconFilePath = FileUtils.joinPath(CatalogFiles.getCatalogDirPath(this), pack.getIconUri().getName());
          row = new ImageTitleRow(imageLoader, iconFilePath, title);
        }

        extensionsRow.setCell(visibleItems, row);
        visibleItems++;
        row.setClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AnalyticsFactory.getAnalytics().trackEventWithParams("postShareWallClick", new String[]{"extension_" + pack.getId()});
            // Every pack cell opens the same extensions intent; only the analytics label differs
            // between cells.
            startActivityForResult(extensionsIntent, extensionsRequestCode);
          }
        });
      } // for numPacks

      // This happens when every candidate lacked an icon; resetting the row makes a later build
      // retry, and the header is never added without the row.
      if (visibleItems == 0) {
        // we have a header but no extensions. Don't show the header
        extensionsRow = null;
        return;
      }
    } //if extensionRow == null

    rows.add(extensionsHeaderRow);
    rows.add(extensionsRow);
  }

  private void addRemoveAdsRow(List<RowItem> rows) {
    if (removeAdsRow == null) {
      removeAdsRow = new ClickableRow();
      removeAdsRow.setTopMargin(mediumSpacing);
      // The row opens the remove-ads intent with the request code taken from the launching intent.
      removeAdsRow.setClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AnalyticsFactory.getAnalytics().trackEventWithParams("postShareWallClick", new String[]{"remove_ads"});
          startActivityForResult(removeAdsIntent, removeAdsRequestCode);
        }
      });
    }
    rows.add(removeAdsRow);
  }

  /**
   * Rounds the grid width divided by the item width, but never returns fewer than minColCount.
   */
  private int computeColumnCount(int itemOuterWidth, int minColCount) {
    return Math.max(minColCount, Math.round(gridView.getWidth() / (float) itemOuterWidth));
  }

  /**
   * Closes the wall, returning to the screen below it.
   */
  public void backToEditorClicked(View v) {
    finish();
  }

  /**
   * The source of the native ad in the "recommended for you" row, set by the screen that opens
   * this one.
   */
  public static void setNativeAdSource(NativeAdSource source) {
    // A null source leaves the recommended header without an ad row.
    nativeAdSource = source;
  }

}
