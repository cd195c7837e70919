package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.ixneren.common.FileUtils;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.DumpMode;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.common.android.media.model.Frame;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentJson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Where the editor keeps its documents: one folder per document id under "layouts" in the
 * program's external files folder, holding the document JSON, the edited image, the thumbnail,
 * the undo bitmaps and the export.
 */
public class EditorFiles {
  private static final String TAG = EditorFiles.class.getSimpleName();
  private static final int THUMBNAIL_SIZE = 256;

  /**
   * The image of the document saved last, kept in memory so that reopening and exporting it
   * need not read it back.
   */
  private static String cachedDocumentId;
  private static Bitmap cachedImage;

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

  static File getDocumentDir(Context context, String documentId) {
    return new File(getLayoutsDir(context), documentId);
  }

  /**
   * Makes a new document, in a folder of its own, for a picked photo.
   *
   * @return the new document's id
   */
  public static String createDocument(Context context, String photoPath) throws IOException {
    String documentId = "doc" + System.currentTimeMillis();
    File dir = getDocumentDir(context, documentId);
    dir.mkdirs();
    Document document = new Document(new File(dir, "image.rbf").getPath(), photoPath);
    saveDocumentJson(context, documentId, DocumentJson.toJson(document));
    return documentId;
  }

  /**
   * @return the document, or null when it can't be read
   */
  public static Document loadDocument(Context context, String documentId) {
    try {
      return DocumentJson.fromJson(FileUtils.readFile(new File(getDocumentDir(context, documentId), "document.json").getPath()));
    } catch (Exception e) {
      Logger.getSink().logError(e);
      return null;
    }
  }

  public static void saveDocumentJson(Context context, String documentId, String json) {
    try {
      FileUtils.writeFile(new File(getDocumentDir(context, documentId), "document.json").getPath(), json);
    } catch (IOException e) {
      Logger.getSink().logError(e);
    }
  }

  /**
   * Writes the edited image where the document expects it; the extra images of a document are
   * not used by this editor.
   */
  public static void saveImages(Context context, String documentId, Bitmap image, Object extra) {
    cachedDocumentId = documentId;
    cachedImage = image;
    try {
      BitmapFiles.write(loadDocument(context, documentId).getEditedImagePath(), image);
    } catch (IOException e) {
      Logger.getSink().logError(e);
    }
  }

  public static void saveThumbnail(Context context, String documentId, Bitmap image) {
    float scale = Math.min(1, (float) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
    Bitmap thumbnail = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)), Math.max(1, Math.round(image.getHeight() * scale)), true);
    try {
      OutputStream out = new FileOutputStream(getThumbnailPath(context, documentId));
      try {
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Logger.getSink().logError(e);
    }
  }

  /**
   * The edited image of the document saved last, or null for any other document.
   */
  public static Bitmap getCachedImage(String documentId) {
    return documentId.equals(cachedDocumentId) ? cachedImage : null;
  }

  public static String getUndoDirectory(Context context, String documentId) {
    File dir = new File(getDocumentDir(context, documentId), "undo");
    dir.mkdirs();
    return dir.getPath();
  }

  public static String getExportDir(Context context, String documentId) {
    File dir = new File(getDocumentDir(context, documentId), "export");
    dir.mkdirs();
    return dir.getPath();
  }

  /**
   * The file of a frame that came with a content pack, which are unzipped into the external
   * files folder.
   */
  public static String getFramePath(Context context, Frame frame) {
    return FileUtils.joinPath(context.getExternalFilesDir(null).getPath(), frame.getImageUri().getName());
  }

  /**
   * Help videos are downloaded as [tag].mp4 into "help" in the external files folder.
   */
  public static String getVideoPath(Context context, String videoTag) {
    return FileUtils.joinPath(context.getExternalFilesDir(null).getPath(), "help", videoTag + ".mp4");
  }

  /**
   * Lets the media gallery know the document's exported image.
   */
  public static void addToGallery(Context context, String documentId) {
    String[] exported = new File(getExportDir(context, documentId)).list();
    if (exported != null) {
      for (int i = 0; i < exported.length; i++) {
        exported[i] = FileUtils.joinPath(getExportDir(context, documentId), exported[i]);
      }
      MediaScannerConnection.scanFile(context, exported, null, null);
    }
  }

  /**
   * Makes the documents folder under the external files folder, if it is missing.
   */
  static void prepareRoot(File externalFilesDir) {
    new File(externalFilesDir, "layouts").mkdirs();
  }

  static boolean hasDefFile(Context context, String documentId) {
    return new File(getDocumentDir(context, documentId), "document.json").exists();
  }

  static boolean hasThumbnail(Context context, String documentId) {
    return new File(getThumbnailPath(context, documentId)).exists();
  }

  static void deleteLayout(Context context, String documentId) {
    FileUtils.deleteRecursively(getDocumentDir(context, documentId).getPath());
  }

  /**
   * Writes the document JSON again in the current format.
   */
  static void refreshLayout(Context context, String documentId) {
    saveDocumentJson(context, documentId, DocumentJson.toJson(loadDocument(context, documentId)));
  }

  /**
   * The size in bytes of all files under the folder.
   */
  static long getFolderSize(File folder) {
    long size = 0;
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        size += file.isDirectory() ? getFolderSize(file) : file.length();
      }
    }
    return size;
  }

  /**
   * One line per folder with its size and, with DUMP_FOLDERS_AND_LARGE_FILES, one per file of a
   * megabyte or more.
   */
  static String dumpFolder(File folder, DumpMode mode) {
    if (folder == null) {
      return "";
    }
    StringBuilder dump = new StringBuilder();
    dump.append(folder.getPath()).append(": ").append(TextUtils.formatBytes(getFolderSize(folder))).append('\n');
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          dump.append(dumpFolder(file, mode));
        } else if (mode == DumpMode.DUMP_FOLDERS_AND_LARGE_FILES && file.length() >= 1024 * 1024) {
          dump.append(file.getPath()).append(": ").append(TextUtils.formatBytes(file.length())).append('\n');
        }
      }
    }
    return dump.toString();
  }
}
