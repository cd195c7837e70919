/*
 * Turns a manifest JSON object into the list of image file names, parsing the value of its "files"
 * key with Gson as a string array.
 */
package com.ixneren.photopicker;

import com.google.gson.Gson;
import com.ixneren.common.android.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the files of the custom images index
 */
public class CustomImagesIndex {
  private String[] files;
  private String type;
  
  public String[] getFiles() {
    return files;
  }
  
  public static CustomImagesIndex parse(String json) throws JSONException {
    CustomImagesIndex index = new CustomImagesIndex();
    
    try {
      JSONObject jsonObject = new JSONObject(json);
      index.type = jsonObject.getString("type");
      index.files = new Gson().fromJson(jsonObject.getString("files"), String[].class);
    } catch(JSONException je) {
        // Logs the raw text, then rethrows so the caller still sees the failure; a missing "type"
        // or "files" key ends up here.
        Logger.getSink().logMessage("json: " + json);
        throw je;
    }
    
    return index;
  }

}
