/*
 * Receives the notification alarms set by FFightActivity.scheduleLocalNotification and shows each
 * as a system notification that opens FFightActivity. onReceive reads the title and icon name
 * extras, and fireNotification resolves a drawable, builds the notification with a back stack,
 * plays the default notification sound and posts it under one fixed ID.
 */
package com.dradavex.ffight;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class FFightAlarmReceiver extends BroadcastReceiver {
    static String TAG = FFightAlarmReceiver.class.getSimpleName();
    static final String mFFightBundle = "com.drarerix.frightfight";
    static final String mDefaultAppIconName = "app_icon";
    /**
     * Holds the context of the current broadcast so fireNotification can use it; set on each
     * onReceive.
     */
    Context mContext = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context; 
        // Both extras are written by scheduleLocalNotification.
        String pushMessage = intent.getExtras().getString("title");
        String iconName = intent.getExtras().getString("icon");
        fireNotification(pushMessage, iconName);
    }
    
    void fireNotification(String title, String customNotificationAppIcon) {
        Log.d(TAG, "Try rise notification " + title);
        if (title == null || title.length() == 0 || title.equals("")) {
            Log.d(TAG, "Try to shedule notification with empty message ");
            return;
        }
        // getIdentifier returns 0 when no drawable of that name exists in the given package.
        int iconId = mContext.getResources().getIdentifier(mDefaultAppIconName, "drawable", mFFightBundle);
        if (customNotificationAppIcon != null && customNotificationAppIcon.length() != 0) {
            int custIconId = mContext.getResources().getIdentifier(customNotificationAppIcon, "drawable", mFFightBundle);
            Log.d(TAG, "Try set custom icon with name " + customNotificationAppIcon);
            // A custom icon replaces the default only when its lookup succeeded.
            if (custIconId != 0) {
                iconId = custIconId;
            } else {
                Log.d(TAG, "Failed set custom icon with name " + customNotificationAppIcon);
            }
        } else {
            Log.d(TAG, "Set default icon with id " + iconId);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(title);

        Intent resultIntent = new Intent(mContext, FFightActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Adds the activity's declared parent chain so Back from the opened activity follows that
        // stack instead of leaving the app.
        stackBuilder.addParentStack(FFightActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
        // Plays the default notification sound directly rather than through the notification
        // builder.
        r.play();
        
        // A fixed ID means each new notification replaces one from this receiver that is still
        // shown.
        notificationManager.notify(100500, builder.build());
        Log.d(TAG, "Done rising notification");
    }

}
