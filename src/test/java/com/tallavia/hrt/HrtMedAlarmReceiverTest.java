/*
 * Runs HrtMedAlarmReceiver under Robolectric against the "hrt-push" preferences, whose
 * "med-alarm-queue" JSON maps each slot to its identity, zone, dueAt and planId. Each test writes
 * the queue, registers one alarm per slot through the receiver's own createAlarmIntent, then sends
 * alarms or broadcasts. It idles the main looper before reading the state back.
 */
package com.tallavia.hrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HrtMedAlarmReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("hrt-push", Context.MODE_PRIVATE);
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /** Queues the entries, each {"slot":{"identity":...,...}}, and sets their alarms. */
    private String queue(String json) throws Exception {
        JSONObject queue = new JSONObject(json);
        // commit writes synchronously, so the queue is stored before any alarm is sent.
        prefs.edit().putString("med-alarm-queue", json).commit();
        // JSONObject is not Iterable, so a method reference to keys stands in as one, and the
        // for-each calls it once.
        for (String slot : (Iterable<String>) queue::keys) {
            // The alarms are registered so the zone test can read the scheduled set back;
            // deliveries are made by sending the PendingIntent directly.
            alarms.set(AlarmManager.RTC_WAKEUP, 1, alarm(slot, queue.getJSONObject(slot).getString("identity")));
        }
        return json;
    }

    private PendingIntent alarm(String slot, String identity) {
        return HrtMedAlarmReceiver.Companion.createAlarmIntent(context, slot, identity);
    }

    private String queued() {
        // Sent alarms and broadcasts run on the paused main looper, so it is idled before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getString("med-alarm-queue", null);
    }

    @Test
    public void firesQueuedAlarmOnce() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        queue("{\"s1\":{\"identity\":\"i1\",\"zone\":\"America/New_York\",\"dueAt\":1765879200000,\"planId\":\"p1\"},"
                + "\"s2\":{\"identity\":\"i2\",\"zone\":\"America/New_York\",\"dueAt\":2,\"planId\":\"p2\"}}");
        // Firing s1 with its own identity must remove s1 and post p1's reminder, showing dueAt
        // exactly as queued.
        alarm("s1", "i1").send();
        String left = queued();
        assertEquals("[\"s2\"]", new JSONObject(left).names().toString());
        Notification reminder = shadowOf(notifications).getNotification("p1", 0);
        assertEquals("Plan p1 is due at 1765879200000", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Cancelling first lets the repeated delivery prove that it posts nothing and leaves the
        // queue as it was, since s1 is already gone.
        notifications.cancelAll();
        alarm("s1", "i1").send();
        assertEquals(left, queued());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void ignoresDeliveriesThatMatchNoCurrentEntry() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        HrtMedAlarmReceiver.companion.getZoneGeneration(context);
        // s1 has no zone, so it belongs to every zone; s2 is queued for Paris while the default is
        // New York.
        String queue = queue("{\"s1\":{\"identity\":\"i1\",\"dueAt\":1,\"planId\":\"p1\"},"
                + "\"s2\":{\"identity\":\"i2\",\"zone\":\"Europe/Paris\",\"dueAt\":2,\"planId\":\"p2\"}}");
        // None of these deliveries match: a wrong identity, a foreign zone, an unknown slot, and a
        // bare broadcast with no slot.
        alarm("s1", "other").send();
        alarm("s2", "i2").send();
        alarm("unknown", "i1").send();
        context.sendBroadcast(new Intent(context, HrtMedAlarmReceiver.class));
        assertEquals(queue, queued());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void zoneChangeDropsAlarmsOfTheOldZoneOnly() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // The generation is a decimal string, and one zone change must raise it by exactly one.
        long generation = Long.parseLong(HrtMedAlarmReceiver.companion.getZoneGeneration(context));
        queue("{\"a\":{\"identity\":\"i\",\"zone\":\"Europe/Paris\"},\"b\":{\"identity\":\"i\",\"zone\":\"America/New_York\"},"
                + "\"n\":{\"identity\":\"i\"}}");
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The second, identical broadcast must leave the queue, alarms, stored zone and generation
        // as the first left them.
        for (int delivery = 0; delivery < 2; delivery++) {
            context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            assertEquals("[\"b\",\"n\"]", new JSONObject(queued()).names().toString());
            // The last path segment of each alarm intent's data is its slot, so this checks that
            // only a's alarm was dropped.
            assertEquals(List.of("b", "n"), shadowOf(alarms).getScheduledAlarms().stream()
                    .map(alarm -> shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment()).sorted().toList());
            assertEquals("America/New_York", prefs.getString("med-alarm-zone", null));
            assertEquals(String.valueOf(generation + 1), HrtMedAlarmReceiver.companion.getZoneGeneration(context));
        }
    }

    @Test
    public void zoneIdIsCanonicalOrUtc() {
        String[][] cases = {{"US/Eastern", "America/New_York"}, {"Etc/UTC", "UTC"}, {"Etc/GMT", "UTC"}, {"GMT+05:00", "UTC"}};
        for (String[] zoneCase : cases) {
            TimeZone.setDefault(TimeZone.getTimeZone(zoneCase[0]));
            // The input zone is used as the failure message. An alias resolves to its canonical
            // ID, while UTC aliases and a custom offset such as GMT+05:00 give UTC.
            assertEquals(zoneCase[0], zoneCase[1], HrtMedAlarmReceiver.Companion.getZoneId());
        }
    }
}
