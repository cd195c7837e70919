/*
 * Maps the string values an editor launch carries back to enum constants. A static block fills a
 * HashMap from each constant's intentValue, and fromIntentValue looks strings up in it.
 */
package com.ixneren.photosuite.editor;

import java.util.HashMap;
import java.util.Map;

/**
 * Sources the editor can be started from, looked up by their intent value.
 */
public enum EditorIntentSource {
  MAIN("Main"),
  EDIT("editIntent"),
  SHARE("shareIntent"),
  VIDEO_NOTIFICATION("videoNotification");
  
  String intentValue;
  
  /**
   * Filled once when the class loads and only read afterwards.
   */
  private static Map<String, EditorIntentSource> valuesByKey;
  
  static {
    EditorIntentSource[] values = values();
    valuesByKey = new HashMap<String, EditorIntentSource>(values.length);
    for (EditorIntentSource value : values) {
      valuesByKey.put(value.intentValue, value);
    }
    
  }
  
  
  EditorIntentSource(String intentValue) {
    this.intentValue = intentValue;
  }
  
  /**
   * Returns null for any string that matches no constant, including null, since every stored key
   * is non-null.
   */
  public static EditorIntentSource fromIntentValue(String intentValue) {
    return valuesByKey.get(intentValue);
  }
}
