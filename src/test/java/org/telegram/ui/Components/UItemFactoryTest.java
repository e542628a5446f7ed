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
}
