/*
 * Callback pair for showing a given fragment with a bundle, and for hiding one.
 */
package com.TalviMex.android.Bank.listeners;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface OnInvokingFragment {

    void invokeFragment(Fragment fragment, Bundle bundle);

    void hideFragment();

}
