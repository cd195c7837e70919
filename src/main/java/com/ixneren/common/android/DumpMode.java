package com.ixneren.common.android;

/**
 * What a folder dump lists.
 */
public enum DumpMode {
  DUMP_FOLDERS_AND_LARGE_FILES
}
