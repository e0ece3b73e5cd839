/*
 * Starts HrtMessagingService with intents that the stub push service turns into data messages, and
 * checks which dose_overdue messages post a plan reminder. Each message carries the transport keys
 * and kind dose_overdue unless a pair overrides it. The message is handled during startCommand, so
 * notifications can be read right after it.
 */
package com.tallavia.hrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class HrtMessagingServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
    /**
     * Read when the test instance is built, this is the canonical zone that counts as current for
     * a push.
     */
    private final String zone = HrtMedAlarmReceiver.Companion.getZoneId();

    /** Delivers a dose_overdue data message with these key, value pairs beside the transport keys. */
    private void push(String... pairs) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(context, HrtMessagingService.class)
                .putExtra("from", "sender").putExtra("google.message_id", "m1").putExtra("kind", "dose_overdue");
        for (int i = 0; i < pairs.length; i += 2) {
            // A pair whose key is already set, such as kind, replaces the default value.
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        Robolectric.buildService(HrtMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void doseOverduePushShowsReminder() {
        push("planId", "p1", "dueAt", "2026-12-16T09:00:00Z", "zone", zone);
        Notification reminder = notifications.getNotification("p1", 0);
        assertEquals("Plan p1 is due at 2026-12-16T09:00:00Z", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onlyCurrentDoseOverduePushesShowReminders() {
        // Plan p1 is listed with revision r1, while p2 and p3 are not listed.
        context.getSharedPreferences("hrt-push", Context.MODE_PRIVATE).edit().putString("notif-plans", "{\"p1\":{\"revision\":\"r1\"}}").commit();
        // These are rejected in turn: another kind, a zone other than the current one (chosen so
        // it always differs), no planId, no dueAt, a stale revision, and a revision for an
        // unlisted plan.
        push("kind", "dose_taken", "planId", "p1", "dueAt", "d");
        push("planId", "p1", "dueAt", "d", "zone", zone.equals("Asia/Tokyo") ? "Europe/Paris" : "Asia/Tokyo");
        push("dueAt", "d");
        push("planId", "p1");
        push("planId", "p1", "dueAt", "d", "revision", "r0");
        push("planId", "p2", "dueAt", "d", "revision", "r1");
        assertEquals(0, notifications.getAllNotifications().size());

        // These are accepted: the listed revision, an unlisted plan sent without a revision, and
        // an empty zone, which counts as any zone.
        push("planId", "p1", "dueAt", "d", "revision", "r1");
        push("planId", "p2", "dueAt", "d");
        push("planId", "p3", "dueAt", "d", "zone", "");
        for (String planId : new String[] {"p1", "p2", "p3"}) {
            assertNotNull(planId, notifications.getNotification(planId, 0));
        }
    }
}
