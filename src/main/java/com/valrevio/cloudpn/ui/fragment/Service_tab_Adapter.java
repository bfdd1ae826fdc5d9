/*
 * Serves a fixed list of fragments and their titles by position to a FragmentPagerAdapter.
 */
package com.valrevio.cloudpn.ui.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages with their titles, for a ViewPager joined to a TabLayout.
 */
public class Service_tab_Adapter extends FragmentPagerAdapter {
    /**
     * pages and titles are matched by index, so titles needs at least as many entries as pages.
     * getCount follows pages only.
     */
    private final List<Fragment> pages;
    private final List<String> titles;

    public Service_tab_Adapter(FragmentManager fm, List<Fragment> pages, List<String> titles) {
        // With this behaviour only the page on screen reaches the resumed state; the other pages
        // stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
