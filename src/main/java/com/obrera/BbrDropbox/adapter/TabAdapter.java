/*
 * Feeds a ViewPager from two parallel lists, fragments and titles, matched by position.
 */
package com.obrera.BbrDropbox.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面：每页一个 Fragment 和它的标题
 */
public class TabAdapter extends FragmentPagerAdapter {

    /**
     * The caller's lists are kept, not copied, so changes to them show through here. getCount
     * follows fragments only, so titles needs at least as many entries.
     */
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    public TabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
