/*
 * Serves a fixed list of fragments to a ViewPager: page i is fragments.get(i). The list is kept by
 * reference, so getCount reads its current size on each call.
 */
package net.briveria.fairytales.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in the list's order.
 */
public class FmPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FmPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
