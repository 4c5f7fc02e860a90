/*
 * Works as a pass-through screen: it performs its notification action in onCreate and never shows
 * content. The launching intent must carry extras for anything to happen, and if it lacks
 * "notificId", Bundle.getInt falls back to 0.
 */
package com.TalviMex.android.Bank.backgroundservices;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import com.TalviMex.android.Bank.utils.CommonUtilities;

/**
 * Activity with no layout. It cancels the notification whose id comes in the "notificId" extra, and
 * closes.
 */
public class Stop_service extends Activity {

    Upload_image_service conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities.getClassName(this);

        if (getIntent().getExtras() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            // Cancelling an id that has no active notification has no effect.
            notificationManager.cancel(getIntent().getExtras().getInt("notificId"));
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();

    }


}
