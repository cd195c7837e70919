/*
 * Pairs a photo source and tab title with its lazily created fragment.
 */
package com.ixneren.photopicker;

class PickerTab {
  PickerTab(final PhotoSource source, final String title) {
    this.source = source;
    this.title = title;
  }
  
  PhotoSource source;
  PhotoPickerBaseFragment fragment;
  String title;
}
