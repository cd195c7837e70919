package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;

import com.cyleno.common.android.CharacterSet;
import com.ixneren.common.FileUtils;
import com.cyleno.common.android.RandomStringGenerator;
import com.ixneren.common.android.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores bitmap files under rootDir, spread over five numbered subdirectories chosen by hashing
 * the key.
 */
public class DiskCache {
  private static final String TAG = DiskCache.class.getSimpleName();
  
  private final int bucketCount = 5;
  private final String rootDir;
    
  public DiskCache(String rootDir) {
    this.rootDir = rootDir;
    
    // create a bucket structure, one subdirectory per bucket
    for (int i = 0; i<bucketCount; i++) {
      FileUtils.createDirectory(FileUtils.joinPath(rootDir, String.valueOf(i)), true);
    }
  }
  
  /**
   * Generates a key for the disk cache.
   */
  public static String randomKey() {
    // A repeated key maps to the same path, so a later write replaces the earlier file.
    return RandomStringGenerator.generate(CharacterSet.ALPHANUMERIC, 6);
  }
  
  /**
   * Stores a bitmap in the cache.
   */
  public void put(String key, Bitmap bitmap) throws IOException {
    
    // The file is written in the raw SRBF pixel format, not as PNG.
    BitmapFiles.write(pathFor(key), bitmap);
  }
  
  private void writePng(File file, Bitmap bitmap) throws IOException {
      FileOutputStream out = null;

      try {
          out = new FileOutputStream(file);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch (FileNotFoundException e) {
      	throw new IOException(e);
      } finally {
          if (out != null) {
            out.close();
          }
      }
  }
  
  /**
   * Rewrites each SRBF file in place as PNG. Afterwards BitmapFiles.exists is false for that file,
   * so loading goes through the image-decoding path.
   */
  public void compressAll() throws IOException {
    for (int i = 0; i < bucketCount; i++) {
      String dirPath = FileUtils.joinPath(rootDir, String.valueOf(i));
      
      File[] files = new File(dirPath).listFiles();
      if (files == null) {
        continue;
      }
      for (File file : files) {
        String filePath = file.getAbsolutePath();
        if (BitmapFiles.exists(filePath)) {
          Logger2.logError(TAG, "PNG Compressing: " + filePath);
          try {
            Bitmap bitmap = BitmapFiles.read(filePath);
          
            writePng(file, bitmap);
          } catch (Throwable e) {
            Logger2.logWarn(TAG, "Got Error, skipping: ", e);
          }
        }
      }
    }
  }
  
  /**
   * Removes a bitmap from disk
   */
  public void remove(String key) {
    FileUtils.deleteFile(pathFor(key));
  }
  
  /**
   * The path on disk of the file keyed by the given key.
   */
  public String pathFor(String key) {
    // consistent hash the file name to a bucket
    int hash = Math.abs(key.hashCode());
    // For example, a hash of 12 lands in directory "2". The same key always maps to the same
    // bucket.
    final int bucket = hash % bucketCount;
    return FileUtils.joinPath(FileUtils.joinPath(rootDir, String.valueOf(bucket)), key);
  }
  
  public void clear() {
    for (int i = 0; i<bucketCount; i++) {
      // The bucket directories are deleted with their files and made again, empty, for later puts.
      FileUtils.deleteRecursively(FileUtils.joinPath(rootDir, String.valueOf(i)));
      FileUtils.createDirectory(FileUtils.joinPath(rootDir, String.valueOf(i)), true);
    }
  }
  
  /**
   * Checks whether the disk cache contains an entry for the given key.
   */
  public boolean contains(String key) {
    return FileUtils.exists(pathFor(key));
  }
}
