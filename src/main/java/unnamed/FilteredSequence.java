/*
 * Wraps a filtering stream over the source's single iterator. Consuming this sequence also
 * consumes the source, which cannot be gone through again.
 */
package unnamed;

import java.util.stream.StreamSupport;

/** The items of a sequence that the filter accepts, found lazily as they are asked for. */
public final class FilteredSequence extends LazySequence {
    public FilteredSequence(LazySequence source, KeyFilter filter) {
        super(StreamSupport.stream(source.spliterator(), false).filter(filter::accepts).iterator());
    }
}
