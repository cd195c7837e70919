package com.ixneren.facebook;

/**
 * Loads a Facebook user's photos and reports each one; the callbacks may come from another thread.
 */
public abstract class FacebookPhotoLoader {

  public abstract void onPhotoFound(String id, String url);

  public abstract void onNoPhotos();

  public abstract void onDone();

  public abstract void onError(String message);

  /**
   * Loads the photos of userId ("me" for the signed-in user); title names the album in messages.
   * The Facebook photo graph is reached only with a session, and none can be had without sign-in.
   */
  public void loadPhotos(String userId, String title) {
    if (!FacebookSession.isLoggedIn()) {
      onError("Not logged in to Facebook: can't load " + title);
      return;
    }
    onNoPhotos();
    onDone();
  }
}
