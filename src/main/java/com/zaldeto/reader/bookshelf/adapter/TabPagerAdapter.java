/*
 * Backs a ViewPager with a list of titled fragments. Replacing the list with setTabs makes the
 * pager drop and recreate every page, and item ids come from the fragment instances.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Tab> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, List<Tab> tabs) {
        super(fm);
        if (tabs != null) {
            this.tabs = tabs;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the ViewPager remove each existing page
        // on notifyDataSetChanged and ask for it again.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter finds fragments it has already added by this id. A tab holding a
        // new fragment instance therefore gets a new id and is not confused with the old fragment
        // at the same position.
        return tabs.get(position).fragment.hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    /**
     * A non-null list is kept by reference, so later changes to the caller's list show through
     * after the next refresh.
     */
    public void setTabs(List<Tab> tabs) {
        if (tabs == null) {
            this.tabs = new ArrayList<>();
        } else {
            this.tabs = tabs;
        }
        notifyDataSetChanged();
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public static class Tab {
        private Fragment fragment;
        private String title;

        public Tab(String title, Fragment fragment) {
            this.fragment = fragment;
            this.title = title;
        }

        Fragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return this.title;
        }

        public Fragment getPageFragment() {
            return this.fragment;
        }
    }
}
