/*
 * Runs a photo picker: it reads PickerParams from the launching intent, builds one PickerTab per
 * enabled source, and pages between their fragments with a ViewPager kept in step with a
 * SlidingTabBar. Images reach the shared selectedImages list from tab fragments through
 * addImageToSelection, or from an external gallery or the camera through onActivityResult, and
 * SelectedImagesView shows them as a strip. When face detection is active, a single-thread
 * executor decodes images at reduced size and stores face rectangles in AreaOfInterestRegistry.
 * confirmSelection checks the count limits, downloads every selected URL into a local folder,
 * validates each file and returns the surviving paths in the "images" extra.
 */
package com.ixneren.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.ixneren.ads.lib.AdBanner;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ActivityListenerHolder;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AreaOfInterestRegistry;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.DownloadListener;
import com.ixneren.common.android.DownloadResult;
import com.ixneren.common.android.ImageSizeCache;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ShrinkingHeaderLayout;
import com.ixneren.common.android.SlidingTabBar;
import com.ixneren.common.android.TabSelectionListener;
import com.ixneren.common.android.UriToFileResolver;
import com.ixneren.common.android.UrlCache;
import com.ixneren.common.android.imagecache.ImageLoader;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;
import com.ixneren.facedetection.FaceDetectionMode;
import com.ixneren.facedetection.FaceRectsDetector;
import com.ixneren.facedetection.FaceRectsDetectorHolder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An activity that allows the user to select some photos from one or more sources.
 */
public class PhotoPickerActivity extends FragmentActivity
    implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener, TabSelectionListener, OnPositionSelectedListener {
  
  static final String logTag = PhotoPickerActivity.class.getSimpleName();
  
  private ShrinkingHeaderLayout headerLayout;
  private SlidingTabBar tabBar;
  private Toolbar toolbar;
  private View progressBar;
  private View selectedImagesWrapper;
  SelectedImagesView selectedImagesView;
  
  private ViewPager viewPager;
  private PickerPagerAdapter pagerAdapter;
  private AdBanner adsHelper;
  private File cameraImageFile;
  private ImageLoader imageCache;
  private SidePanel sidePanel;
  
  private CallbackManager callbackManager;
  
  /**
   * True only when minImages and maxImages are both 1; picking an image then confirms at once and
   * the selection strip and button groups stay hidden.
   */
  boolean singleSelection;
  /**
   * Shared selection list: onPositionSelected removes from it by the index the strip reports, and
   * confirmSelection downloads every entry in list order.
   */
  List<PickedImage> selectedImages = new ArrayList<>();
  /**
   * A tab's index in this list is also its ViewPager page index and its SlidingTabBar position, so
   * the three must stay in the same order.
   */
  List<PickerTab> tabs = new ArrayList<>();
  
  PickerParams options;
  
  private Handler handler = new Handler();
  
  /**
   * Scratch array for getLocationInWindow, reused within animateToSelection: it first holds the
   * tapped view's position and then the flyover's.
   */
  private  int[] windowLocation = new int[2];
  
  ImageView flyoverImage;
  
  /**
   * Null turns off all face work; onDestroy clears it before releasing the detector, and
   * background tasks check it again before each use.
   */
  FaceRectsDetector faceDetector = null;
  /**
   * With exactly one thread, tasks run in the order they were submitted, so detections never
   * overlap and the release queued in onDestroy runs after every detection queued before it.
   */
  private Executor executor = Executors.newFixedThreadPool(1);
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Parsed first because nearly every later step, from the title to the tab list and the
    // selection limits, reads these options.
    options = new PickerParams(getIntent());
    // Every activity result is forwarded to this manager in onActivityResult, before the picker's
    // own request codes are handled.
    callbackManager = CallbackManager.Factory.create();
 
    setContentView(R.layout.photopicker_activity_photopicker);

    headerLayout = (ShrinkingHeaderLayout) findViewById(R.id.header);
    tabBar = (SlidingTabBar) findViewById(R.id.tabs);
    // The header can shrink down to the tab bar's height but no further, so the tabs stay
    // reachable while the grid scrolls.
    headerLayout.setMinimalHeaderHeight(tabBar);
    
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    toolbar.setNavigationIcon(drawable);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // The initial query becomes the toolbar title; without one, the activity's own label is used.
    CharSequence title = options.initialQuery;
    if (title == null) {
      title = getTitle();
    }
    toolbar.setTitle(title);
    toolbar.inflateMenu(R.menu.photopicker_main_activity_actions);
    toolbar.setOnMenuItemClickListener(this);
 
    
    progressBar = findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.GONE);
    
    selectedImagesWrapper = findViewById(R.id.photopicker_selected_images_wrapper);
    selectedImagesView = (SelectedImagesView) findViewById(R.id.photopicker_selected_images);
    flyoverImage = (ImageView) findViewById(R.id.photopicker_image_flyover);
    
    selectedImagesView.setOnRemoveListener(this);
    
    // Preselected images go into the selection before the tabs and the pager are created.
    addImagesFromIntent(getIntent());
    createTabs();
    // With no tab there is nothing to page, so the activity closes; the return also skips the
    // pager, the image cache and the listener setup below.
    if (tabs.size() == 0) {
      finish();
      return;
    }
    viewPager = (ViewPager) findViewById(R.id.pager);
    
    pagerAdapter = new PickerPagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    
    tabBar.setOnTabSelectedListener(this);
    viewPager.setOnPageChangeListener(this);

    
    // The dimension is cut to whole pixels before use. Example: a 120 px item on a 1080x1920
    // screen gives 9 columns and 16 rows, so the cache holds 9 * (2 + 16) = 162 bitmaps.
    float gridItemSize = (int) getResources().getDimension(R.dimen.photopicker_grid_item_size);
    Display display = getWindowManager().getDefaultDisplay();
    int screenWidth = display.getWidth();
    int screenHeight = display.getHeight();

    int columns = Math.round(screenWidth / gridItemSize);
    int rows = Math.round(screenHeight / gridItemSize);
    
    int cacheSize = columns * (2+rows); // one screen plus two extra rows
    imageCache = new ImageLoader(this, "pp", cacheSize);
    Logger2.logError(logTag, "setting bitmap cache size: " + cacheSize);
 
    
    // The result defaults to canceled, so leaving through back, cancel or the navigation icon
    // returns RESULT_CANCELED; only confirmSelection replaces it.
    setResult(Activity.RESULT_CANCELED);
    
    findViewById(R.id.photopicker_done_bottom).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDoneClicked();
      }
    });
    
    findViewById(R.id.photopicker_cancel_bottom).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });  
    

    findViewById(R.id.photopicker_done_side).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onDoneClicked();
      }
    });
    
    findViewById(R.id.photopicker_cancel_side).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    if ((options.minImages == 1) && (options.maxImages == 1)) {
      singleSelection = true;
      selectedImagesWrapper.setVisibility(View.GONE);
    }
    
    sidePanel = new SidePanel(this);
    
    FaceRectsDetector fd = FaceRectsDetectorHolder.getDetector(this);
    // The detector is kept only when the faceAlbumsDisabled option is set, a detector exists, and
    // it reports itself operational for rect-only detection; otherwise faceDetector stays null and
    // all face work is skipped.
    if (options.faceAlbumsDisabled && fd != null && fd.isOperational(FaceDetectionMode.FACE_RECTS_ONLY)) {
      faceDetector = fd;
    }
    // A square screen counts as portrait. This must run before onResume, which uses the AdBanner
    // created here.
    applyOrientation(screenHeight >= screenWidth);
    // Runs last because it needs both the tab list and the adapter already attached to the pager.
    selectActiveTab();
  }

  /**
   * Applies orientation changes to controls.
   * 
   * @param isPortrait Whether the new orientation is portrait
   */
  private void applyOrientation(boolean isPortrait) {
    Logger2.logError2("Portrait: " + isPortrait);

    Display display = getWindowManager().getDefaultDisplay();

    int w = display.getWidth();
    int h = display.getHeight();
    // Ads need a shorter screen side of at least 640 px, a source other than SEARCH, and portrait.
    // Example: 720x1280 in portrait shows ads, but the same screen in landscape does not.
    boolean showAds = (Math.min(w, h) >= 640);
    if (showAds && (options.source == PhotoSource.SEARCH)) {
      showAds = false;
    }
    if (!isPortrait) {
      showAds = false;
    }
    
    // A fresh banner is created on every call, including each configuration change, and the field
    // then points at the newest one for onResume, onPause and onDestroy.
    adsHelper = AdBanner.create(this);
    
    if (!showAds) {
      adsHelper.hide();
    }
    
    View sideButtons = findViewById(R.id.photopicker_button_wrapper_side);
    View bottomButtons = findViewById(R.id.photopicker_button_wrapper_bottom);
    // Single selection confirms on the first pick, so neither the done nor the cancel buttons are
    // shown.
    if (options.minImages == 1 && options.maxImages == 1) {
      sideButtons.setVisibility(View.GONE);
      bottomButtons.setVisibility(View.GONE);
      
    } else {
      // Portrait places the done and cancel buttons at the bottom; landscape places them at the
      // side.
      if (isPortrait) {
        sideButtons.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.VISIBLE);
      } else {
        sideButtons.setVisibility(View.VISIBLE);
        bottomButtons.setVisibility(View.GONE);
      }
    }
    
    toolbar.setTitleTextAppearance(this, R.style.PhotoPicker_TextAppearance_Toolbar_Title);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    adsHelper.resume();
    // If storage can't be reached, an error is shown and the activity closes, since picked images
    // are later saved to a local folder.
    if (!ActivityViews.isStorageAvailable(this)) {
      ActivityViews.showError(this, R.string.photopicker_error_cant_access_storage_device);
      finish();
    }
    // Paired with the onStop call in onPause.
    ActivityListenerHolder.getListener().onStart();

  }
  

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The portrait flag comes from the new configuration, not from the screen size as in onCreate.
    applyOrientation(
        newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open side panel; only when it is closed does back leave the activity.
    if (sidePanel.isOpen()) {
      sidePanel.close();
    } else {
      super.onBackPressed();
    }
  }
  
  /**
   * Fills in the list of tabs to be displayed.
   */
  private void createTabs() {
    // Cleared so the list is rebuilt only from the current options.
    tabs.clear();
    
    PickerTab tab;
    // The gallery tab is always added and always first; the other tabs follow in a fixed order,
    // each only when its condition holds.
    tab = new PickerTab(PhotoSource.GALLERY, getString(R.string.photopicker_gallery_tab_label));
    tabs.add(tab);
    
    if (options.faceDetectionEnabled) {
      tab = new PickerTab(PhotoSource.FACES, getString(R.string.photopicker_faces_tab_label));
      tabs.add(tab);
    }
    
    if (options.hasCustomSource) {
      tab = new PickerTab(PhotoSource.CUSTOM, options.customTitle);
      tabs.add(tab);
    }
    
    // The search tab is added when the autoSelectAll option is set.
    if (options.autoSelectAll) {
      tab = new PickerTab(PhotoSource.SEARCH, getString(R.string.photopicker_search_tab_label));
      tabs.add(tab);
    }
    
    // The Facebook tab needs the SDK to be initialized, plus either the allowFacebook option or
    // the Facebook app being installed.
    if ((options.allowFacebook || ActivityViews.isPackageInstalled(this, "com.facebook.katana")) &&
        FacebookSdk.isInitialized()) {
      tab = new PickerTab(PhotoSource.FACEBOOK, getString(R.string.photopicker_facebook_tab_label));
      tabs.add(tab);
    }
    
    // isInstagramAvailable checks the credentials again, and also needs the login option or the
    // Instagram app being installed.
    if (options.hasInstagramCredentials && isInstagramAvailable()) {
      tab = new PickerTab(PhotoSource.INSTAGRAM, getString(R.string.photopicker_instagram_tab_label));
      tabs.add(tab);
    }
    
    List<String> tabTitles = new ArrayList<>();
    for (PickerTab t : tabs) {
      tabTitles.add(t.title);
    }
    tabBar.setOptions(tabTitles);
    
    // With only the gallery tab, the tab bar is hidden and the header no longer shrinks.
    if (tabs.size() <= 1) {
      tabBar.setVisibility(View.GONE);
      headerLayout.setEnabled(false);
    }
  }
  
  private boolean isInstagramAvailable() {
    return options.hasInstagramCredentials &&
      (options.showInstagramLogin || ActivityViews.isPackageInstalled(this, "com.instagram.android"));
  }
  
  private void selectActiveTab() {
    PhotoSource source = options.source;
    int id = 0;
    // The first tab whose source matches options.source becomes active; with no match, index 0
    // (the gallery) is used.
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).source == source) {
        id = i;
        break;
      }
    }
    tabBar.setActiveTab(id);
    viewPager.setCurrentItem(id);
    // The fragment may not exist yet, so onLoadStarted is called only when it does.
    if (tabs.get(id).fragment != null) {
      tabs.get(id).fragment.onLoadStarted();
    }
  }
  
  private void addImagesFromIntent(Intent intent) {
    // Reads the preselected paths from the parsed options rather than from the intent argument.
    ArrayList<String> preselectedImages = options.preselectedImageIds;
    
    if (preselectedImages != null && preselectedImages.size() > 0) {
      for (String s : preselectedImages) {
        DecodedBitmap loadedImage = BitmapHelper.loadImageWithSample(s, 8, 3);
        // A path that fails to decode is left out of both selectedImages and the strip, so the two
        // stay in step. The path is used as both the image id and its URL.
        if (loadedImage != null) {
          selectedImages.add(new PickedImage(ImageOrigin.UNKNOWN, s, s));
          
          Bitmap bitmap = loadedImage.getBitmap();
          String contentDescription = "";
          int rotation = BitmapHelper.readExifRotation(s);
          selectedImagesView.addItem(bitmap, contentDescription, rotation);
        }
      }
    }
  }
  
  private void openGalleryPicker() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    setMultiSelectExtras(intent);
    try {
      // GET_CONTENT is tried first; if no activity handles it, PICK is tried with the same request
      // code 9, so onActivityResult treats both the same way.
      startActivityForResult(intent, 9);
    } catch (ActivityNotFoundException e) {
      Logger.getSink().logMessage("Can't satisfy GET_CONTENT, tyring PICK");
      intent = new Intent(Intent.ACTION_PICK);
      setMultiSelectExtras(intent);
      startActivityForResult(intent, 9);
    }
  }
  
  private void setMultiSelectExtras(Intent intent) {
    intent.setType("image/*");
    // Multiple selection is only requested in multi-select mode and on API 18 or later, where
    // EXTRA_ALLOW_MULTIPLE exists.
    if (!isSingleSelection() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
  }
  
  private void openCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
    // When no app handles image capture, a toast is shown and nothing is started.
    if (!ActivityViews.canResolveIntent(this, intent)) {
      Toast.makeText(this, R.string.camera_not_available, Toast.LENGTH_LONG).show();
    } else {
      SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
      // The photo goes into the app's external files directory, named with a timestamp to the
      // second.
      String cameraFilePath = getExternalFilesDir(null) + "/camera_" + sdf.format(new Date()) + ".jpg";
      // Kept so onActivityResult (request code 10) can find the file the camera wrote through
      // EXTRA_OUTPUT.
      cameraImageFile = new File(cameraFilePath);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
      startActivityForResult(intent, 10);
    }
  }
  
  final void onDoneClicked() {
    confirmSelection();
  }
  
  /**
   * Downloads all images to a local location and returns with these images.
   */
  void confirmSelection() {
    // Count limits apply only in multi-select mode; single selection always confirms its one
    // image.
    if (!singleSelection) {
      int minImages = options.minImages;
      int maxImages = options.maxImages;
      
      if (selectedImages.size() > maxImages) {
        ActivityViews.showDialog(this, getString(R.string.photopicker_error), 
            String.format(getString(R.string.photopicker_max_images), maxImages));
        
        return;
      }
      if (selectedImages.size() < minImages) {
        ActivityViews.showDialog(this, getString(R.string.photopicker_error), 
            String.format(getString(R.string.photopicker_min_images), minImages));
        
        return;
      }
    }
    
    // An empty selection finishes with the default canceled result and downloads nothing.
    if (selectedImages.size() == 0) {
      finish();
      return;
    }
    
    String localBasePath = options.initialFolderPath;
    
    // Without a configured folder, the default storage directory is used; if it can't be obtained,
    // the activity closes as canceled.
    if (localBasePath == null) {
      Logger2.logWarn(logTag, "WARNING: Calling without setting local base path will save downloaded files to cache dir, " +
          "which may be deleted by the OS in a later time.");
      
      try {
        File dir = ActivityViews.getDefaultStorageDir(this);
        localBasePath = dir.getAbsolutePath();
        Logger2.logError(logTag, "No base path specified, generating default: " + localBasePath);
      } catch (IOException e) {
        showToast(R.string.photopicker_error_cant_access_storage_device);
        setResult(Activity.RESULT_CANCELED);
        finish();
        return;
      }
    }
    

    // One URL per selected image, in selection order; local paths and remote URLs are passed
    // through alike.
    List<String> downloadUrls = new ArrayList<>(selectedImages.size());
    for (PickedImage pi : selectedImages) {
      downloadUrls.add(pi.getUrl());
    }
    
    // The progress view stays visible until the activity finishes in the listener below.
    setProgressVisible(true);
    UrlCache urlCache = new UrlCache(getExternalCacheDir());
    
    urlCache.downloadAll(downloadUrls, localBasePath, 3, 30000L, new DownloadListener() {
      @Override
      public void onDownloadsFinished(boolean allSuccessful, List<DownloadResult> successfulDownloads,
          List<String> failedUrls) {
        Logger2.logError(logTag, "all? " + allSuccessful + " success: " + successfulDownloads.size() + " failed: " + failedUrls.size());
        
        // An explicit iterator lets invalid entries be removed while looping. A file that needs
        // decoding must survive a sampled decode; any other file must yield a valid image size
        // from its header.
        for (Iterator<DownloadResult> iter = successfulDownloads.iterator(); iter.hasNext();) {
          DownloadResult dr = iter.next();
          String path = dr.getPath();
          boolean valid = false;
          if (dr.requiresDecoding()) {
            // Decode a sample of the file to check it
            DecodedBitmap bitmap = BitmapHelper.loadImageWithSample(path, 8, 1);
            if (bitmap != null) {
              valid = true;
            }
          } else {
            if (!BitmapHelper.getImageSize(path).equals(BitmapHelper.INVALID_SIZE)) {
              valid = true;
            }
          }
          
          // A rejected file is deleted, its path is added to the failures, and the result is
          // marked partial so the warning toast shows.
          if (!valid) {
            Logger2.logWarn(logTag, "Downloaded URL is not a legal image file: " + path);
            iter.remove();
            FileUtils.deleteFile(path);
            failedUrls.add(path);
            allSuccessful = false;
          }
        }
        // At least one valid file gives RESULT_OK with its paths, plus a warning if anything
        // failed; none gives RESULT_CANCELED with an error toast.
        if (!successfulDownloads.isEmpty()) {
          Intent intent = new Intent();
          ArrayList<String> imageList = new ArrayList<>(successfulDownloads.size());
          for (DownloadResult dr : successfulDownloads) {
            imageList.add(dr.getPath());
          }
          
          intent.putStringArrayListExtra("images", imageList);
          if (!allSuccessful) {
            showToast(R.string.photopicker_warning_some_images_could_not_be_loaded);  
          }
          setResult(Activity.RESULT_OK, intent);
        } else {
          showToast(R.string.photopicker_error_cant_load_images);
          setResult(Activity.RESULT_CANCELED);
        }
        
        // Reached in every branch, so the activity closes once the downloads end, whatever their
        // outcome.
        finish();
      }
    });
  }
  
  void showToast(final int toastMsgResId) {
    // Posted to the UI thread so it can be called from any thread, including the download
    // listener.
    runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        Toast.makeText(PhotoPickerActivity.this, toastMsgResId, Toast.LENGTH_LONG).show();   
      }
    });
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photopicker_main_activity_actions, menu);
    // The take-photo item is hidden on devices without a camera.
    if (!ActivityViews.hasCamera((Context) this)) {
      MenuItem item = menu.findItem(R.id.photopicker_action_take_photo);
      item.setVisible(false);
    }
    return super.onCreateOptionsMenu(menu);
  }
  

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int itemId = item.getItemId();
    // Handled items return true; anything else goes to onOptionsItemSelected.
    if (itemId == R.id.photopicker_action_different_gallery) {
      AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_menuClicked", new String[] {"externalGallery"});
      openGalleryPicker();
    } else if (itemId == R.id.photopicker_action_take_photo) {
      AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_menuClicked", new String[] {"takePhoto"});
      openCamera();
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the banner made by the latest applyOrientation call.
    adsHelper.pause();
    ActivityListenerHolder.getListener().onStop();
    
  }
  
  @Override
  protected void onDestroy() {
    adsHelper.destroy();
    if (faceDetector != null) {
      // The field is cleared first, so queued detections that check it skip their work; the
      // release is then queued behind them on the same single thread.
      final FaceRectsDetector releasedDetector = faceDetector;
      faceDetector = null;
      executor.execute(new Runnable() {
        @Override
        public void run() {
          releasedDetector.release();
        }
      });
    }
    ((ExecutorService) executor).shutdown();
    super.onDestroy();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Every result goes to the Facebook callback manager, whatever the request code.
    callbackManager.onActivityResult( requestCode, resultCode, data);
    
    
    switch (requestCode) {
      case 9:
        handleGalleryResult(resultCode, data);
        break;
        
      case 10:
        // The camera image is added only after a successful capture whose file exists; the stored
        // file is cleared in every case.
        if (resultCode == Activity.RESULT_OK && cameraImageFile != null) {
          AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_selectedImageFromSource", new String[] {"camera"});
          
          if (cameraImageFile.exists()) {            
            addExternalImage(Uri.fromFile(cameraImageFile));
          }          
        }
        cameraImageFile = null;
        break;
    }
  }

  protected void handleGalleryResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK &&
        data != null) {
          
      AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_selectedImageFromSource", new String[] {"externalGallery"});
      
      // On API 18 and later in multi-select mode, the picked items come as ClipData; when no clip
      // is present, the single data URI is used.
      if (!isSingleSelection() && 
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        
        try {
          ClipData clip = data.getClipData();
          if (clip != null) {
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; ++i) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            
            addExternalImages(Arrays.asList(uris));
          } else {
            addExternalImage(data.getData());
          }
        } catch (Throwable e) {
          Logger.getSink().logError(e);
          
          if (data.getData() != null) {
            // Just use the single selected item
            addExternalImage(data.getData());
          } else {
            Logger2.logError(logTag, "Couldn't get image from gallery ", e);
          }
        }
      } else {
        addExternalImage(data.getData());
      }
    }
  }


  /**
   * Handles an image selected from a gallery.
   * 
   * @param imageUri Uri of the selected image
   */
  private void addExternalImage(Uri imageUri) {
    // A null URI is logged as an error and shown to the user rather than loaded.
    if (imageUri != null) {      
      addExternalImages(Arrays.asList(imageUri));
    } else {
      Logger.getSink().logError(new IllegalStateException("Shouldn't add null uri"));
      ActivityViews.showError(PhotoPickerActivity.this, R.string.photopicker_error_cant_load_images);
    }
  }
  
  private void addExternalImages(final Collection<Uri> imageUris) {
    // Nothing to load: returns before showing progress, so the progress view is never left on.
    if (imageUris == null || imageUris.isEmpty()) {
      Logger2.logWarn(logTag, "addExternallySelectedImage got no uris");
      return;
    }
    
    // The progress view is shown here and hidden at the end of addLoadedImages, on the UI thread.
    setProgressVisible(true);
    AsyncTask<Void, Void, List<DecodedBitmap>> task = new AsyncTask<Void, Void, List<DecodedBitmap>>() {
      // Filled on a background thread and read only in onPostExecute, after doInBackground has
      // returned.
      private final List<PickedImage> pickedImages = new ArrayList<>(imageUris.size());

      @Override
      protected List<DecodedBitmap> doInBackground(Void... params) {
        return loadExternalImages(params);
      }
      
      @Override
      protected void onPostExecute(List<DecodedBitmap> result) {
        addLoadedImages(result);
      }
  
      protected List<DecodedBitmap> loadExternalImages(Void... params) {
        List<DecodedBitmap> bitmaps = new ArrayList<>(imageUris.size());
        for (Uri imageUri : imageUris) {
          Logger2.logError(logTag, "loading external image: " + imageUri);
          
          try {
            // Each URI is resolved to a local path, and that path becomes the picked image's id
            // and URL.
            String imagePath = UriToFileResolver.resolveLocalPath(PhotoPickerActivity.this, imageUri);
            
            DecodedBitmap result = decodeImage(imagePath);
            // An image that fails to decode is skipped, so it is added neither to pickedImages
            // nor to the bitmap list, and the two lists stay aligned.
            if (result != null) {
              // With a decoded bitmap at hand, detection is queued on the executor without
              // decoding again.
              detectFaces(imagePath, result);
              
              PickedImage pickedImage = new PickedImage(ImageOrigin.UNKNOWN, imagePath, imagePath);
              
              int rotation = BitmapHelper.readExifRotation(imagePath);
              pickedImage.setRotation(rotation);
              pickedImages.add(pickedImage);
              bitmaps.add(result);
            }
          } catch (Throwable t) {
            // One failing URI is logged and skipped; the others still load.
            Logger.getSink().logError(t);
            Logger2.logError(logTag, "error getting external image: " + imageUri.toString(), t);
          }
        }
        
        return bitmaps;
      }
      
      protected void addLoadedImages(List<DecodedBitmap> result) {
        for (int i = 0; i < result.size(); i++) {
          DecodedBitmap r = result.get(i);
          // Index i matches between result and pickedImages because both lists were filled
          // together.
          selectedImages.add(pickedImages.get(i));
          
          if (!isFinishing()) {
            // In single selection each loaded image confirms at once instead of joining the strip.
            if (singleSelection) {
              confirmSelection();
            } else {
              Bitmap bitmap = r.getBitmap();
              String contentDescription = "";
              selectedImagesView.addItemWithPosition(bitmap, contentDescription, pickedImages.get(i).getRotation(), 0);
            }
          }
        }
        
        setProgressVisible(false);
      }
    };
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  
  final void animateToSelection(final Bitmap bitmap, final PickedImage pickedImage, View view) {
    // The start offset is the tapped view's window position minus the flyover's, so the animation
    // begins over the tapped cell.
    view.getLocationInWindow(windowLocation);
    float left = windowLocation[0];
    float top = windowLocation[1];
    
    flyoverImage.getLocationInWindow(windowLocation);

    // The same 300 ms value used for the animation is passed to the strip when the item is added.
    SizedBitmap sizedBitmap = selectedImagesView.addItemWithPosition(bitmap, "", pickedImage.getRotation(), 300);
    Bitmap targetBitmap = sizedBitmap.bitmap;
    flyoverImage.setImageBitmap(targetBitmap);
    
    // End offsets come from the returned bitmap's height and width, minus the flyover's window
    // position.
    float right = sizedBitmap.height - windowLocation[0];
    float bottom = sizedBitmap.width - windowLocation[1];
    
    left -= windowLocation[0];
    top -= windowLocation[1];
    
    TranslateAnimation animation = new TranslateAnimation(left, right, top, bottom);
    animation.setDuration(300);
    // The flyover is visible only while the animation runs and is hidden again when it ends.
    animation.setAnimationListener(new Animation.AnimationListener() {      
      @Override
      public void onAnimationStart(Animation animation) {
        flyoverImage.setVisibility(View.VISIBLE);
      }
      
      @Override
      public void onAnimationRepeat(Animation animation) {
        // Do nothing
      }
      
      @Override
      public void onAnimationEnd(Animation animation) {
        flyoverImage.setVisibility(View.INVISIBLE);
      }
    });
    
    flyoverImage.startAnimation(animation);
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    // Do nothing
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Do nothing
    
  }

  @Override
  public void onPositionSelected(int index) {
    // Removes by the strip's index, then refreshes the grid so the active tab's selection marks
    // update.
    selectedImages.remove(index);
    refreshActiveTab();
  }
  
  private PickerTab getActiveTab() {
    // The tab bar's position is the source of truth for the active tab.
    int tabPosition = tabBar.getActiveTab();
    return tabs.get(tabPosition);
  }

  @Override
  public void onTabSelected(SlidingTabBar tabBar, int position) {
    // The tab being left is read from the pager's current item before switching, so it gets
    // onLoadFinished.
    leaveActiveTab();
    viewPager.setCurrentItem(position);
    if (tabs.get(position).fragment != null) {
      tabs.get(position).fragment.onLoadStarted();
    }
  }

  @Override
  public void onPageSelected(int position) {
    // The previous tab is read from the tab bar before the bar is updated, so it gets
    // onLoadFinished and the new page gets onLoadStarted.
    PhotoPickerBaseFragment prevFrag = getActiveTab().fragment;
    if (prevFrag != null) {
      prevFrag.onLoadFinished();
    }
    tabBar.setActiveTab(position);
    if (tabs.get(position).fragment != null) {
      tabs.get(position).fragment.onLoadStarted();
    }
  }
  
  private void leaveActiveTab() {
    PhotoPickerBaseFragment prevFrag = tabs.get(viewPager.getCurrentItem()).fragment;
    if (prevFrag != null) {
      prevFrag.onLoadFinished();
    }
  }

  List<PickedImage> getSelectedImages() {
    return selectedImages;
  }

  ImageLoader getImageCache() {
    return imageCache;
  }
  
  PickerParams getOptions() {
    return options;
  }
  
  void addImageToSelection(final Bitmap bitmap, final PickedImage image, final View view) {
    // With no bitmap there is nothing to show or animate, so the pick is ignored.
    if (bitmap == null) {
      return;
    }
    
    // Only gallery images get face detection; with no bitmap passed, the image is decoded again in
    // the background.
    if (faceDetector != null && image.getSource() == ImageOrigin.GALLERY) {
      detectFaces(image.getUrl(), null);
    }

    // Single selection adds the image and confirms at once, with no animation.
    if (singleSelection) {
      selectedImages.add(image);
      confirmSelection();
    
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and later, the animation and the list update wait 120 ms, so selectedImages
      // grows only when the runnable runs.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          animateToSelection(bitmap, image, view);
          
          selectedImages.add(image);
          refreshActiveTab();
        }
      }, 120);
      
    } else {
      animateToSelection(bitmap, image, view);
      
      selectedImages.add(image);
      refreshActiveTab();
    }
    
    // Tracked for every non-null pick, whichever branch ran.
    AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_selectedImageFromSource", new String[] {image.getSource().name()});
  }
  
  /**
   * Detects the faces in the image and stores their areas for the given path.
   * <p>
   * When a decoded bitmap is given, detection runs on the executor; otherwise the image is
   * decoded and processed there as well.
   * 
   * @param path The path of the image
   * @param result The decoded bitmap, or null
   */
  private void detectFaces(final String path, final DecodedBitmap result) {
    // Paths that already have a stored area are skipped, so the same image is not detected twice.
    if (faceDetector == null || AreaOfInterestRegistry.hasArea(path)) {
      return;
    }
    
    if (result == null) {
      AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          return loadFaces(params);
        }
        
        protected Void loadFaces(Void... params) {
          DecodedBitmap result = decodeImage(path);
          if (result != null && faceDetector != null) {
            cacheFaceRects(path, result);
          }
          
          return null;
        }
      };
      task.executeOnExecutor(executor);
    } else {
      // Runs on the single-thread executor too, so it never overlaps another detection.
      executor.execute(new Runnable() {
        @Override
        public void run() {
          if (faceDetector != null) {
            cacheFaceRects(path, result);
          }
        }
      });
    }
  }
  
  /**
   * Decodes the requested bitmap, rescaled if required.
   * 
   * @param path path to the bitmap to load
   * @return The decoded bitmap
   */
  private DecodedBitmap decodeImage(String path) {
    int sampleSize;
    Point p = ImageSizeCache.getImageSize(path);
    
    if (faceDetector != null) {
      // Example with small size 500 and large size 1000: a 4000x3000 image gives 8 and 6, rounded
      // to 8, and highestOneBit keeps 8; 4000/8 = 500 is within 1000, so the sample is 8. A ratio
      // of 3.4 rounds to 3, which becomes 2.
      float sX = (float) p.x / faceDetector.getSmallDetectionSize();
      float sY = (float) p.y / faceDetector.getSmallDetectionSize();
      
      sampleSize = Integer.highestOneBit(Math.max(1, Math.round(Math.max(sX, sY))));
      
      // Doubles the sample until both sides fit within the large detection size.
      while (p.x / sampleSize > faceDetector.getLargeDetectionSize() || 
          p.y / sampleSize > faceDetector.getLargeDetectionSize()) {
        sampleSize *= 2;
      }
    } else {
      float resize = 256.0F;
      
      // Without a detector, the sample is set by width alone: 4000 / 256 = 15.6, which rounds to
      // 16. It is never below 1 and not always a power of two.
      sampleSize = Math.max(1, Math.round((p.x / resize)));
    }
    
    return BitmapHelper.loadScaledImage(path, sampleSize);
  }
  
  /**
   * Caches the image's face rects.
   * 
   * @param path path of the cached image
   * @param result decoded bitmap result
   */
  final void cacheFaceRects(String path, DecodedBitmap result) {
    try {
      Bitmap bitmap = result.getBitmap();
      // Face rects are converted to fractions of the decoded bitmap's size, so they apply at any
      // scale of the same image.
      AreaOfInterestRegistry.setAreaFromList(path, ImageAreaOfInterest2.toRelative(
          faceDetector.detectFaces(bitmap, 1, FaceDetectionMode.FACE_RECTS_ONLY), bitmap.getWidth(), bitmap.getHeight()));
    } catch (Throwable t) {
      // A failure stores no area, so detectFaces may try this path again later.
      Logger.getSink().logError(t);
    }
  }
  
  SidePanel getSidePanel() {
    return sidePanel;
  }
  
  SelectedImagesView getSelectedImagesView() {
    return selectedImagesView;
  }
  
  boolean isSingleSelection() {
    return singleSelection;
  }

  void refreshActiveTab() {
    PickerTab activeTab = getActiveTab();
    // The fragment may not exist yet, so the grid is refreshed only when it does.
    if (activeTab != null && activeTab.fragment != null) {
      getActiveTab().fragment.updateGrid();
    }
  }

  /**
   * @param currentPosition position in the active tab
   * @return the picked image instance in the active tab at current position, or null.
   */
  PickedImage getImageAt(int currentPosition) {
    PickerTab activeTab = getActiveTab();
    if (activeTab != null && activeTab.fragment != null) {
      List<PickedImage> items = getActiveTab().fragment.getPhotos();
      // An out-of-range position, negative or too large, returns null instead of throwing.
      if (currentPosition < items.size() && currentPosition >= 0) {
        return items.get(currentPosition);
      }
    }
    return null;
  }

  private void setProgressVisible(boolean visible) {
    // GONE frees the view's space. It touches a view, so it must run on the UI thread.
    progressBar.setVisibility(visible ? View.VISIBLE :  View.GONE);
    
  }
}
