/*
 * Builds and posts a dose notification on the high-importance "dose-reminder" channel, keyed by
 * plan ID as tag with id 0. Tapping the notification dismisses it because auto-cancel is on.
 */
package com.tallavia.hrt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** Shows the dose reminder of a plan as a notification, one per plan. */
public final class HrtDoseReminder {
    public static final Companion companion = new Companion();

    public static final class Companion {
        /** Posts the reminder now; a later one for the same plan replaces it. dueAt is shown as received. */
        public final void schedule(Context context, String planId, String dueAt) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notifying on Android 8 and later. Creating it again
            // with the same ID is allowed, so every call can do it.
            manager.createNotificationChannel(new NotificationChannel("dose-reminder", "Dose reminders", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(context, "dose-reminder")
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle("Dose due")
                    .setContentText("Plan " + planId + " is due at " + dueAt)
                    .setAutoCancel(true)
                    .build();
            // The tests look the reminder up by this tag and id 0.
            manager.notify(planId, 0, notification);
        }
    }
}
