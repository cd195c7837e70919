/*
 * Fetches one Instagram feed off the UI thread and fills the owning InstagramPickerFragment's grid
 * with the results. onPreExecute empties the grid and shows progress. The background step stores
 * the list and its size in fields, and publishResult reads those fields on the UI thread to add
 * photos or show an error. A login failure sets a flag that makes publishResult log out and start
 * the login flow again.
 */
package com.ixneren.photopicker;

import android.os.AsyncTask;
import android.view.View;

import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.instagram.FeedType;
import com.ixneren.common.android.instagram.InstagramImage;
import com.ixneren.common.android.instagram.NotLoggedInException;

import java.io.IOException;
import java.util.List;

class InstagramFetchTask extends AsyncTask<FeedType, Void, Boolean>{

  final InstagramPickerFragment fragment;

  private int imageCount;
  private FeedType requestedFilter;
  private boolean authError;
  private List<InstagramImage> fetchedImages;
  

  InstagramFetchTask(InstagramPickerFragment pickerFragement) {
    this.fragment = pickerFragement;
  }

  @Override
  protected void onPreExecute() {
    fragment.errorText.setVisibility(View.GONE);
    fragment.showProgress();
    fragment.clearPhotos();
    fragment.updateGrid();
  }

  @Override
  protected Boolean doInBackground(FeedType... parms) {
    return fetchImages(parms);
  }
  
  protected Boolean fetchImages(FeedType... parms) {
    // Only the first argument is used, so execute must be given at least one feed type.
    requestedFilter = parms[0];
    Logger2.logError("AsyncTask Fetching instagram images: " + requestedFilter.name());

    try {
      List<InstagramImage> instagramImages = fragment.instagramSession.fetchImages(requestedFilter);
      // A task cancelled while the request ran reports failure and leaves fetchedImages and
      // imageCount unset.
      if (isCancelled()) {
        return false;
      }

      fetchedImages = instagramImages;

      imageCount = instagramImages.size();
      
      return true;
    } catch (NotLoggedInException e) {
      Logger2.logError("Instagram", "Authentication exception:", e);
      authError = true;
    } catch (IOException e) {
      Logger2.logError("Instagram", "Can't get images: ", e);
    }
    return false;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    publishResult(result);
  }

  protected void publishResult(Boolean result) {
    fragment.hideProgress();
    fragment.filterSpinner.setVisibility(View.VISIBLE);
    // An empty feed counts as success but shows the no-images message; selectedFilter is updated
    // only when photos were added.
    if (result) {
      if (imageCount == 0) {
        fragment.errorText.setText(R.string.photopicker_no_instagram_images);
        fragment.errorText.setVisibility(View.VISIBLE);
      }
      else {
        for (InstagramImage iimage : fetchedImages) {
          fragment.addPhoto(new PickedImage(ImageOrigin.INSTAGRAM, iimage.getImageUrl(),
              iimage.getThumbnailUrl()));
        }
        fragment.updateGrid();
        fragment.selectedFilter = requestedFilter;
      }
    } else {
      fragment.errorText.setText(R.string.photopicker_error_loading_instagram_images);
      fragment.errorText.setVisibility(View.VISIBLE);
    }

    // Runs after the error message is set, so the stored session is dropped and the login dialog
    // opens again over the error.
    if (authError) {
      fragment.instagramSession.logout();
      fragment.login();
    }

  }


}
