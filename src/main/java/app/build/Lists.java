/*
 * Builds unmodifiable lists, choosing the lightest form for zero, one or more elements.
 */
package app.build;

import java.util.Collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class Lists {
    public static <T> List<T> listOf(T... elements) {
        int length = elements.length;
        // Two or more elements yield an unmodifiable view backed by the varargs array. For
        // example, three elements give a wrapped Arrays.asList.
        return length != 0 ? length != 1 ? Collections.unmodifiableList(Arrays.asList(elements)) : Collections.singletonList(elements[0]) : Collections.emptyList();
    }

    public static <T> List<T> singletonList(T element) {
        return Collections.singletonList(element);
    }
}
