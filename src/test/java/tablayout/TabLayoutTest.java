package tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutTest {

    /** One tab is selected at a time; listeners hear unselect then select, or reselect; removing the selected tab selects its neighbour. */
    @Test
    public void selectionMovesBetweenTabs() {
        TabLayout layout = new TabLayout(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        layout.addOnTabSelectedListener(new TabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                events.add("select " + tab.getId());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                events.add("unselect " + tab.getId());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                events.add("reselect " + tab.getId());
            }
        });
        for (int id = 1; id <= 3; id++) {
            TabLayout.Tab tab = layout.newTab();
            tab.setId(id);
            layout.addTab(tab, id == 2);
        }
        assertEquals(1, layout.getSelectedTabPosition());

        layout.getChildAt(2).performClick();
        layout.getTab(2).select();
        layout.removeTab(layout.getTab(2));
        assertEquals(List.of("select 2", "unselect 2", "select 3", "reselect 3", "select 2"), events);
        assertEquals(2, layout.getTabCount());
        assertTrue(layout.getTab(1).isSelected());
    }
}
