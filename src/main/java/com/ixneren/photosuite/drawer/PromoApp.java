/*
 * Describes one promoted app: its package name, an optional in-app promo activity started when it
 * is not installed, and an installed flag computed once at construction.
 */
package com.ixneren.photosuite.drawer;

import android.content.Context;

import com.ixneren.common.android.ActivityViews;

class PromoApp {
  Class activityClass = null;
  String packageName;
  boolean installed;
  
  public PromoApp(String packageName, Context context, Class activityClass) {
    this.packageName = packageName;
    this.installed = ActivityViews.isPackageInstalled(context, packageName);
    this.activityClass = activityClass;
  }
  
  public PromoApp(String packageName, Context context) {
    this(packageName, context, null);
  }
}
