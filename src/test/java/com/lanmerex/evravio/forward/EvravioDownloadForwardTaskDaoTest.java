package com.lanmerex.evravio.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;

import com.lanmerex.channel.TimelineDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forward queue EvravioForwardManager keeps in the timeline database: a task is stored with its
 * items (read back in message order, whatever order they were written in), single items go by key,
 * and deleting the bundle drops the task and its items.
 */
@RunWith(RobolectricTestRunner.class)
public class EvravioDownloadForwardTaskDaoTest {
    private TimelineDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TimelineDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    private static EvravioDownloadForwardTaskItem item(String key, int order) {
        return new EvravioDownloadForwardTaskItem(key, "t1", "m" + key, 100 + order, "f" + key, "", 0,
                new byte[]{1, 2}, 7, order);
    }

    @Test
    public void taskBundleRoundTrip() {
        EvravioDownloadForwardTaskDao dao = db.evravioDownloadForwardTaskDao();
        dao.replaceTask(new EvravioDownloadForwardTask("t1", 0, 0, 0), Arrays.asList(item("b", 2), item("a", 0), item("c", 1)));
        List<String> keys = new ArrayList<>();
        for (EvravioDownloadForwardTaskItem i : dao.queryTaskItems("t1")) keys.add(i.getItemKey());
        assertEquals(Arrays.asList("a", "c", "b"), keys);

        dao.deleteItems(Collections.singletonList("c"));
        assertEquals(2, dao.queryTaskItems("t1").size());
        EvravioDownloadForwardTask task = dao.queryTask("t1");
        task.setStatus(3);
        dao.updateTask(task);
        assertEquals(3, dao.queryTask("t1").getStatus());

        dao.deleteTaskBundle("t1");
        assertNull(dao.queryTask("t1"));
        assertEquals(0, dao.queryTaskItems("t1").size());
    }

    @Test
    public void replacingATaskDropsItemsMissingFromTheNewList() {
        EvravioDownloadForwardTaskDao dao = db.evravioDownloadForwardTaskDao();
        dao.replaceTask(new EvravioDownloadForwardTask("t1", 0, 0, 0), Arrays.asList(item("a", 0), item("b", 1)));
        dao.replaceTask(new EvravioDownloadForwardTask("t1", 0, 0, 0), Collections.singletonList(item("c", 0)));
        List<EvravioDownloadForwardTaskItem> items = dao.queryTaskItems("t1");
        assertEquals(1, items.size());
        assertEquals("c", items.get(0).getItemKey());
    }
}
