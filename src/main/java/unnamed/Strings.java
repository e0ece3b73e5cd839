/*
 * Wraps String.indexOf with the text last. A fromIndex past the end gives -1.
 */
package unnamed;

public final class Strings {
    /** Where the char stands in the text, searching from the given index, or -1 where it is absent. */
    public static int indexOf(char c, int fromIndex, String text) {
        return text.indexOf(c, fromIndex);
    }
}
