package com.ixneren.photosuite.editor;

/**
 * Display data for one editor item; the class offers getters only.
 */
public class EditorItemInfo {
  private int sortOrder;
  
  private int titleResId;
  
  private String title;
  
  private char separator;
  
  private int iconResId; 
  
  private String description;

  public int getSortOrder() {
    return sortOrder;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public String getTitle() {
    return title;
  }

  public char getSeparator() {
    return separator;
  }
  
  public int getIconResId() {
    return iconResId;
  }

  public String getDescription() {
    return description;
  }  
  
}
