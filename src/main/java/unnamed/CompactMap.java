/*
 * A plain HashMap of strings whose constructor only presets the initial capacity.
 */
package unnamed;

import java.util.HashMap;

/** The string map that holds the data entries of a push. */
public final class CompactMap extends HashMap<String, String> {
    public CompactMap(int capacity) {
        super(capacity);
    }
}
