/*
 * Thread that adds up the sizes of two optional folders and, once they reach a threshold, logs a
 * dump of their contents as an IllegalStateException without throwing it. The caller must start
 * the thread; run only reads the folders and reports.
 */
package com.ixneren.photosuite.editor;

import com.ixneren.common.android.DumpMode;
import com.ixneren.common.android.Logger;

import java.io.File;

class FolderSizeChecker extends Thread {
  final EditorActivity editor;
  private File primaryFolder;
  private File secondaryFolder;
  
  public FolderSizeChecker(EditorActivity editor, File primaryFolder, File secondaryFolder) {
    super();
    this.editor = editor;
    this.primaryFolder = primaryFolder;
    this.secondaryFolder = secondaryFolder;
  }
  
  
  
  @Override
  public void run() {
    long totalSize = 0;
    // A null folder adds nothing, so a single folder can be checked alone.
    if (primaryFolder != null){
      totalSize += EditorFiles.getFolderSize(primaryFolder);
    }
    
    if (secondaryFolder != null){
      totalSize += EditorFiles.getFolderSize(secondaryFolder);
    }
    
    // Report the folder contents when both folders together reach 100 MB
    long largeSize = 100000000L;
    // For example, 60,000,000 + 45,000,000 = 105,000,000 bytes meets the threshold, and 99,999,999
    // does not.
    if (totalSize >= largeSize) {
      String primaryDump = EditorFiles.dumpFolder(primaryFolder, DumpMode.DUMP_FOLDERS_AND_LARGE_FILES);
      String secondaryDump = EditorFiles.dumpFolder(secondaryFolder, DumpMode.DUMP_FOLDERS_AND_LARGE_FILES);
      IllegalStateException ex = new IllegalStateException(primaryDump + "\n\n" + secondaryDump);
      Logger.getSink().logError(ex);
    }
  }
}
