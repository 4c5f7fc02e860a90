package com.TalviMex.android.Bank.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Pages of the analysis screen, in the order of the given list; getItem gives the list's own
 * fragment, so the screen can call it before the pager has shown it.
 */
public class GeneralAnalysisAdapter extends SignupPagerAdapter {

    public GeneralAnalysisAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager, fragments);
    }
}
