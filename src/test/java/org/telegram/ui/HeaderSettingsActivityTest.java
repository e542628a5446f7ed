package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.SimpleActionBar;
import org.telegram.ui.ActionBar.SimpleActionBarDoneButton;
import org.telegram.ui.ActionBar.SimpleActionBarMenuItem;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.utils.settings.SharedSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderSettingsActivityTest {

    /**
     * The screen opens in LaunchActivity under its simple action bar with the Save button (the back
     * button's pill on the bar's glass, BaseFragmentSimpleGlass, over the bar's background), shows
     * the stored choice checked, and a tap on another style or shape row stores it (in the shared
     * settings file too), moves the check and rebuilds the Save button in the new look.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensWithTitleAndRowsAndStoresChosenStyleAndShape() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedSettings.headerDoneButtonStyle.set(SimpleActionBarDoneButton.Style.ACCENT);
        SharedSettings.headerDoneButtonShape.set(SimpleActionBarDoneButton.Shape.ICON);
        HeaderSettingsActivity fragment = new HeaderSettingsActivity();
        activity.presentFragment(fragment);
        ShadowLooper.idleMainLooper();

        assertSame(fragment, activity.getLastFragment());
        SimpleActionBar bar = findBar(fragment.getFragmentView());
        assertNotNull(bar);
        SimpleActionBarDoneButton save = bar.getDoneButton();
        assertTrue(bar.isShown());
        assertEquals("Header", bar.getTitle());
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        View back = bar.getBackButton();
        assertNotEquals(fragment.getThemedColor(Theme.key_windowBackgroundGray), bitmap.getPixel((int) back.getX() + 1, (int) (back.getY() + back.getHeight() / 2f)));
        assertNotNull(save);
        assertTrue(save.isActive());
        assertEquals(SimpleActionBarDoneButton.Style.ACCENT, save.getStyle());

        UniversalRecyclerView list = fragment.listView;
        assertEquals(11, list.adapter.getItemCount());
        assertEquals("Accent", list.adapter.getItem(1).text.toString());
        assertTrue(list.adapter.getItem(1).checked);
        assertFalse(list.adapter.getItem(2).checked);

        tapRow(list, 2); // Glass
        assertEquals(SimpleActionBarDoneButton.Style.GLASS, SharedSettings.headerDoneButtonStyle.get());
        assertEquals("GLASS", ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getString("headerDoneButtonStyle", null));
        assertFalse(list.adapter.getItem(1).checked);
        assertTrue(list.adapter.getItem(2).checked);
        assertEquals(SimpleActionBarDoneButton.Style.GLASS, bar.getDoneButton().getStyle());

        tapRow(list, 6); // Text
        assertEquals(SimpleActionBarDoneButton.Shape.TEXT, SharedSettings.headerDoneButtonShape.get());
        assertTrue(list.adapter.getItem(6).checked);
        SimpleActionBarDoneButton textButton = bar.getDoneButton();
        assertEquals(SimpleActionBarDoneButton.Shape.TEXT, textButton.getShape());

        tapRow(list, 9); // Has changes: turns the Save button inactive without storing anything
        assertFalse(bar.getDoneButton().isActive());
        assertEquals(SimpleActionBarDoneButton.Style.GLASS, SharedSettings.headerDoneButtonStyle.get());
    }

    /**
     * The glass toolbar's search: its search item opens the field and the listener hears the
     * typing; Back (the bar's back button or the system's) closes the search, and leaves the screen
     * only once it is closed; while the action mode shows, the search does not open. (A bar of its
     * own: the screen's done button would tie the shared settings to this test's application.)
     */
    @Test
    public void glassBarSearchOpensClosesAndWaitsForActionMode() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SimpleActionBar bar = new SimpleActionBar(activity, null);
        List<String> heard = new ArrayList<>();
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                heard.add("item " + id);
            }
        });
        SimpleActionBarMenuItem item = bar.createMenu().addItem(1, 0);
        item.setIsSearchField(true).setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            @Override
            public void onSearchExpand() {
                heard.add("expand");
            }

            @Override
            public void onSearchCollapse() {
                heard.add("collapse");
            }

            @Override
            public void onTextChanged(EditText editText) {
                heard.add(editText.getText().toString());
            }
        });
        bar.setSearchItem(item);

        item.performClick();
        assertTrue(bar.isSearchFieldVisible());
        bar.getSearchField().setText("glass");
        bar.getBackButton().performClick();
        assertFalse(bar.isSearchFieldVisible());
        bar.getBackButton().performClick();
        assertTrue(bar.openSearchField(false, false));
        assertTrue(bar.onBackPressed());
        assertFalse(bar.onBackPressed());
        assertEquals(Arrays.asList("", "expand", "glass", "collapse", "item -1", "", "expand", "collapse"), heard);

        bar.createActionMode();
        bar.showActionMode(false);
        assertFalse(bar.openSearchField(false, false));
        bar.hideActionMode();
        assertTrue(bar.openSearchField(false, false));
    }

    private static SimpleActionBar findBar(View view) {
        if (view instanceof SimpleActionBar) return (SimpleActionBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SimpleActionBar bar = findBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) return bar;
            }
        }
        return null;
    }

    private static void tapRow(UniversalRecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " on screen", row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
