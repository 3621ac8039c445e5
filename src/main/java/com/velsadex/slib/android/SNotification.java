/*
 * Posts and removes one notification per instance. A static counter gives each instance its own
 * id, so repeated send calls replace that instance's earlier notification and cancel removes only
 * it. The ring and vibrate choices fixed at construction pick the sound and vibration defaults. An
 * optional activity class makes tapping the notification open that activity.
 */
package com.velsadex.slib.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class SNotification {
    /**
     * Incremented once per instance, so the first instance posts under 1000 and the next under
     * 1001.
     */
    private static int sId = 1000;

    private static final boolean DEBUG = false;
    private static final String TAG = "SNotification";

    private Context mContext;
    private int mId;
    private boolean mNeedVib;
    private boolean mNeedRing;
    private int mIconSmall;
    private int mIconLarge;

    public SNotification(Context context, int small_icon_res, int large_icon_res, boolean need_ring, boolean need_vib) {
        mContext = context;
        mIconSmall = small_icon_res;
        mIconLarge = large_icon_res;
        mNeedRing = need_ring;
        mNeedVib = need_vib;
        mId = sId ++;
    }

    public void cancel() {
        if (mContext != null) {
            // Removes only this instance's notification, posted under mId.
            NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(mId);
        }
    }

    public void send(String title, String content) {
        send(title, content, null);
    }

    public void send(String title, String content, Class<?> cls) {
        if (mContext != null) {
            NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext);

            int defaults = 0;
            // Both flags give DEFAULT_ALL, one flag gives only sound or only vibration, and
            // neither leaves 0, meaning silent.
            if (mNeedRing && mNeedVib)
                defaults = Notification.DEFAULT_ALL;
            else if (mNeedRing)
                defaults = Notification.DEFAULT_SOUND;
            else if (mNeedVib)
                defaults = Notification.DEFAULT_VIBRATE;

            nb.setSmallIcon(mIconSmall)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mIconLarge))
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

            if (cls != null) {
                Intent launchIntent = new Intent();
                launchIntent.setClass(mContext, cls);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means instances that open the same class
                // share one PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                nb.setContentIntent(pi);
            }

            NotificationManager notificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = nb.build();
            // This assignment replaces the flags built so far instead of adding to them; ongoing
            // marks the notification as an ongoing event, and auto-cancel removes it when tapped.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(mId, notification);
        }
    }
}
