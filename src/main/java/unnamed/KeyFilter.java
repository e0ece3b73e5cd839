/*
 * Decides for each slot name whether that slot's queued entry names a zone other than zoneId. The
 * shared queue JSON is read again at every call.
 */
package unnamed;

import org.json.JSONObject;

/** Picks the slots of the alarm queue whose entry was queued for another zone than zoneId. */
public final class KeyFilter {
    private final JSONObject queue;
    private final String zoneId;

    /** Kind 0, the only kind, is this zone rule. */
    public KeyFilter(int kind, JSONObject queue, String zoneId) {
        this.queue = queue;
        this.zoneId = zoneId;
    }

    /** An entry with no zone, or an empty one, belongs to every zone and is not picked. */
    public boolean accepts(Object slot) {
        // The slot must be a String, or the cast throws.
        JSONObject entry = queue.optJSONObject((String) slot);
        // A missing entry or a missing zone gives "", so that slot is never picked.
        String zone = entry != null ? entry.optString("zone") : "";
        // With zoneId America/New_York, a slot with zone Europe/Paris is picked, while
        // America/New_York and "" are not.
        return zone.length() > 0 && !zone.equals(zoneId);
    }
}
