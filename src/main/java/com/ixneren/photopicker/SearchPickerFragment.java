/*
 * Runs an image web search for the picker and shows the hits as photos. The query box starts with
 * the last stored query. Submitting saves the new query and starts a search through an
 * ImageSearchController that drives a WebView. The controller's result or failure callback then
 * fills the grid or shows an error dialog on the UI thread. The keyboard follows the load: it is
 * shown when loading starts with an empty grid, and hidden when loading finishes, on pause and
 * after a submit.
 */
package com.ixneren.photopicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.ClearableEditText;
import com.ixneren.common.android.ClearableEditTextListener;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.net.ImageResult;
import com.ixneren.common.android.net.ImageSearchController;
import com.ixneren.common.android.net.SearchCallback;
import com.ixneren.common.android.net.SearchResults;

public class SearchPickerFragment extends PhotoPickerBaseFragment implements ClearableEditTextListener, SearchCallback {

  private ImageSearchController searchController = null;
  private ClearableEditText queryBox;
  private WebView searchWebView;
  private SearchQueryStore searchStore;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.photopicker_fragment_search, container, false);

    searchStore = SearchQueryStore.getInstance(getActivity());

    EditText queryInput = (EditText) view.findViewById(R.id.query);
    View clearButton = view.findViewById(R.id.clear_query);
    // Null when no query was stored or the stored one is more than a week old.
    String cached = searchStore.getQuery();

    queryBox = new ClearableEditText(queryInput, clearButton, this, cached);
    searchWebView = (WebView) view.findViewById(R.id.search_webview);

    ensureController();
    
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    updateGrid();
    
    
  }


  /**
   * Creates the controller only once, after the WebView has been found; its callbacks come back to
   * this fragment.
   */
  private void ensureController() {
    if (searchController == null) {
      searchController = new ImageSearchController(searchWebView);
      searchController.setCallback(this);
    }
  }

  /**
   * Skipped while the fragment is detached, because the dialog needs the activity.
   */
  private void showSearchError(String details) {
    if (isActivityAttached()) {
      String title = getString(R.string.photopicker_imagesearch_error);
      ActivityViews.showDialog(getActivity(), title, details);
    }
  }

  @Override
  public void onClearRequested(ClearableEditText clearableEditText) {
    cancelPendingSearch();
    hideProgress();
    clearableEditText.showKeyboard(getActivity());
  }

  @Override
  void onLoadFinished() {
    super.onLoadFinished();
    if (isActivityAttached()) {
      queryBox.hideKeyboard(getActivity());  
    }
  }
  
  @Override
  void onLoadStarted() {
    super.onLoadStarted();
    if (isActivityAttached()) {
      if (!hasPhotos()) {
        queryBox.showKeyboard(getActivity());  
      }  
    }    
  }
  
  @Override
  public void onPause() {
    super.onPause();
    queryBox.hideKeyboard(getActivity());
  }

  @Override
  public void onTextEdited(ClearableEditText clearableEditText, String text) {
  }

  @Override
  public void onTextSubmitted(ClearableEditText clearableEditText, String text) {
    text = text.trim();
    // The query is saved before the empty check, so submitting a blank box replaces the stored
    // query with an empty string.
    searchStore.setQuery(text);
    searchStore.saveAsync();
    if (text.length() == 0) {
      return;
    }

    clearableEditText.hideKeyboard(getActivity());

    showProgress();
    clearPhotos(); 
    updateGrid();
    // This runs before searchImages, so only the earlier query is cancelled, not the new one.
    cancelPendingSearch();

    Logger2.logError("imageSearch starting query: " + text);
    boolean ok = searchController.searchImages(text);
    // A false result means the search could not start, so progress is hidden and the not-connected
    // error is shown.
    if (!ok) {
      hideProgress();
      showSearchError(getString(R.string.photopicker_search_err_not_connected));
    }
  }

  private void cancelPendingSearch() {
    if (searchController != null) {
      searchController.cancelSearch();
    }
  }

  @Override
  public void onSearchFailed() {
    // The controller callbacks change views only through runOnUiThread, and only while the
    // activity is attached and not finishing.
    if (isActivityAttached() && !getActivity().isFinishing()) {
      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          hideProgress();
          showSearchError(getString(R.string.photopicker_search_err_not_connected));
        }
      });
    }
  }

  @Override
  public void onSearchResults(final SearchResults results) {
    if (isActivityAttached() && !getActivity().isFinishing()) {

      getActivity().runOnUiThread(new Runnable() {

        @Override
        public void run() {
          hideProgress();
          // With no hits, the no-matches dialog appears and the grid stays empty, since it was
          // cleared at submit.
          if (results.getEntries().size() == 0) {
            showSearchError(getString(R.string.photopicker_search_err_no_matches));
            return;
          } else {
            Logger2.logError("ImageSearch found: " + results.getEntries().size() + " results");
            for (ImageResult r : results.getEntries()) {
              addPhoto(new PickedImage(ImageOrigin.IMAGE_SEARCH, r.getImageUrl(), r
                  .getThumbnailUrl()));
            }
            updateGrid();
          }
        }
      });
    }

  }
}
