/*
 * Three levels of satisfaction a user can pick on the rating row.
 */
package com.ixneren.common.android.gallerygrid;

public enum Rating {
  BAD,
  NEUTRAL,
  GOOD
}
