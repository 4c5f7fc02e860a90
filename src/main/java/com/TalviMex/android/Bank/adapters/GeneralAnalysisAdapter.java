package com.TalviMex.android.Bank.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the analysis screen, in the order of the given list; getItem gives the list's own
 * fragment, so the screen can call it before the pager has shown it.
 */
public class GeneralAnalysisAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public GeneralAnalysisAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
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
