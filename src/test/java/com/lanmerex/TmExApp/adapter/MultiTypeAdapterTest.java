package com.lanmerex.TmExApp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    /** Creates a TextView holder and records the sub-type offset it was asked for. */
    static class StringBinder extends ItemBinder {
        final List<Integer> created = new ArrayList<>();

        StringBinder() {
            super(String.class);
        }

        @Override
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            created.add(viewType);
            return new BaseViewHolder(new TextView(parent.getContext())) {
                @Override
                public void onBindData(Object data) {
                    ((TextView) itemView).setText((String) data);
                }
            };
        }
    }

    @Test
    public void viewTypeIsSequencePlusSubTypeAndHolderGetsOffsetBack() {
        AdapterDataSource context = new AdapterDataSource();
        MultiTypeAdapter adapter = new MultiTypeAdapter(context);
        StringBinder strings = new StringBinder();
        strings.registerSubViewTypeSelection(data -> ((String) data).startsWith("#"));
        adapter.registerHolderFactory(strings);
        adapter.setData(Arrays.asList("plain", "#tag", 42));

        assertEquals(1000, adapter.getItemViewType(0));
        assertEquals(1001, adapter.getItemViewType(1));
        // No factory takes an Integer: the unknown type, shown as an empty row.
        int unknown = adapter.getItemViewType(2);
        assertEquals(Integer.MIN_VALUE, unknown);

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        BaseViewHolder tagHolder = adapter.onCreateViewHolder(parent, 1001);
        assertEquals(Arrays.asList(1), strings.created);
        assertSame(context, tagHolder.mDomainContext);
        adapter.onBindViewHolder((RecyclerView.ViewHolder) tagHolder, 1, new ArrayList<>());
        assertEquals("#tag", ((TextView) tagHolder.itemView).getText().toString());

        View empty = adapter.onCreateViewHolder(parent, unknown).itemView;
        assertTrue(empty instanceof Space);
    }

    @Test
    public void notifyingListReportsChangesToAdapterAndObservers() {
        MultiTypeAdapter adapter = new MultiTypeAdapter(new AdapterDataSource());
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("adapter insert " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("adapter remove " + positionStart);
            }
        });
        NotifyingList list = new NotifyingList(new ArrayList<>(Arrays.asList("a", "b")));
        list.notifier.observers.add(new SummaryRequester() {
            @Override
            public void onItemRemoved(int position, Object payload) {
                events.add("observer remove " + position + " " + payload);
            }
        });
        list.attach(adapter);
        assertSame(list.data, adapter.getData());

        list.add("c");
        list.remove("b");
        assertEquals(Arrays.asList("adapter insert 2+1", "adapter remove 1", "observer remove 1 b"), events);
        assertEquals(Arrays.asList("a", "c"), adapter.getData());

        // Detaching clears the adapter only while it still shows this list.
        list.attach(null);
        assertEquals(0, adapter.getItemCount());
    }

    interface Clicks extends DomainContext {
        void click(String text);
    }

    /** SuperAdapter picks the factory by the item's class, hands every holder the typed context, and shows other items as empty rows. */
    @Test
    public void superAdapterBindsByClassWithTypedContext() {
        List<String> clicked = new ArrayList<>();
        SuperAdapter<Clicks> adapter = new SuperAdapter<>(clicked::add);
        adapter.registerHolderFactory(new HolderFactor<String>(String.class) {
            @Override
            protected SuperViewHolder<?, String> createHolder(ViewGroup parent, int viewType) {
                return new SuperViewHolder<Clicks, String>(new TextView(parent.getContext())) {
                    @Override
                    public void onBindData(String data) {
                        itemView.setOnClickListener(v -> mDomainContext.click(data));
                    }
                };
            }
        });
        adapter.setData(Arrays.asList("a", 1L));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecyclerView.ViewHolder text = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(text, 0);
        text.itemView.performClick();
        assertEquals(Arrays.asList("a"), clicked);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView instanceof Space);
    }
}
