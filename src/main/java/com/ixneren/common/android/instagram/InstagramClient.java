/*
 * Entry point for logging in and reading image lists. The constructor loads any saved token and
 * wraps the authorize URL in a login dialog. When the dialog yields a code, an AccessTokenTask
 * trades it for a token and notifies the LoginListener. redirectUri and apiUrl are static, so
 * every client and the web view client share the values set by the most recent constructor.
 * fetchImages needs a token and runs a blocking download.
 */
package com.ixneren.common.android.instagram;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixneren.common.android.HttpDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstagramClient {
  final static String TAG = InstagramClient.class.getSimpleName();

  String clientId;
  String clientSecret;

  public static String redirectUri = "";

  /**
   * The API host; a run may point it at a local server.
   */
  public static String apiUrl = "https://api.instagram.com";

  Context context;

  LoginListener listener;

  String accessToken;

  private InstagramDialog loginDialog;

  private String authorizeUrl;

  private String accessTokenUrl;

  InstagramPreferences preferences;

  /**
   * apiUrl must be set before construction, because both URLs are built from it here; a later
   * change only affects fetchImages and the token request.
   */
  public InstagramClient(Context context, String clientId, String clientSecret, String uri) {
    this.context = context;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    preferences = new InstagramPreferences(context);
    // A token saved by an earlier login makes isLoggedIn true without showing the dialog.
    accessToken = preferences.getAccessToken();
    // Overwrites the static field read by OAuthWebViewClient and AccessTokenTask.
    redirectUri = uri;

    accessTokenUrl = apiUrl + "/oauth/access_token?client_id="+ clientId +
            "&client_secret="+ clientSecret +"&redirect_uri="+ redirectUri +
            "&grant_type=authorization_code";

    authorizeUrl = apiUrl + "/oauth/authorize/?client_id="+ clientId +
            "&redirect_uri="+ redirectUri +
            "&response_type=code&display=touch&scope=likes+comments+relationships";

    loginDialog = new InstagramDialog(context, authorizeUrl, new AuthListener() {
      @Override
      public void onAuthCodeReceived(String authCode) {
        // The token exchange goes to the thread pool executor, so it does not queue behind other
        // AsyncTasks on the default serial executor.
        new AccessTokenTask(InstagramClient.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { authCode });
      }

      @Override
      public void onAuthError(String error) {
        // Listeners get this fixed message in place of the dialog's error text.
        if (listener != null) {
          listener.onLoginFailure("Authorization failed");
        }
      }
    });
  }

  /**
   * True whenever a token is held in memory, whether loaded from preferences or set by
   * AccessTokenTask; the token is not checked with the server.
   */
  public boolean isLoggedIn() {
    return accessToken != null;
  }

  public void setListener(LoginListener listener) {
    this.listener = listener;
  }

  public void showLoginDialog() {
    loginDialog.show();
  }

  /**
   * Clears the saved login and the in-memory token; does nothing when no token is held, so repeat
   * calls change nothing.
   */
  public void logout() {
    if (accessToken != null) {
      preferences.clearLogin();
      accessToken = null;
    }
  }

  /**
   * Blocking network call, so keep it off the main thread. Throws IOException when meta.code is
   * not 200, and also on malformed JSON.
   */
  public List<InstagramImage> fetchImages(FeedType feed) throws NotLoggedInException, IOException {
    Log.d(TAG, "getUserImages");
    if (!isLoggedIn()) {
      Log.e(TAG, "No access token, throwing exception");
      throw new NotLoggedInException();
    }
    List<InstagramImage> images = new ArrayList<InstagramImage>();
    String url = null;
    // Each of the three enum values sets url, so url is non-null when the download runs.
    switch (feed) {
      case FEED:
        url = apiUrl + "/v1/users/self/feed?access_token="+accessToken;
        break;
      case RECENT:
        url = apiUrl + "/v1/users/self/media/recent?access_token="+accessToken;
        break;
      case POPULAR:
        url = apiUrl + "/v1/media/popular?access_token="+accessToken;
        break;
    }
    Log.d(TAG, "fetching: "+feed);
    String jsonResponse = HttpDownloader.downloadToBytes(url, new byte[8192]);
    try {
      // The response must be a JSON object with a meta object and, on success, a data array.
      JSONObject json = new JSONObject(jsonResponse);

      JSONObject meta = json.getJSONObject("meta");
      int code = meta.getInt("code");
      // Example: meta.code 400 with error_message "x" throws IOException("x"); if error_message is
      // missing, the JSONException is rethrown below as a parse error.
      if (code != 200) {
        String error = meta.getString("error_message");
        Log.e(TAG, "Got code: " +code+ " error: "+ error + " aborting.");
        throw new IOException(error);
      }
      JSONArray data = json.getJSONArray("data");
      int count = data.length();
      for (int i=0; i<count; ++i) {
        JSONObject result = data.getJSONObject(i);
        // Entries without an images object are skipped, so the result can be shorter than data;
        // five entries with one lacking images give four.
        if (!result.has("images")) {
          continue;
        }
        JSONObject imagesJson = result.getJSONObject("images");
        String thumbnail = imagesJson.getJSONObject("thumbnail").getString("url");
        String bigImage = imagesJson.getJSONObject("standard_resolution").getString("url");
        // Each image keeps a reference to this client.
        images.add(new InstagramImage(this, thumbnail, bigImage));
      }
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing json:", e);
      throw new IOException("Error parsing json", e);
    }
    return images;
  }

}
