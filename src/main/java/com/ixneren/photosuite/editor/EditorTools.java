package com.ixneren.photosuite.editor;

import android.graphics.Color;

import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.editor.locator.EffectsProvider;
import com.ixneren.photosuite.editor.locator.ToolbarController;
import com.ixneren.photosuite.editor.locator.ToolbarProvider;
import com.ixneren.photosuite.editor.plugin.CropPlugin;
import com.ixneren.photosuite.editor.plugin.EditorPlugin;
import com.ixneren.photosuite.editor.plugin.PluginManager;

/**
 * The photo suite's editor tools: one toolbar item per plugin of this build.
 */
public class EditorTools implements EffectsProvider, ToolbarProvider {
  private static final EditorItemInfo[] toolbarItems = {
      new EditorItemInfo(DrawableIds.ic_crop, StringIds.crop, "crop", 'p', Layout.help_plugin_crop_1, null),
  };

  @Override
  public EditorItemInfo[] getToolbarItems() {
    return toolbarItems;
  }

  @Override
  public int[] getToolbarColors() {
    return new int[] {0xff37474f};
  }

  @Override
  public int getToolbarTint() {
    return Color.WHITE;
  }

  @Override
  public void setPluginManager(PluginManager pm) {
    pm.registerPlugin("crop", CropPlugin.class);
  }

  /**
   * No click sound.
   */
  @Override
  public int getAccentColor() {
    return 0;
  }

  /**
   * The editor's toolbar keeps the fragment it serves and the plugin applied last, for as long as
   * the editor's view lives.
   */
  @Override
  public ToolbarController getToolbar() {
    return new ToolbarController() {
      private EditorFragment fragment;
      private EditorPlugin plugin;

      @Override
      public void onStart() {
      }

      @Override
      public void onStop() {
        fragment = null;
        plugin = null;
      }

      @Override
      public void setPlugin(EditorPlugin plugin) {
        this.plugin = plugin;
      }

      @Override
      public void setListener(EditorFragment f) {
        fragment = f;
      }
    };
  }
}
