package app.cache2;

import static org.junit.Assert.assertEquals;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Sweeping a list of references drops every cleared entry, the last one too. */
public class ReferenceListsTest {

    @Test
    public void purgeDropsAClearedLastEntry() {
        Object kept = new Object();
        WeakReference<Object> gone = new WeakReference<>(new Object());
        gone.clear();
        List<Reference<Object>> list = new ArrayList<>();
        list.add(new WeakReference<>(kept));
        list.add(gone);
        ReferenceLists.purgeCleared(list);
        assertEquals(1, list.size());
        assertEquals(kept, list.get(0).get());
    }
}
