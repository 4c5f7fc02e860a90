/*
 * Stand-in for the Facebook SDK's ProfileTracker: from startTracking to stopTracking, it is told each change of the current Profile.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ProfileTracker {
    private static final Set<ProfileTracker> tracking =
            Collections.newSetFromMap(new WeakHashMap<ProfileTracker, Boolean>());

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void currentProfileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(tracking)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
