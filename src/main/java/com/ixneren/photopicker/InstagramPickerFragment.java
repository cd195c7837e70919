/*
 * Shows an Instagram tab: a login button while logged out, and a feed-type spinner over the photo
 * grid once logged in. The client is built in onViewCreated from the picker's Instagram
 * credentials. InstagramFetchTask reads and writes this fragment's package-private views, session
 * and selectedFilter directly. A load starts through loadImages when a feed type is chosen, when a
 * login succeeds, or when the view opens already logged in with an empty grid.
 */
package com.ixneren.photopicker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.instagram.FeedType;
import com.ixneren.common.android.instagram.InstagramClient;
import com.ixneren.common.android.instagram.LoginListener;

public class InstagramPickerFragment extends PhotoPickerBaseFragment {

  InstagramClient instagramSession;
  Spinner filterSpinner;
  TextView errorText;
  /**
   * Feed type of the last selection or successful load; its ordinal doubles as the spinner
   * position.
   */
  FeedType selectedFilter = FeedType.RECENT;
  private InstagramFetchTask fetchTask;

  Button loginButton;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.photopicker_fragment_instagram, container, false);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    updateGrid();

    loginButton = (Button) view.findViewById(R.id.login);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        login();
      }
    });

    filterSpinner = (Spinner) view.findViewById(R.id.filter);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
        R.array.photopicker_instagram_filter, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    filterSpinner.setAdapter(adapter);
    // Spinner positions map to FeedType by ordinal, so the array resource has to list its entries
    // in FeedType declaration order.
    filterSpinner.setSelection(selectedFilter.ordinal());
    filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Reselecting the feed already shown reloads only when the grid is empty, so a spinner
        // callback for the current feed doesn't refetch photos that are already there.
        if (FeedType.values()[position] == selectedFilter && hasPhotos()) {
          return;
        }
        selectedFilter = FeedType.values()[position];
        loadImages(selectedFilter);
      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {}
    });

    errorText = (TextView) view.findViewById(R.id.error_message);
    errorText.setVisibility(View.GONE);
    PickerParams options = getPhotoSelection();
    // Built again on each view creation from the credential extras; its isLoggedIn result decides
    // which controls are shown below.
    instagramSession =
        new InstagramClient(getActivity(), options.instagramClientId, options.instagramClientSecret,
            options.instagramRedirectUrl);

    if (!instagramSession.isLoggedIn()) {
      loginButton.setVisibility(View.VISIBLE);
      loginButton.setEnabled(true);
      filterSpinner.setVisibility(View.GONE);
    } else {
      Logger2.logError("Already logged in to Instagram");
      loginButton.setVisibility(View.GONE);
      errorText.setVisibility(View.GONE);
      filterSpinner.setVisibility(View.VISIBLE);
      if (!hasPhotos()) {
        loadImages(selectedFilter);
      }
    }
  }

  final void login() {
    errorText.setVisibility(View.GONE);
    // The Handler binds to the calling thread's looper. login is called from the button click and
    // from InstagramFetchTask.publishResult, both on the UI thread, so both login callbacks post
    // their view changes back to that thread.
    final Handler handler = new Handler();
    instagramSession.showLoginDialog();

    instagramSession.setListener(new LoginListener() {

      @Override
      public void onLoginSuccess() {
        Logger2.logError("Instagram login successful");
        handler.post(new Runnable() {

          @Override
          public void run() {
            loginButton.setVisibility(View.GONE);
            loginButton.setEnabled(false);
            filterSpinner.setVisibility(View.VISIBLE);
            loadImages(selectedFilter);
          }
        });

      }

      @Override
      public void onLoginFailure(final String errorMessage) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            showLoginError(errorMessage);
          }
        });
      }
    });
  }

  /**
   * Returns the tab to its logged-out state, with the message shown where the spinner was.
   */
  void showLoginError(String errorMessage) {
    hideProgress();
    loginButton.setVisibility(View.VISIBLE);
    loginButton.setEnabled(true);

    errorText.setText(errorMessage);
    errorText.setVisibility(View.VISIBLE);
    filterSpinner.setVisibility(View.GONE);
  }

  /**
   * Does nothing while logged out. Otherwise each call replaces fetchTask with a new task on the
   * shared thread pool; the one it replaces is cancelled, so it adds no photos next to the new one's.
   */
  private void loadImages(FeedType feedType) {
    if (instagramSession.isLoggedIn()) {
      if (fetchTask != null) {
        fetchTask.cancel(false);
      }
      fetchTask = new InstagramFetchTask(this);
      // THREAD_POOL_EXECUTOR lets the fetch run without queuing behind other AsyncTasks on the
      // default serial executor.
      fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedType);

    }
  }

}
