/*
 * Serves a fixed array of fragments to a pager by index, with one page per array element.
 */
package com.draratra.xfqc.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	Fragment[] fragments;
	public ViewPagerAdapter(FragmentManager fm,Fragment[] fragments) {
		super(fm);
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
