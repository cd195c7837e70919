/*
 * Supplies one pager page for each entry in the activity's tabs list, using the tab's title as the
 * page title. getItem builds a tab's fragment on first request, choosing the type by its
 * PhotoSource and passing in the picker options it needs. It then keeps the fragment on the
 * PickerTab, so later requests reuse it.
 */
package com.ixneren.photopicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PickerPagerAdapter extends FragmentStatePagerAdapter {
  final PhotoPickerActivity activity;

  
  public PickerPagerAdapter(PhotoPickerActivity activity, FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }


  // Creates the tab's fragment on first request
  @Override
  public Fragment getItem(int i) { 
    
    PickerTab tab = activity.tabs.get(i);
    if (tab.fragment == null) {
      switch (tab.source) {
        case GALLERY:
          tab.fragment = new GalleryPickerFragment();
          break;
        case FACES:
          // The faces tab reuses the gallery picker, opened on the selected folder.
          tab.fragment = GalleryPickerFragment.newInstance(activity.options.selectedFolder);
          break;
        case FACEBOOK:
          tab.fragment = new FacebookPickerFragment();
          Bundle fbArgs = new Bundle(1);
          // Passes the intent's Facebook permissions as the fragment argument; these are null when
          // none were set.
          fbArgs.putStringArray("permissions", activity.options.facebookPermissions);
          tab.fragment.setArguments(fbArgs);
          break;
        case SEARCH:
          tab.fragment = new SearchPickerFragment();
          break;
        case INSTAGRAM:
          tab.fragment = new InstagramPickerFragment();
          break;
        case CUSTOM:
          // Custom tabs get a GalleryFragment bound to the custom base URL and id taken from the
          // intent.
          tab.fragment = GalleryFragment.newInstance(activity.options.customBaseUrl, activity.options.customId);
          break;
        default:
          break;
      
      }
    }
    

    
    return tab.fragment;
  }

  @Override
  public int getCount() {
    return activity.tabs.size();
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return activity.tabs.get(position).title;
  }

}
