/* Stand-in for the push SDK's message: the extras that a data message came in. */
package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class PushMessage {
    public final Bundle bundle;
    /** The plain data entries, null until a handler collects them. */
    public Map<String, String> data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
