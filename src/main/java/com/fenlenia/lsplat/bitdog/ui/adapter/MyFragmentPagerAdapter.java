/*
 * Supplies a fragment pager with a fixed list of fragments and a parallel array of string resource
 * IDs for their tab titles. The page count comes from the fragment list. Titles are resolved
 * through the context each time they are requested, so notifyTabTitle can swap the array and
 * refresh the tabs.
 */
package com.fenlenia.lsplat.bitdog.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private Context mContext;
    /**
     * String resource IDs indexed by page position; the array needs at least as many entries as
     * the fragment list has pages.
     */
    private int[] mTitles;

    /**
     * The caller's list replaces the empty initial list and is used directly, not copied.
     */
    public MyFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments, int[] titles) {
        super(fm);
        this.mFragments = fragments;
        this.mTitles = titles;
        this.mContext = context;
    }

    public void notifyTabTitle(int[] titles) {
        this.mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes the title array and the stored context turns that ID into text,
        // e.g. page 1 shows the string for titles[1].
        return mContext.getString(mTitles[position]);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
