/*
 * Base class for picker tabs: holds their PickedImage list and acts as adapter and click listener
 * for the SectionedImageGridView. Subclasses fill the list with clearPhotos, addPhoto and
 * addPhotos, then call updateGrid to hand it to the grid. The grid calls back getItemView for
 * section headers and image cells, and onItemSelected for taps. Selection, the image cache and
 * options live in PhotoPickerActivity, reached by casting the host activity. onViewCreated must
 * run before updateGrid, because it finds gridView.
 */
package com.ixneren.photopicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixneren.common.android.ActivityListenerHolder;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.ImageItemListener;
import com.ixneren.common.android.Keyed;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.SectionedImageGridView;
import com.ixneren.common.android.SectionedImageGridViewProvider;
import com.ixneren.common.android.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerBaseFragment extends Fragment
implements ImageItemListener, SectionedImageGridViewProvider {

  /**
   * Changed in place and never replaced, so it lives as long as the fragment, beyond any one view.
   */
  private List<PickedImage> photos = new ArrayList<>();
  SectionedImageGridView gridView;
  private int selectedBarSpacing;
  private View emptyView;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    gridView = (SectionedImageGridView) view.findViewById(R.id.photopicker_available_images);
    gridView.setViewAdapter(this);
    gridView.setOnImageClickListener(this);

    // getDimension gives pixels as a float, cut down to an int here.
    int imageSize = (int) getResources().getDimension(R.dimen.photopicker_grid_item_size);
    gridView.setPreferredImageSize(imageSize);

    selectedBarSpacing = getResources().getDimensionPixelOffset(R.dimen.photopicker_selected_bar_spacing);

    // A plain empty View serves as the default header returned by getHeaderView.
    emptyView = new View(getActivity(), null);

  }

  @Override
  public void onItemSelected(Keyed item, View view) {
    PickedImage pimage = (PickedImage) item;
    final ImageView imageView = (ImageView) view.findViewById(R.id.image);

    // A tap selects only once the cell shows a loaded bitmap; taps on cells still loading are
    // ignored.
    if (imageView !=null && imageView.getDrawable() instanceof BitmapDrawable) {
      final Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

      getPickerActivity().addImageToSelection(bitmap, pimage, view);
      // Redraws so the cell's selected mark reflects the new selection.
      updateGrid();
    }
  }

  @Override
  public void onItemSelected(Keyed item) {
    List<String> keys = gridView.getSectionNames();

    // With only one section a header tap does nothing; two or more open a chooser that scrolls to
    // the picked section.
    if (keys.size()>1) {
      final String[] keysA = new String[keys.size()];
      keys.toArray(keysA);

      // indexOf gives -1 when the key is not a section name, so no item starts checked.
      int selection = keys.indexOf(item.getKey());

      new AlertDialog.Builder(getActivity())
              .setNegativeButton(android.R.string.cancel, null)
              .setSingleChoiceItems(keysA, selection, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {

                  String section = keysA[position];
                  gridView.scrollToSection(section);
                  AnalyticsFactory.getAnalytics().trackEventWithParams("photopicker_sectionSelected", new String[]{section});

                  dialog.dismiss();
                }
              })
              .show();
    }
  }

  @Override
  public View getHeaderView(View defaultView) {
    return emptyView;
  }

  @Override
  public View getItemView(int position, View view) {

    // A recycled view is reused, and only a null view causes inflation.
    if (view==null) {
      view = getActivity().getLayoutInflater().inflate(R.layout.photopicker_item_section_header, null);
    }
    final PickedImage image = (PickedImage) gridView.getImage(position);

    TextView textView = (TextView) view.findViewById(R.id.name);
    textView.setText(image.getKey());

    // The arrow hints at the section chooser and shows only for two or more sections, the same
    // test onItemSelected uses.
    view.findViewById(R.id.spinner_arrow).setVisibility(gridView.getNumberOfSections()>=2 ? View.VISIBLE : View.GONE);

    return view;
  }

  @Override
  public View getItemView(final int position, View view, View border) {
    if (view==null) {
      // Border padding is set only when a new cell is inflated, keeping it paired with that cell.
      border.setPadding(selectedBarSpacing, selectedBarSpacing, selectedBarSpacing, selectedBarSpacing);
      view = getActivity().getLayoutInflater().inflate(R.layout.photopicker_item_grid_image, null);
    }

    final GridImageView gridImage = (GridImageView) view.findViewById(R.id.image);
    ActivityListenerHolder.getListener().onViewAttached(gridImage);

    View selectedMark = view.findViewById(R.id.is_selected);

    // position indexes this fragment's list directly, so the list must match what updateGrid last
    // gave the grid.
    final PickedImage photo = photos.get(position);
    gridImage.setRotateAngle(photo.getRotation());

    View result = view;
    // The selected mark depends on whether the activity's selection contains this photo.
    selectedMark.setVisibility(getSelectedPhotos().contains(photo)?View.VISIBLE:View.GONE);

    View zoomInView = view.findViewById(R.id.zoom_in_button);
    // Only gallery images get the zoom button, which opens the side panel on this cell.
    if (photo.getSource() == ImageOrigin.GALLERY) {
      zoomInView.setVisibility(View.VISIBLE);
      zoomInView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getPickerActivity().getSidePanel().zoomIn(photo, gridImage, position);
        }
      });
    } else {
      zoomInView.setVisibility(View.GONE);
    }

    String imagePath = photo.getPath();
    ImageLoader imageLoader = getImageLoader();
    switch (photo.getSource()) {
      case GALLERY:
        if (imagePath == null) {
          // Without a path, the photo's getTimestamp() value is passed to the loader as the media
          // id.
          imageLoader.loadMediaId(photo.getTimestamp(), gridImage);
        } else {
          imageLoader.loadLocal(imagePath, gridImage);
        }
        break;
      default:
        // A non-gallery photo with no path starts no load.
        if (imagePath !=null) {
          imageLoader.loadImage(imagePath, gridImage);
        }
    }

    return result;
  }

  void clearPhotos() {
    photos.clear();
  }

  protected List<PickedImage> getPhotos() {
    return photos;
  }

  protected boolean hasPhotos() {
    return !photos.isEmpty();
  }

  void addPhotos(List<PickedImage> images) {
    photos.addAll(images);
  }

  void addPhoto(PickedImage image) {
    photos.add(image);
  }

  void updateGrid() {
    gridView.setImages(photos);
  }

  void onLoadStarted() {

  }

  void onLoadFinished() {
  }

  void showProgress() {
    setProgressVisible(true);
  }

  void hideProgress() {
    setProgressVisible(false);
  }

  private void setProgressVisible(boolean visible) {
    // getView() is null before the view exists and after it is destroyed, so spinner calls from
    // late load callbacks do nothing then.
    if (getView()!=null) {
      ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

      if (progress != null) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
      } else {
        Logger2.logError("No progress bar to show");
      }
    }
  }

  PhotoPickerActivity getPickerActivity() {
    // Every picker helper below depends on this cast, so the host must be a PhotoPickerActivity.
    return (PhotoPickerActivity) getActivity();
  }

  List<PickedImage> getSelectedPhotos() {
    return getPickerActivity().getSelectedImages();
  }

  ImageLoader getImageLoader() {
    return getPickerActivity().getImageCache();
  }

  PickerParams getPhotoSelection() {
    return getPickerActivity().getOptions();
  }

  boolean isActivityAttached() {
    return getActivity()!=null;
  }
}
