/*
 * Click listener that opens the drawer of the DrawerMenu given to its constructor whenever its
 * view is tapped.
 */
package com.ixneren.photosuite.drawer;

import android.view.View;

class DrawerMenuClickListener implements View.OnClickListener {

  final DrawerMenu drawerMenu;

  DrawerMenuClickListener(DrawerMenu drawerMenu) {
    this.drawerMenu = drawerMenu;
  }

  @Override
  public void onClick(View v) {
    drawerMenu.openDrawer();
  }

}
