/*
 * Stand-in for the Facebook SDK's Profile: the id and name of the person logged in, made current by a login
 * and cleared by a logout; ProfileTrackers that track are told each change.
 */
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.currentProfileChanged(old, profile);
    }
}
