/*
 * Handles incoming data pushes and fires a dose reminder when an overdue-dose push is current for
 * this device. It builds the push's string data once. It then requires kind "dose_overdue", a zone
 * that is empty or equal to HrtMedAlarmReceiver's getZoneId, and both planId and dueAt, before it
 * calls HrtDoseReminder's schedule. A revision, if one is sent, must equal the one stored for the
 * plan under "notif-plans".
 */
package com.tallavia.hrt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

import org.json.JSONObject;

import unnamed.CompactMap;
import unnamed.Equality;
import unnamed.PushMessage;

/** Handles data pushes: a current dose_overdue push for this time zone fires the dose reminder. */
public final class HrtMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(PushMessage message) {
        try {
            // Collect the plain string data entries of the push once and cache them on the message.
            if (message.data == null) {
                BaseBundle bundle = message.bundle;
                CompactMap collected = new CompactMap(0);
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        String text = (String) value;
                        // Keys with a google. or gcm. prefix are dropped, along with from,
                        // message_type and collapse_key, which leaves only the payload fields.
                        if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                                && !key.equals("message_type") && !key.equals("collapse_key")) {
                            collected.put(key, text);
                        }
                    }
                }
                message.data = collected;
            }
            Map<String, String> data = message.data;
            if (!Equality.areEqual(data.get("kind"), "dose_overdue")) return;
            String zone = data.get("zone");
            // For example, a push with zone "Europe/Paris" is ignored on a device whose getZoneId
            // returns "UTC".
            if (zone != null && zone.length() != 0 && !HrtMedAlarmReceiver.Companion.getZoneId().equals(zone)) return;
            String planId = data.get("planId");
            if (planId == null) return;
            String dueIso = data.get("dueAt");
            if (dueIso == null) return;
            SharedPreferences prefs = getSharedPreferences("hrt-push", Context.MODE_PRIVATE);
            String stored = prefs.getString("notif-plans", "{}");
            JSONObject plans = new JSONObject(stored != null ? stored : "{}");
            JSONObject entry = plans.optJSONObject(planId);
            String revision = entry != null ? entry.optString("revision") : null;
            // A push without a revision skips this check; a push whose revision differs from the
            // stored one is dropped, and so is one whose plan is not stored.
            if (data.get("revision") != null && !Equality.areEqual(data.get("revision"), revision)) return;
            HrtDoseReminder.companion.schedule(this, planId, dueIso);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
