/*
 * Feeds the discover pager straight from the owning fragment's tool provider: page count,
 * fragments and titles all come from owner.pages, and each tool is cast to a Fragment, so the
 * provider must return Fragment instances.
 */
package com.ixneren.photosuite.editor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

class DiscoverPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final DiscoverFragment owner;

    public DiscoverPagerAdapter(DiscoverFragment owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.pages.getCount();
    }

    @Override
    public Fragment getItem(int position) {

        return (Fragment) owner.pages.getTool(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return owner.pages.getToolName(owner.getContext(), position);
    }
}
