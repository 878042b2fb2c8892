/*
 * Serves a fixed list of fragments to a ViewPager, with one title per page; the list is used as
 * given, not copied, and titles must have at least as many entries as fragments or getPageTitle
 * throws.
 */
package com.veldavio.chain.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a list of fragments, each titled by the title at its index.
 */
public class FragmentTitleAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private String[] titles;

    public FragmentTitleAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager has no fragment for this position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
