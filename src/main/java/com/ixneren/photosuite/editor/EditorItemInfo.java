package com.ixneren.photosuite.editor;

/**
 * Display data for one editor item; the class offers getters only.
 */
public class EditorItemInfo {
  private int iconResId;
  
  private int titleResId;
  
  private String title;
  
  private char helpToken;
  
  private int helpLayoutResId; 
  
  private String description;

  /**
   * @param iconResId the icon's drawable
   * @param title the name of the plugin the item opens
   * @param helpToken the usage token of the item's help
   * @param helpLayoutResId the layout of the item's help page, or 0
   */
  public EditorItemInfo(int iconResId, int titleResId, String title, char helpToken, int helpLayoutResId, String description) {
    this.iconResId = iconResId;
    this.titleResId = titleResId;
    this.title = title;
    this.helpToken = helpToken;
    this.helpLayoutResId = helpLayoutResId;
    this.description = description;
  }

  public int getIconResId() {
    return iconResId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public String getTitle() {
    return title;
  }

  public char getHelpToken() {
    return helpToken;
  }
  
  public int getHelpLayoutResId() {
    return helpLayoutResId;
  }

  public String getDescription() {
    return description;
  }  
  
}
