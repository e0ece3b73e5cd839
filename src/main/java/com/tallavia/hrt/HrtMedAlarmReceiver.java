/*
 * Runs queued medication alarms kept as JSON in the "hrt-push" preferences, and clears that queue
 * when the device zone differs from the stored one. onReceive first calls onZoneChanged. It then
 * finds the queue entry named by the alarm Uri's last path segment, checks its identity and zone,
 * deletes it and hands its planId and dueAt to HrtDoseReminder. Both paths lock the shared
 * Companion instance, so reads and rewrites of the queue never interleave. createAlarmIntent
 * builds the Uri that onReceive later parses, and getZoneId supplies the zone string that is
 * compared with each entry and stored as "med-alarm-zone".
 */
package com.tallavia.hrt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.Capacity;
import unnamed.Equality;
import unnamed.FilteredSequence;
import unnamed.KeyFilter;
import unnamed.LazySequence;
import unnamed.Sequences;
import unnamed.Strings;

/** Fires queued medication alarms and drops queued alarms when the device time zone changes. */
public final class HrtMedAlarmReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion();

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            synchronized (companion) {
                // Runs first so that entries queued under an earlier zone are cancelled and
                // removed before the lookup below.
                companion.onZoneChanged(context);
                Uri data = intent.getData();
                if (data == null) return;
                String slot = data.getLastPathSegment();
                if (slot == null) return;
                String identity = intent.getStringExtra("identity");
                SharedPreferences prefs = context.getSharedPreferences("hrt-push", Context.MODE_PRIVATE);
                String stored = prefs.getString("med-alarm-queue", "{}");
                JSONObject queue = new JSONObject(stored != null ? stored : "{}");
                JSONObject entry = queue.optJSONObject(slot);
                if (entry == null) return;
                // Only a broadcast whose identity extra matches the stored entry may fire it; on a
                // mismatch the entry stays queued.
                if (!Equality.areEqual(entry.getString("identity"), identity)) return;
                String zone = entry.optString("zone");
                // An empty zone on the entry matches any zone; otherwise the entry fires only in
                // the zone it was queued for.
                if (zone.length() > 0 && !zone.equals(Companion.getZoneId())) return;
                long dueAt = entry.getLong("dueAt");
                // The entry is removed and committed before scheduling, so a second delivery for
                // the same slot finds no entry and returns at the null check.
                queue.remove(slot);
                prefs.edit().putString("med-alarm-queue", queue.toString()).commit();
                String planId = entry.getString("planId");
                HrtDoseReminder.companion.schedule(context, planId, String.valueOf(dueAt));
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException leave onReceive without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        public static PendingIntent createAlarmIntent(Context context, String slot, String identity) {
            Intent intent = new Intent(context, HrtMedAlarmReceiver.class).setData(new Uri.Builder().scheme("hrt-alarm").authority("slot").appendPath(slot).build()).putExtra("identity", identity);
            // Every slot uses request code 0. Extras are ignored when intents are matched, so
            // cancelling with any identity hits the same alarm.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        public static String getZoneId() {
            String zone = TimeZone.getDefault().getID();
            String canonical = android.icu.util.TimeZone.getCanonicalID(zone);
            if (canonical != null) zone = canonical;
            String[] generic = {"Etc/UTC", "Etc/GMT"};
            LinkedHashSet<String> genericZones = new LinkedHashSet<>(Capacity.forSize(generic.length));
            for (int i = 0; i < generic.length; i++) {
                genericZones.add(generic[i]);
            }
            // For example, "Etc/GMT" and IDs with no slash give "UTC", while "Europe/Paris" is
            // returned unchanged.
            if (!genericZones.contains(zone) && Strings.indexOf('/', 2, zone) >= 0) return zone;
            return "UTC";
        }

        /**
         * Applies any pending zone change, then returns the counter that onZoneChanged raises on
         * each change, so two readings differ if the zone moved between them.
         */
        public final String getZoneGeneration(Context context) {
            synchronized (this) {
                onZoneChanged(context);
                return String.valueOf(context.getSharedPreferences("hrt-push", Context.MODE_PRIVATE).getLong("med-alarm-zone-generation", 0));
            }
        }

        public final void onZoneChanged(Context context) {
            synchronized (this) {
                try {
                    String zoneId = getZoneId();
                    SharedPreferences prefs = context.getSharedPreferences("hrt-push", Context.MODE_PRIVATE);
                    // A missing stored zone, as on first use, differs from any ID, so the first
                    // call also runs the cleanup and raises the generation from 0 to 1.
                    if (Equality.areEqual(prefs.getString("med-alarm-zone", null), zoneId)) return;
                    String stored = prefs.getString("med-alarm-queue", "{}");
                    JSONObject queue = new JSONObject(stored != null ? stored : "{}");
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Iterator<String> keys = queue.keys();
                    LazySequence slots = Sequences.asSequence(keys);
                    KeyFilter filter = new KeyFilter(0, queue, zoneId);
                    // Matching slots are copied into a list before any removal, so the queue is
                    // not changed while its key iterator is still in use.
                    for (String slot : (List<String>) Sequences.toList(new FilteredSequence(slots, filter))) {
                        alarmManager.cancel(createAlarmIntent(context, slot, ""));
                        queue.remove(slot);
                    }
                    // The pruned queue, the new zone and the raised generation are written in one
                    // synchronous commit.
                    prefs.edit().putString("med-alarm-queue", queue.toString()).putString("med-alarm-zone", zoneId).putLong("med-alarm-zone-generation", prefs.getLong("med-alarm-zone-generation", 0) + 1).commit();
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
