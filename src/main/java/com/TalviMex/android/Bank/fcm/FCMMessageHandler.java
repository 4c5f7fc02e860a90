package com.TalviMex.android.Bank.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages. The registration token is kept as gcmToken, which login and sign-up
 * send as regId. A message (data type, title, message, link) is shown as a notification that opens
 * the dashboard on it, or the login screen when nobody is signed in; the screen shows it in a
 * dialog by its type.
 */
public class FCMMessageHandler extends FirebaseMessagingService {

    static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(String token) {
        SharedPrefManager.setPrefVal(this, "gcmToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title") == null ? "" : data.get("title");
        String message = data.get("message") == null ? "" : data.get("message");
        int type;
        try {
            type = Integer.parseInt(data.get("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }

        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);

        Intent intent = new Intent(this, SharedPrefManager.getPrefVal(this, "user_id").equals("")
                ? LoginSignup.class : NewDashboard.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("link", data.get("link"));
        intent.putExtra("came_from_notifications", 1);
        intent.putExtra("app_in_bg", state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The screen is made again, so it reads this message's extras when it is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification has its own id, and its own PendingIntent with its own extras.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.email_white)
                .setContentTitle(title)
                .setContentText(Html.fromHtml(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    /**
     * Cancels every notification of the app (the screens that call it have opened through
     * CommonUtilities.getClassName, which keeps the application context).
     */
    public static void clearNotifications() {
        Context context = CommonUtilities.getAppContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
