/*
 * Stores a bitmap as a header of six ints followed by its uncompressed pixel bytes, and reads it
 * back into a new bitmap of the recorded size and config. Writing builds the header from the
 * bitmap, copies the pixels into a heap buffer and streams both. Reading parses the header first,
 * then fills a byte array of exactly the recorded byte count. The header-only reads let callers
 * check a file's marker and dimensions without loading any pixels.
 */
package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads and writes bitmaps as raw pixel data behind a "SRBF" header.
 */
public class BitmapFiles {
  private static final String TAG = BitmapFiles.class.getSimpleName();
  
  /**
   * Packs the four marker bytes big-endian into one int, the same value readInt returns for the
   * first four bytes the header writes.
   */
  static final int magic = ByteBuffer.wrap("SRBF".getBytes()).getInt();
  
  public static void write(String path, Bitmap bitmap) throws IOException {
    BitmapHeader header = new BitmapHeader(bitmap);
    
    Logger2.logError(TAG, "Saving " + header.byteCount + " bytes, to: " + path);
    
    ByteBuffer contentByteBuffer = ByteBuffer.allocate(header.byteCount);
    
    bitmap.copyPixelsToBuffer(contentByteBuffer);
    
    DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
    try {
      header.write(out);
      
      out.write(contentByteBuffer.array());
    } finally {
      out.close();
    }
  }
  
  public static Bitmap read(String path) throws IOException {
    
    Logger2.logError(TAG, "Loading " + path);
    
    DataInputStream in = null;
    try {
      in = new DataInputStream(new FileInputStream(path));
      
      BitmapHeader header = BitmapHeader.read(in);
      
      // The config is stored by enum position, so a file decodes correctly only while
      // Bitmap.Config keeps the same order; an out-of-range value throws
      // ArrayIndexOutOfBoundsException.
      Bitmap.Config bitmapConfig = Bitmap.Config.values()[header.configOrdinal];
      
      Logger.getSink().logMessage(String.format("meta-data: byte count: %d dimensions: %dx%d config: %s",
                                            header.byteCount, header.width, header.height,  bitmapConfig.name()));
      
      byte[] content = new byte[header.byteCount];
      // readFully throws EOFException if the file ends before the recorded byte count.
      in.readFully(content, 0, header.byteCount);
      ByteBuffer contentByteBuffer = ByteBuffer.wrap(content);
      
      Bitmap bitmap = Bitmap.createBitmap(header.width, header.height, bitmapConfig);
      bitmap.copyPixelsFromBuffer(contentByteBuffer);
      
      return bitmap;
    } finally {
      if (in!=null) {
        in.close();
      }
    }
  }
  
  public static boolean exists(String path) throws IOException {
    // A missing or unreadable file throws instead of returning false.
    return readHeader(path) != null; 
  }
  
  public static BitmapHeader readHeader(String path) throws IOException {
    BitmapHeader header = null;
    
    DataInputStream in = null;
    try {
      in = new DataInputStream(new FileInputStream(path));
      
      header = BitmapHeader.read(in);
      
      // A file whose first int differs is reported as null rather than as an error, while a file
      // too short for a header still throws from the read.
      if (header.magic != magic) {
        header = null;
      }
    } finally {
      if (in!=null) {
        in.close();
      }
    }

    return header;
  }
  
  public static Point readDimensions(String path) throws IOException {
    BitmapHeader header = readHeader(path);
    
    if (header == null) {
      throw new IOException("Failed loading header for: " + path); 
    }
    
    return new Point(header.width, header.height);
  }
}
