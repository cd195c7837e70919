/*
 * Selects how ViewRow fills its holder: by inflating a resource or by moving in a given ViewGroup.
 */
package com.ixneren.common.android.gallerygrid;

enum ViewRowMode {
  RESOURCE,
  VIEWGROUP
}
