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

  /**
   * @param sortOrder the icon's drawable
   * @param title the name of the plugin the item opens
   * @param separator the usage token of the item's help
   * @param iconResId the layout of the item's help page, or 0
   */
  public EditorItemInfo(int sortOrder, int titleResId, String title, char separator, int iconResId, String description) {
    this.sortOrder = sortOrder;
    this.titleResId = titleResId;
    this.title = title;
    this.separator = separator;
    this.iconResId = iconResId;
    this.description = description;
  }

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
