/*
 * Six named int compile-time constants with consecutive values 2131689475 through 2131689480,
 * every one above all values in Layout, so the two tables never share a number.
 */
package com.ixneren.photosuite.colors;

public final class Menu2 {
    public static final int photopicker_main_activity_actions = 2131689475;

    public static final int photosuite_drawer_menu = 2131689476;

    public static final int photosuite_editor_activity_main_actionmode = 2131689477;

    public static final int photosuite_editor_activity_main_drawer = 2131689478;

    public static final int photosuite_editor_activity_main_editor = 2131689479;

    public static final int photosuite_editor_activity_main_gallery = 2131689480;
  }
