package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.SearchExt.SearchExtHelper;

import java.util.HashMap;

/**
 * How the dialog search files its rows: a server hit of a chat found by name joins that row, a
 * message hit takes the chat out of its name section; a section shows five rows until expanded;
 * the global section keeps only labels with rows under them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogSearchManagerTest {

    private static SearchExtHelper.DialogSearchItem item(long dialogId, int type) {
        SearchExtHelper.DialogSearchItem item = new SearchExtHelper.DialogSearchItem(dialogId);
        item.searchType = type;
        return item;
    }

    private static LabelModel label(int kind) {
        LabelModel label = new LabelModel();
        label.searchType = 9;
        label.extraData = kind;
        return label;
    }

    @Test
    public void mergesHitsOfOneDialog() {
        DialogSearchManager manager = new DialogSearchManager();
        SearchEntries entries = new SearchEntries();
        HashMap<SearchExtHelper.DialogSearchItem, SearchEntries.ResultGroup> pool = new HashMap<>();
        SearchEntries.ResultGroup contacts = manager.getOrCreateGroup(0);
        entries.addGroup(contacts);
        SearchExtHelper.DialogSearchItem bea = item(1002, 0);
        contacts.items.add(bea);
        manager.registerItem(pool, bea, contacts);

        SearchExtHelper.DialogSearchItem global = item(1002, 9);
        global.searchDescription = "@bea";
        assertTrue(manager.mergeIntoExisting(entries, pool, global));
        assertEquals("@bea", bea.searchDescription);
        assertEquals(0, bea.searchType);

        assertFalse(manager.mergeIntoExisting(entries, pool, item(1002, 5)));
        assertTrue(contacts.items.isEmpty());
        assertNull(pool.get(bea));
    }

    @Test
    public void collapsedSectionShowsFiveRows() {
        DialogSearchManager manager = new DialogSearchManager();
        SearchEntries entries = new SearchEntries();
        SearchEntries.ResultGroup groups = manager.getOrCreateGroup(1);
        for (int i = 1; i <= 7; i++) {
            groups.items.add(item(-i, 1));
        }
        entries.addGroup(groups);
        assertEquals(6, entries.size());
        assertTrue(groups.hasCounter());
        assertSame(groups, entries.get(0));
        groups.setCollapsed(false);
        assertEquals(8, entries.size());
        assertEquals(-7L, (long) ((SearchExtHelper.DialogSearchItem) entries.get(7)).key);
    }

    @Test
    public void globalSectionDropsLabelsWithoutRows() {
        DialogSearchManager manager = new DialogSearchManager();
        SearchEntries entries = new SearchEntries();
        SearchEntries.ResultGroup global = manager.getOrCreateGroup(9);
        LabelModel bots = label(2);
        SearchExtHelper.DialogSearchItem bot = item(1005, 9);
        global.items.add(label(0));
        global.items.add(bots);
        global.items.add(bot);
        global.items.add(label(3));
        entries.addGroup(global);
        entries.addGroup(manager.getOrCreateGroup(3));

        manager.pruneEmptyGroups(entries);
        assertEquals(1, entries.groups.size());
        assertEquals(java.util.List.of(bots, bot), global.items);
    }
}
