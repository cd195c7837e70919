/*
 * Builds the Discover tool provider, whose count, names and pages are all looked up by the same
 * index.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;

import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.editor.locator.ToolProvider;
import com.ixneren.photosuite.editor.locator.ToolProviderFactory;

/**
 * The Discover tabs of the photo suite: the user's documents, then the games.
 */
public class DiscoverTools implements ToolProviderFactory {
  /**
   * Must match the order and length of the pages in getProvider; a shorter array would throw on
   * getToolName.
   */
  private static final int[] toolNames = {StringIds.gallery_documents_header, StringIds.have_some_fun};

  @Override
  public ToolProvider getProvider() {
    // Made anew on each call, so two providers never share a page.
    final DiscoverPage[] tools = {new DocumentsPage(), new PlayPage()};

    return new ToolProvider() {
      @Override
      public int getCount() {
        return tools.length;
      }

      @Override
      public String getToolName(Context c, int index) {
        return c.getString(toolNames[index]);
      }

      @Override
      public DiscoverPage getTool(int index) {
        return tools[index];
      }
    };
  }
}
