/*
 * Collects Android permission names as String constants, so any class can refer to them without
 * typing the strings out; each value is the exact identifier the platform expects, and the
 * trailing comment names its permission group.
 */
package com.TalviMex.android.Bank.utils;

public interface Permissions {

    // Runtime permissions
    // Dangerous permissions

    String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"; // Location
    String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"; // Location
    String READ_CALENDAR = "android.permission.READ_CALENDAR"; // Calendar
    String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR"; // Calendar
    String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS"; // Contacts
    String USE_SIP = "android.permission.USE_SIP"; // Phone
    String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS"; // Phone
    String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH"; // SMS
    String BODY_SENSORS = "android.permission.BODY_SENSORS"; // Sensors
    String RECORD_AUDIO = "android.permission.RECORD_AUDIO"; // Microphone
    String CAMERA = "android.permission.CAMERA"; // Camera
    /**
     * Unlike the others, this one sits under the voicemail prefix rather than android.permission,
     * so it can't be derived from its name.
     */
    String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL"; // Call Log
    String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"; // Storage
    String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
