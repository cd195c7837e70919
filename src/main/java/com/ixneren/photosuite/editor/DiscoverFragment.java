/*
 * Hosts a tabbed pager of discover pages obtained from ToolProviderLocator and hooks its tabs into
 * the host EditorActivity's tab layout. Each DiscoverPage method fans out to each tool the
 * provider returns, summing badge counts, joining item lists or stopping at the first pending
 * tool. Page changes refresh all tools, close popups, show the bottom bar only on the first page,
 * and on the second page log an event and switch promo tips off.
 */
package com.ixneren.photosuite.editor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.locator.ToolProvider;
import com.ixneren.photosuite.editor.locator.ToolProviderLocator;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment implements DiscoverPage {
    /**
     * Set in onCreateView, so the fan-out methods below need the view to have been created first;
     * the pager adapter reads it too.
     */
    ToolProvider pages;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.photosuite_editor_fragment_discover, container, false);

        pages = ToolProviderLocator.getToolProvider();

        ViewPager viewPager = (ViewPager) v.findViewById(ViewIds.view_pager);
        // The adapter takes this fragment's child manager, not the host activity's fragment
        // manager.
        viewPager.setAdapter(new DiscoverPagerAdapter(this, getChildFragmentManager()));

        TabLayout tabLayout = getHostActivity().getTabLayout();
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                refreshAll();
                getHostActivity().dismissPopups();

                getHostActivity().setBottomBarVisible(i == 0);

                // Only the second tab, index 1, logs the event; promo tips are turned off and
                // saved asynchronously the first time, and later selections find them already off.
                if (i == 1) {
                    AnalyticsFactory.getAnalytics().trackEvent("discoverPlayTabSelected");

                    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(getContext());
                    if (prefs.isPromoTipsEnabled()) {
                        prefs.setPromoTipsEnabled(false);
                        prefs.saveAsync();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        return v;
    }

    /**
     * Casts the activity, so this fragment only works when hosted by EditorActivity; another host
     * throws ClassCastException.
     */
    public EditorActivity getHostActivity() {
        return (EditorActivity) getActivity();
    }

    @Override
    public void pauseAll() {
        for (int i = 0; i < pages.getCount(); i++) {
            pages.getTool(i).pauseAll();
        }
    }

    @Override
    public void resumeAll() {
        for (int i = 0; i < pages.getCount(); i++) {
            pages.getTool(i).resumeAll();
        }
    }

    @Override
    public int getBadgeCount() {
        int count = 0;

        // Sums the badges of each tool, e.g. tools with 2, 0 and 3 badges give 5.
        int pointsCount = pages.getCount();
        for (int i = 0; i < pointsCount; i++) {
            count += pages.getTool(i).getBadgeCount();
        }

        return count;
    }

    @Override
    public List<String> getItems() {
        List<String> items = new ArrayList<>();
        int count = pages.getCount();
        for (int i = 0; i < count; i++) {
            List<String> curList =  pages.getTool(i).getItems();
            // Tools that return null are skipped, so the combined list is never null.
            if (curList != null) {
                items.addAll(curList);
            }
        }

        return items;
    }

    @Override
    public void refreshAll() {
        for (int i = 0; i < pages.getCount(); i++) {
            pages.getTool(i).refreshAll();
        }
    }

    @Override
    public void setActive(boolean active) {
        for (int i = 0; i < pages.getCount(); i++) {
            pages.getTool(i).setActive(active);
        }
    }

    @Override
    public void destroyAll() {
        for (int i = 0; i < pages.getCount(); i++) {
            pages.getTool(i).destroyAll();
        }
    }

    @Override
    public boolean hasPending() {
        for (int i = 0; i < pages.getCount(); i++) {
            // Returns as soon as one tool reports pending work; with no tools the result is false.
            if (pages.getTool(i).hasPending()) {
                return true;
            }
        }

        return false;
    }

    void selectTab(int i) {
        TabLayout tabLayout = getHostActivity().getTabLayout();

        // Indices outside the tab layout's range are ignored rather than failing.
        if (i >= 0 && i < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.select();
        }
    }
}
