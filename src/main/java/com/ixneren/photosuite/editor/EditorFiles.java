package com.ixneren.photosuite.editor;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Where the editor keeps its documents: one folder per document id under "layouts" in the
 * program's external files folder.
 */
public class EditorFiles {
  static File getLayoutsDir(Context context) {
    return new File(context.getExternalFilesDir(null), "layouts");
  }

  /**
   * The document ids, most recently changed first.
   */
  public static Iterable<String> listLayouts(Context context) {
    File[] folders = getLayoutsDir(context).listFiles();
    if (folders == null) {
      return Collections.emptyList();
    }
    Arrays.sort(folders, new Comparator<File>() {
      @Override
      public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
      }
    });
    List<String> layouts = new ArrayList<>();
    for (File folder : folders) {
      if (folder.isDirectory()) {
        layouts.add(folder.getName());
      }
    }
    return layouts;
  }

  static String getThumbnailPath(Context context, String documentId) {
    return new File(new File(getLayoutsDir(context), documentId), "thumbnail.png").getPath();
  }
}
