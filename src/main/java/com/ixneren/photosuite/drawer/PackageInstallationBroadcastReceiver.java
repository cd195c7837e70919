/*
 * Receives package broadcasts, reads the package name from the intent's data URI and hands names
 * with the matching prefix to DrawerMenu.refreshPromoApps together with the context.
 */
package com.ixneren.photosuite.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageInstallationBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String packageName = intent.getData().getSchemeSpecificPart();
    // Only packages starting with "com.ixneren" refresh the drawer's promo apps.
    if (packageName.startsWith("com.ixneren")) {
      DrawerMenu.refreshPromoApps(context, packageName);
    }
  }
}
