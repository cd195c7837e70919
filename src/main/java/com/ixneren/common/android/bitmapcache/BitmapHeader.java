package com.ixneren.common.android.bitmapcache;

import android.graphics.Bitmap;

import com.ixneren.common.android.BitmapHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds and serialises the metadata in front of each bitmap file: marker, version, pixel byte
 * count, width, height and config ordinal, each written and read as a four-byte big-endian int in
 * that order.
 */
class BitmapHeader {
  int magic;
  int version;
  
  int byteCount;
  
  int width;
  int height;
  int configOrdinal;
    
  BitmapHeader(Bitmap bitmap) {
    super();
    
    magic = BitmapFiles.magic;
    version = 1;
    
    // The same count sizes the pixel buffer BitmapFiles allocates and the number of bytes it reads
    // back.
    byteCount = BitmapHelper.getBitmapByteCount(bitmap);
    
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    configOrdinal = bitmap.getConfig().ordinal();
  }

  private BitmapHeader(int magic,
                       int version,
                       int byteCount,
                       int width,
                       int height,
                       int configOrdinal) {
    super();
    this.magic = magic;
    this.version = version;
    this.byteCount = byteCount;
    this.width = width;
    this.height = height;
    this.configOrdinal = configOrdinal;
  }
  
  void write(DataOutputStream out) throws IOException {
    // write emits the literal marker and version 1, not the fields, so any header is written back
    // with these constants.
    out.writeBytes("SRBF");
    out.writeInt(1);

    out.writeInt(byteCount);

    out.writeInt(width);
    out.writeInt(height);
    out.writeInt(configOrdinal);
  }
  
  /**
   * The six ints are taken as read; comparing the marker is left to the caller.
   */
  static BitmapHeader read(DataInputStream in) throws IOException {
    int magic, version;
    magic = in.readInt();
    version = in.readInt();
    
    int byteCount = in.readInt();

    int width = in.readInt();
    int height = in.readInt();
    int configOrdinal = in.readInt();
    
    BitmapHeader header = new BitmapHeader(magic, version, byteCount, width, height, configOrdinal);
    return header;
  }
}
