/*
 * Builds the shared navigation drawer for the photo suite apps and routes taps on its entries. The
 * constructor fills a static map from menu item id to PromoApp once per process, inflates the
 * header and menu, and hides the entry whose package matches the running app.
 * onNavigationItemSelected uses the same map to launch an installed app, open its store page, or
 * start an in-app promo screen. It then hands the item to an optional client listener.
 * refreshPromoApps rebuilds the map so later lookups see fresh install flags.
 */
package com.ixneren.photosuite.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.DrawerHelper;
import com.ixneren.common.android.Logger2;
import com.ixneren.photosuite.analytics.AnalyticsTracker;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.Menu2;
import com.ixneren.photosuite.colors.ViewIds;

import java.util.HashMap;
import java.util.Map;

public class DrawerMenu extends DrawerHelper implements NavigationView.OnNavigationItemSelectedListener {

  private final Activity activity;
  /**
   * Static, so all drawers in the process share one map; it is filled only while empty and rebuilt
   * only by refreshPromoApps.
   */
  private static Map<Integer, PromoApp> promoApps = new HashMap<Integer, PromoApp>();
  private MenuItem.OnMenuItemClickListener menuItemClickListener;

  public DrawerMenu(FragmentActivity activity, int drawerLayoutId, int drawerId) {
    super(activity, drawerLayoutId, drawerId);

    this.activity = activity;
    // Item taps in the NavigationView reach onNavigationItemSelected below through this
    // registration.
    setNavigationListener(this);
    if (promoApps.isEmpty()) {
      registerPromoApps(activity);
    }

    navigationView.inflateHeaderView(Layout.photosuite_drawer_header);
    navigationView.inflateMenu(Menu2.photosuite_drawer_menu);

    // Hide the entry of the app that is currently running
    String appPackageName = ActivityViews.getPackageName(activity);
    // Every registered item id must exist in the inflated menu, otherwise findItem returns null
    // and setVisible throws; the loop stops at the first match since the registered package names
    // are all distinct.
    for (Map.Entry<Integer, PromoApp> entry : promoApps.entrySet()) {
      if (entry.getValue().packageName.equals(appPackageName)) {
        navigationView.getMenu().findItem(entry.getKey()).setVisible(false);
        break;
      }
    }
  }

  /**
   * call this method when creating your Toolbar.
   */
  public void setupToolbar(Toolbar toolbar) {
    toolbar.setNavigationIcon(DrawableIds.photosuite_drawer_ic_menu);
    toolbar.setNavigationOnClickListener(new DrawerMenuClickListener(this));
  }


  private static void registerPromoApps(Context context) {
    promoApps.put(ViewIds.drawer_fe, new PromoApp("com.ixneren.faceeditor", context, FaceEditorPromoActivity.class));
    promoApps.put(ViewIds.drawer_pcm, new PromoApp("com.ixneren.collagemaker", context, PhotoCollageMakerPromoActivity.class));
    promoApps.put(ViewIds.drawer_fc, new PromoApp("com.ixneren.facechanger2", context, FaceChanger2PromoActivity.class));
    promoApps.put(ViewIds.drawer_sm, new PromoApp("com.ixneren.slideshow", context));
    promoApps.put(ViewIds.drawer_vcm, new PromoApp("com.ixneren.collagemaker.video", context));
    promoApps.put(ViewIds.drawer_tf, new PromoApp("com.ixneren.talkingfriends", context));
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem menuItem) {
    // Only items in the suite group are looked up as promo apps; an id of that group missing from
    // the map returns false at once, without reaching the client listener.
    if (menuItem.getGroupId() == ViewIds.photography_suite_menu_group) {
      PromoApp promoApp = promoApps.get(menuItem.getItemId());
      if (promoApp == null) {
        return false;
      }
      String appPackageName = ActivityViews.getPackageName(activity);
      AnalyticsTracker.getInstance(activity).trackEvent("DrawerPhotographyApplicationClicked", promoApp.packageName, appPackageName);
      
      // Installation is checked live at tap time, so an app installed after the map was built
      // still launches directly.
      if (ActivityViews.isPackageInstalled(activity, promoApp.packageName)) {
        ActivityViews.launchApp(activity, promoApp.packageName, Intent.FLAG_ACTIVITY_SINGLE_TOP);
      } else {
        if (promoApp.activityClass == null) {
          // Percent-encoded referrer. When running in com.ixneren.slideshow it decodes to
          // utm_source=photosuite_drawer&utm_medium=com.ixneren.slideshow.
          String ref = "&referrer=utm_source%3Dphotosuite_drawer%26utm_medium%3D" + appPackageName;
          ActivityViews.openStorePage(activity, promoApp.packageName, ref);
        } else {
          Intent intent = new Intent(activity, promoApp.activityClass);
          intent.putExtra("source", "photosuite_drawer");
          activity.startActivity(intent);
        }
      }
      
      closeDrawer();
    }

    
    // Runs for every item, including promo items already handled above; the drawer closes here
    // only if the client listener reports the click as consumed.
    if (menuItemClickListener != null) {
      if (menuItemClickListener.onMenuItemClick(menuItem)) {
        closeDrawer();
      }
    }

    // Returning false tells NavigationView not to mark the tapped item as selected; setCheckedItem
    // is the way to mark one.
    return false;
   }  

  @Override
  public void openDrawer() {
    super.openDrawer();
  
    // Counted after the base class has opened the drawer.
    AnalyticsTracker.getInstance(activity).trackEvent("DrawerOpened");
  }

  public void setCheckedItem(int itemId) {
    navigationView.setCheckedItem(itemId);
  }

  /**
   * Sets a click listener for menu items in PhotoSuite apps
   */
  public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
    this.menuItemClickListener = menuItemClickListener;
  }

  /**
   * App installation status might change at runtime.  Call this method to refresh it.
   */
  public static void refreshPromoApps(Context context, String excludePackage) {
    // Rebuilding runs each PromoApp constructor again, so installed flags are recomputed; menu
    // visibility already set by existing drawers is left as it was.
    promoApps.clear();
    registerPromoApps(context);
  }
}
