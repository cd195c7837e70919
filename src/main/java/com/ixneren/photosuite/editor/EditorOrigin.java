/*
 * Enum with two constants, GALLERY and EDITOR, and no behavior.
 */
package com.ixneren.photosuite.editor;

public enum EditorOrigin {
  GALLERY,
  EDITOR;
}
