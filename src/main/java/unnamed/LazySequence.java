/*
 * Wraps one iterator as an Iterable. Every call to iterator() returns that same iterator, so a
 * second pass finds nothing left.
 */
package unnamed;

import java.util.Iterator;

/** A lazy sequence over an iterator; it can be gone through once. */
public class LazySequence implements Iterable<Object> {
    private final Iterator<?> items;

    public LazySequence(Iterator<?> items) {
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<Object> iterator() {
        return (Iterator<Object>) items;
    }
}
