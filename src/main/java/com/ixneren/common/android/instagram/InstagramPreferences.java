/*
 * Stores the logged-in user's token, id, username and name in a private shared-preferences file
 * and reads the token back. One editor is created up front and reused for every write, and each
 * write commits synchronously.
 */
package com.ixneren.common.android.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class InstagramPreferences {
  private SharedPreferences.Editor editor;
  private SharedPreferences preferences;

  public InstagramPreferences(Context context) {
    preferences = context.getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE);
    editor = preferences.edit();
  }

  public void saveLogin(String accessToken, String id, String username, String name) {
    editor.putString("id", id);
    editor.putString("name", name);
    editor.putString("access_token", accessToken);
    editor.putString("username", username);
    editor.commit();
  }

  public void clearLogin() {
    // Putting null removes each key, so getAccessToken then returns its null default.
    editor.putString("id", null);
    editor.putString("name", null);
    editor.putString("access_token", null);
    editor.putString("username", null);
    editor.commit();
  }

  public String getAccessToken() {
    return preferences.getString("access_token", null);
  }
}
