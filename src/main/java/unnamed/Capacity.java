/*
 * Sizes a hash table for a known count. For example, 3 entries give (int)(3 / 0.75f) + 1 = 5.
 */
package unnamed;

public final class Capacity {
    /** A hash capacity that holds this many entries at the default load factor without growing. */
    public static int forSize(int size) {
        return (int) (size / 0.75f) + 1;
    }
}
