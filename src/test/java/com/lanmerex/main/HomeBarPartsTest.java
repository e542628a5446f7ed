package com.lanmerex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.Components.VideoPlayerSeekBar;

import java.util.ArrayList;
import java.util.List;

import app.contacts.theme.UnitActionBinder;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.view.EmptyTouchView;
import com.lanmerex.view.SeekbarView;

/** The seek bar under the home's video views and the unit sheet row of the home tab bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeBarPartsTest {

    @Test
    public void dragInsideTheBarMovesProgressAndReportsTheEndOnRelease() {
        Context context = RuntimeEnvironment.getApplication();
        SeekbarView view = new SeekbarView(context, null);
        List<String> heard = new ArrayList<>();
        view.setSeekBarListener(new VideoPlayerSeekBar.SeekBarDelegate() {
            @Override public void onSeekBarDrag(float progress) { heard.add("drag " + progress); }
            @Override public void onSeekBarDragStart() { heard.add("start"); }
            @Override public void onSeekBarDragEnd() { heard.add("end"); }
        });
        VideoPlayerSeekBar bar = view.videoPlayerSeekbar;
        bar.setSize(200 + 2 * (int) dpPadding(), 20);
        // A press below the bar is not the bar's.
        assertFalse(view.handleTouch(MotionEvent.ACTION_DOWN, 50f, 30f));
        assertFalse(view.handleTouch(MotionEvent.ACTION_MOVE, 50f, 10f));

        assertTrue(view.handleTouch(MotionEvent.ACTION_DOWN, dpPadding() + 50f, 10f));
        assertTrue(view.handleTouch(MotionEvent.ACTION_MOVE, dpPadding() + 150f, 10f));
        assertEquals(0.75f, bar.getProgress(), 0.001f);
        // Past the end it stops at 1.
        assertTrue(view.handleTouch(MotionEvent.ACTION_MOVE, 10_000f, 10f));
        assertTrue(view.handleTouch(MotionEvent.ACTION_UP, 10_000f, 10f));
        assertEquals(List.of("start", "drag 1.0", "end"), heard);

        // The overlay hands a sideways move to the bar as a new press at the bar's height.
        EmptyTouchView overlay = new EmptyTouchView(context);
        overlay.setSeekbarView(view);
        new FrameLayout(context).addView(overlay);
        view.layout(0, 0, 200 + 2 * (int) dpPadding(), 20);
        overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60f, 5f, 0));
        assertTrue(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dpPadding() + 100f, 5f, 0)));
        assertTrue(bar.isDragging());
        assertEquals(0.5f, bar.getProgress(), 0.001f);
    }

    @Test
    public void unitSheetRowNamesItsButtonsThenHandsThemToTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> seen = new ArrayList<>();
        UnitActionBinder item = new UnitActionBinder(binding -> {
            seen.add(binding.sheetButtonRemove.getText() + "/" + binding.sheetButtonEdit.getText());
            binding.sheetButtonEdit.setText("Rename");
        });
        UnitBinder binder = new UnitBinder(UnitActionBinder.class);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        BaseViewHolder holder = binder.createHolder(list, 0);
        holder.onBindData(item);
        assertEquals(List.of("Remove/Edit"), seen);
        android.widget.TextView edit = holder.itemView.findViewById(org.telegram.messenger.R.id.sheet_button_edit);
        assertEquals("Rename", edit.getText().toString());
    }

    private static float dpPadding() {
        return org.telegram.messenger.AndroidUtilities.dp(2f);
    }
}
