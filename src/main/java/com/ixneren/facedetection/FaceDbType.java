/*
 * Pairs each store kind with the file name FaceDatabase uses under the external files folder.
 */
package com.ixneren.facedetection;

public enum FaceDbType {
  DETECT_FACE_EXISTENCE("face.db"),
  SAVE_FACE_RECTS("face_detailed.db")
  ;
  private String fileName;

  FaceDbType(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }
}
