package com.TalviMex.android.Bank.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the login screen (Login, then SignUpStep1), in the order of the given list.
 */
public class SignupPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public SignupPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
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
