package com.lanmerex.recent.entity;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * RecentDialogInfoDao_Impl stores through Room: one row per dialog (a later use replaces the
 * earlier one), read back newest first, and single rows can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentDialogInfoDaoTest {
    private RecentDialogTestDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RecentDialogTestDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void recentDialogsComeBackNewestFirst() {
        RecentDialogInfoDao dao = db.recentDialogInfoDao();
        dao.updateAllData(Arrays.asList(new RecentDialogInfo(10L, 100L), new RecentDialogInfo(-20L, 200L)));
        dao.update(new RecentDialogInfo(10L, 300L));
        List<RecentDialogInfo> all = dao.getAll();
        assertEquals(Arrays.asList(new RecentDialogInfo(10L, 300L), new RecentDialogInfo(-20L, 200L)), all);

        dao.deleteDataById(10L);
        assertEquals(Arrays.asList(new RecentDialogInfo(-20L, 200L)), dao.getAll());
    }
}
