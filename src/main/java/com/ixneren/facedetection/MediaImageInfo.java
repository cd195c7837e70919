/*
 * One MediaStore row held in memory between cursor reading and detection.
 */
package com.ixneren.facedetection;

class MediaImageInfo {
  long imageId;
  String path;
  int orientation;
}
