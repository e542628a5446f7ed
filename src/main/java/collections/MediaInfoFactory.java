package collections;

import java.util.Collections;
import java.util.List;

/**
 * Makes the one-item lists that rule tables are written with (CyvoVanRules' blocked hosts).
 */
public final class MediaInfoFactory {
    private MediaInfoFactory() {
    }

    /** A fixed list holding just the given item. */
    public static <T> List<T> create(T item) {
        return Collections.singletonList(item);
    }
}
