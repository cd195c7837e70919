/*
 * Wraps a DrawerLayout and its NavigationView, both looked up by id in the constructor. Opening
 * and status checks use the START-side drawer, while closeDrawer closes all drawers.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

/**
 * Helps manage the android navigation drawer.
 */
public class DrawerHelper {

	protected final DrawerLayout drawerLayout;
	protected final NavigationView navigationView;
	
	protected NavigationView.OnNavigationItemSelectedListener navigationListener = null;
	
	public DrawerHelper(Activity activity, int drawerLayoutId, int navigationViewId) {
		drawerLayout = (DrawerLayout)activity.findViewById(drawerLayoutId);
		navigationView = (NavigationView)activity.findViewById(navigationViewId);
	}

	/**
	 * Stores the listener and also attaches it to the navigation view.
	 */
	public void setNavigationListener(NavigationView.OnNavigationItemSelectedListener listener) {
		navigationListener = listener;
		navigationView.setNavigationItemSelectedListener(listener);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(Gravity.START);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawers();
	}

	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(Gravity.START);
	}

	public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
		drawerLayout.setDrawerListener(drawerListener);
	}

	/**
	 * LOCKED_CLOSED keeps the drawer shut until unlockDrawer restores normal behaviour.
	 */
	public void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
}
