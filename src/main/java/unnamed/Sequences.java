/*
 * Helpers that wrap an iterator as a single-use sequence and that drain any Iterable into a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Sequences {
    public static LazySequence asSequence(Iterator<?> items) {
        return new LazySequence(items);
    }

    /** The items of the sequence, in order, in a new list. */
    public static List<?> toList(Iterable<?> sequence) {
        List<Object> list = new ArrayList<>();
        // Draining a LazySequence uses up its iterator, so a second toList on it gives an empty
        // list.
        for (Object item : sequence) {
            list.add(item);
        }
        return list;
    }
}
