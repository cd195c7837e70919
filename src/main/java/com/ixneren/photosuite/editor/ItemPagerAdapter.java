/*
 * Pager adapter whose pages are the help resource ids first, then the video tags, set through
 * setItems. Page positions map into whichever array covers them.
 */
package com.ixneren.photosuite.editor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixneren.common.android.Logger2;

class ItemPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
  private int[] fragmentIds;
  private String[] fragmentTags;
  private boolean initialized = false;
  
  public ItemPagerAdapter(FragmentManager fm) {
    super(fm);
  }
  
  @Override
  public Fragment getItem(int position) {
    if (!initialized) {
      initialize();
    }
    
    // For example, with 2 ids and 3 tags, positions 0 and 1 are help pages, and position 3 is the
    // video page for tags[1].
    int helpCount = fragmentIds == null ? 0 : fragmentIds.length;
    if (position < helpCount) {
      return HelpFragment.forHelpResource(fragmentIds[position]);
      
    } else {
      return HelpFragment.forVideoFile(fragmentTags[position - helpCount]);
    }
  }

  @Override
  public int getCount() {
    return (fragmentIds == null ? 0 : fragmentIds.length) + (fragmentTags == null ? 0 : fragmentTags.length);
  }
  
  @Override
  public int getItemPosition(Object object) {
    // Forces the pager to rebuild every page after notifyDataSetChanged, so new items replace old
    // fragments.
    return POSITION_NONE;
  }

  final void setItems(int[] resId, String[] videoTag) {
    Logger2.setEnabled(resId == null || resId.length > 0);
    this.fragmentIds = resId;
    this.fragmentTags = videoTag;
    
    notifyDataSetChanged();
    initialized = false;
  }
  
  final boolean hasItems(){
    // True when either array was set, even if it is empty.
    return fragmentIds != null || fragmentTags != null;
  }
  
  
  private void initialize(){
    initialized = true;
    
  }
}
