/*
 * Supplies the four pages of a tabbed pager. Pages 0 and 2 are swappable slots that start as the
 * category and speaker dashboards. Page 1 is a BayansFragment with the Trending view type, and
 * page 3 is a UserFragment. Swapping a slot through setZeroFragment or setSecondFragment calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE and ids come from object
 * identity, the pager then drops the old fragment and adds the new one instead of reusing it.
 */
package com.bravaren.bayanstube;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravaren.bayanstube.fragments.BayanFragmentViewType;
import com.bravaren.bayanstube.fragments.BayansFragment;
import com.bravaren.bayanstube.fragments.DashboardCategoryFragment;
import com.bravaren.bayanstube.fragments.DashboardSpeakerFragment;
import com.bravaren.bayanstube.fragments.UserFragment;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */

class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The getters return these originals even after a slot has been swapped, so a caller can put a
     * dashboard back.
     */
    private Fragment dashCategoryFragment = new DashboardCategoryFragment();
    private Fragment dashSpeakerFragment = new DashboardSpeakerFragment();
    private UserFragment dashUserFragment;
    Fragment zeroFragment, secondFragment;
    private BayansFragment dashTrendingFragment;

    SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        zeroFragment = dashCategoryFragment;
        secondFragment = dashSpeakerFragment;

        Bundle bb = new Bundle();
        bb.putString(BayanFragmentViewType.paramName(), BayanFragmentViewType.Trending.name());

        dashTrendingFragment = new BayansFragment();
        dashTrendingFragment.setArguments(bb);
        dashUserFragment = new UserFragment();
    }

    Fragment getCategoryFragment() {
        return dashCategoryFragment;
    }

    Fragment getSpeakerFragment() {
        return dashSpeakerFragment;
    }

    void setZeroFragment(Fragment zeroFragment) {
        this.zeroFragment = zeroFragment;
        notifyDataSetChanged();
    }

    void setSecondFragment(Fragment secondFragment) {
        this.secondFragment = secondFragment;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 gets a fresh UserFragment, although getCount limits the
        // pager to positions 0 to 3.
        return position == 0 ? zeroFragment : (position == 1) ?
                dashTrendingFragment : (position == 2) ?
                secondFragment : (position == 3) ?
                dashUserFragment : new UserFragment();
    }

    /**
     * Each fragment has its own id, so a swapped page is not mistaken for the one it replaced.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(getItem(position));
    }

    @Override
    public int getCount() {
        // Show 4 total pages.
        return 4;
    }

    /**
     * Every page is reported as changed, so each notifyDataSetChanged rebuilds all four pages, not
     * just the swapped slot.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
