package com.ixneren.facebook;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a Facebook user's photos and reports each one; the callbacks may come from another thread.
 */
public abstract class FacebookPhotoLoader {

  public abstract void onPhotoFound(String id, String url);

  public abstract void onNoPhotos();

  public abstract void onDone();

  public abstract void onError(String message);

  /**
   * Loads the photos of userId ("me" for the signed-in user) from the Facebook graph, on the
   * calling thread; title names them in messages.
   */
  public void loadPhotos(String userId, String title) {
    AccessToken token = AccessToken.getCurrentAccessToken();
    if (token == null) {
      onError("Not logged in to Facebook: can't load " + title);
      return;
    }
    try {
      JSONArray photos = GraphRequest.newGraphPathRequest(token, userId + "/photos?fields=id,images")
          .executeAndWait().getJSONArray("data");
      if (photos.length() == 0) {
        onNoPhotos();
      }
      for (int i = 0; i < photos.length(); i++) {
        JSONObject photo = photos.getJSONObject(i);
        onPhotoFound(photo.getString("id"), photo.getJSONArray("images").getJSONObject(0).getString("source"));
      }
      onDone();
    } catch (JSONException e) {
      onError("Can't read " + title + ": " + e.getMessage());
    }
  }
}
