/*
 * Backs a ViewPager with a fixed list of fragments and an optional, parallel list of titles. Any
 * index past either list gives null, rather than an exception, for the page or its title.
 */
package com.zaldeto.reader.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	/**
	 * @param titles
	 *            可能为null，此时getPageTitle()返回null
	 */
	public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
			ArrayList<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments != null && fragments.size() > position ? fragments
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The fragment's hashCode serves as its item id, which FragmentPagerAdapter uses to find
		// an existing fragment for reuse.
		return (fragments != null && fragments.size() > position ? fragments
				.get(position).hashCode() : super.getItemId(position));
	}

	@Override
	public int getCount() {
		return (fragments == null ? 0 : fragments.size());
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles != null && titles.size() > position ? titles
				.get(position) : null;
	}
}
