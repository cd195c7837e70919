/*
 * Media kind for ShareDialog.create; VIDEO builds a video intent and adds video apps to priority.
 */
package com.ixneren.common.android;

public enum ShareMediaType {
  PHOTO,
  VIDEO
}
