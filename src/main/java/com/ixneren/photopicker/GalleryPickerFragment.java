/*
 * Shows device gallery images in the picker grid, loading them once with a GalleryLoadTask on the
 * shared thread pool and reusing the list when the view is created again. Without face detection
 * it may add a header button that opens Google Photos through ACTION_GET_CONTENT. That result
 * returns under request code 1 and is handed to PhotoPickerActivity. The useFaceDetection flag is
 * set in onCreate and also read by the load task.
 */
package com.ixneren.photopicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GalleryPickerFragment extends PhotoPickerBaseFragment {
  /**
   * Also used as the log tag by GalleryLoadTask.
   */
  static final String TAG = GalleryPickerFragment.class.getSimpleName();

  /**
   * Read by GalleryLoadTask on its background thread to switch face filtering on.
   */
  boolean useFaceDetection = false;
  Intent pickerIntent=null;
  private GalleryLoadTask loadTask;
  private View googlePhotosButton=null;

  /**
   * Always stores "FD" as true, so fragments built here filter by faces.
   */
  public static final GalleryPickerFragment newInstance(String filterFaceDetection) {
    GalleryPickerFragment fragment = new GalleryPickerFragment();
    Bundle args = new Bundle(2);
    args.putBoolean("FD", true);
    args.putString("fdp", filterFaceDetection);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fragment created without arguments runs without face detection.
    if (getArguments() == null) {
      useFaceDetection = false;
    } else {
      useFaceDetection = getArguments().getBoolean("FD");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photopicker_fragment_gallery, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (!useFaceDetection) {
      // Only the gallery without face filtering gets the Google Photos header.
      googlePhotosButton = createGooglePhotosButton();
    }

    if (hasPhotos()) {
      updateGrid();
    } else {
      loadTask = new GalleryLoadTask(this);
      // THREAD_POOL_EXECUTOR runs this load alongside other AsyncTasks instead of queuing behind
      // them on the serial default executor.
      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  @Override
  public View getHeaderView(View emptyView) {
    // createGooglePhotosButton returns null when no app handles the intent, so the base class's
    // empty header is used then.
    return googlePhotosButton!=null ? googlePhotosButton : super.getHeaderView(emptyView);
  }

  private View createGooglePhotosButton() {
    pickerIntent = new Intent();
    pickerIntent.setAction(Intent.ACTION_GET_CONTENT);
    pickerIntent.setType("image/*");
    // Limiting the intent to this package makes resolveActivity return null when that app is
    // absent.
    pickerIntent.setPackage("com.google.android.apps.photos");

    if (!((PhotoPickerActivity) getActivity()).isSingleSelection()) {
      // EXTRA_ALLOW_MULTIPLE exists from API 18 on, so older devices fall back to picking one
      // item.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
        pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      }
    }

    PackageManager packageManager = getActivity().getPackageManager();
    ComponentName componentName = pickerIntent.resolveActivity(packageManager);

    if (componentName != null) {
      ViewGroup button = (ViewGroup) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photopicker_google_photos_button, null);

      Drawable icon;
      try {
        icon = packageManager.getApplicationIcon(componentName.getPackageName());
      } catch (PackageManager.NameNotFoundException nnfe) {
        // Falls back to the bundled icon when the package name can no longer be found.
        icon = ContextCompat.getDrawable(getActivity(), R.drawable.photo_picker_ic_google_photos);
      }

      ImageView image = (ImageView) button.findViewById(R.id.google_photos_button_icon);
      image.setImageDrawable(icon);

      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Resolved again at click time, since the app may have been removed or disabled after
          // the button was built.
          if (pickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(pickerIntent, 1);
          }
        }
      });
      return button;
    }
    return null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Matches the request code used in startActivityForResult in the button's click handler.
      case 1:
          ((PhotoPickerActivity) getActivity()).handleGalleryResult(resultCode, data);
        break;
      default:
        break;
    }

  }

}
