package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UItemFactoryTest {

    /** Registers itself from its static initializer, as factories of custom rows do. */
    public static class NoteFactory extends UItem.UItemFactory<TextView> {
        static {
            setup(new NoteFactory());
        }

        @Override
        public TextView createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
            return new TextView(context);
        }

        @Override
        public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
            ((TextView) view).setText(item.text);
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public boolean isShadow() {
            return true;
        }
    }

    /** A factory row gets its factory's own view type, view and binding, and the factory decides pressing and sections. */
    @Test
    public void factoryRowIsMadeAndBoundByItsFactory() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<UItem> rows = new ArrayList<>();
        UItem note = UItem.ofFactory(NoteFactory.class);
        note.text = "note";
        rows.add(UItem.asButton(1, "button"));
        rows.add(note);
        rows.add(UItem.asCustomShadow(new View(context)));
        UniversalRecyclerView list = new UniversalRecyclerView(context, 0, 0, false, (items, adapter) -> items.addAll(rows), null, null, null);
        UniversalAdapter adapter = list.adapter;

        int type = adapter.getItemViewType(1);
        assertTrue(type != adapter.getItemViewType(0));
        assertEquals(type, UItem.ofFactory(NoteFactory.class).viewType);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, type);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("note", ((TextView) holder.itemView).getText().toString());
        assertFalse(adapter.isEnabled(holder));
        assertTrue(adapter.isSectionBreak(1));
        assertFalse(adapter.isSectionBreak(0));
        assertTrue(adapter.isSectionBreak(2));
    }

    /** A full-screen row is as tall as the list, less its minus height and (when asked) the list's padding. */
    @Test
    public void fullscreenRowFillsListLessMinusHeightAndPadding() {
        Context context = RuntimeEnvironment.getApplication();
        View pager = new View(context);
        UniversalRecyclerView list = new UniversalRecyclerView(context, 0, 0, false, (items, adapter) -> {
            items.add(UItem.asHeader("top"));
            items.add(UItem.asFullscreenCustom(pager, 50, true));
        }, null, null, null);
        list.setPadding(0, 100, 0, 20);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals(1000 - 100 - 20 - 50, row.getHeight());
        assertEquals(row.getHeight(), pager.getHeight());
    }
}
