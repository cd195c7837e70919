// Stand-in for the Facebook SDK's Graph API requests, a sign-in service that can't be had here.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the Facebook graph. Nobody can sign in here, so the stand-in's graph holds no photos:
 * every request answers an empty "data" list.
 */
public class GraphRequest {

  public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath) {
    return new GraphRequest();
  }

  public JSONObject executeAndWait() {
    try {
      return new JSONObject("{\"data\":[]}");
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
