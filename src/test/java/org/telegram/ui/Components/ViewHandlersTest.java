package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ImageReceiver;
import org.telegram.ui.ActionBar.Theme;

import animator.FactorAnimator;
import animator.MetadataHolder;

/**
 * The view handlers that came in with their hosts: each runs against its host and the
 * host's effect is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewHandlersTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void itemChangeLaysTheLayoutOutAgain() {
        AnimatedLinearLayout layout = new AnimatedLinearLayout(activity);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        assertFalse(layout.isLayoutRequested());
        new AnimatedLinearLayoutChangeListener(layout).onItemChanged(new MetadataHolder() {
        });
        assertTrue(layout.isLayoutRequested());
    }

    @Test
    public void pickerTakesTheThemesDialogBackground() {
        ColorPicker picker = new ColorPicker(activity);
        ColorPickerThemeListener listener = new ColorPickerThemeListener(picker);
        try {
            Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_DARK_THEME));
            listener.didSetColor();
            int dark = ((ColorDrawable) picker.getBackground()).getColor();
            assertEquals(Theme.getDefaultColor(Theme.key_dialogBackground, true), dark);
            Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_LIGHT_THEME));
            listener.didSetColor();
            assertNotEquals(dark, ((ColorDrawable) picker.getBackground()).getColor());
        } finally {
            Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_LIGHT_THEME));
        }
    }

    @Test
    public void wallpaperImageBecomesThePreviewOfTheShownTheme() {
        ThemeSmallPreviewView view = new ThemeSmallPreviewView(activity);
        ChatThemeBottomSheet.ChatThemeItem item = new ChatThemeBottomSheet.ChatThemeItem(null);
        ImageReceiver receiver = new ImageReceiver(view);
        receiver.setDelegate(new ThemePreviewImageDelegate(view, item, null));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        receiver.setImageBitmap(bitmap);
        assertNull(view.getBackground());
        view.chatThemeItem = item;
        receiver.setImageBitmap(bitmap);
        assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());
    }

    @Test
    public void loadedPreviewShowsOnlyForItsIdAndVariant() {
        ThemeSmallPreviewView view = new ThemeSmallPreviewView(activity);
        ChatThemeBottomSheet.ChatThemeItem item = new ChatThemeBottomSheet.ChatThemeItem(null);
        view.chatThemeItem = item;
        view.themeIndex = 1;
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new ThemeSmallPreviewCallback(view, 7L, item, 1).onComplete(new Pair<>(8L, bitmap));
        new ThemeSmallPreviewCallback(view, 7L, item, 0).onComplete(new Pair<>(7L, bitmap));
        assertNull(view.getBackground());
        new ThemeSmallPreviewCallback(view, 7L, item, 1).onComplete(new Pair<>(7L, bitmap));
        assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());
    }

    @Test
    public void tabsKeepEachAnimatorsFactor() {
        TopicsTabsView view = new TopicsTabsView(activity);
        TopicsTabsFactorListener listener = new TopicsTabsFactorListener(view);
        new FactorAnimator(3, listener, null, 200).forceFactor(0.4f);
        new FactorAnimator(5, listener, null, 200).forceFactor(1f);
        assertEquals(0.4f, view.factors.get(3), 0f);
        assertEquals(1f, view.factors.get(5), 0f);
    }

    @Test
    public void avatarFlightEndClosesItsDialogUnlessCanceled() {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        SimpleAvatarView avatar = new SimpleAvatarView(activity);
        avatar.setX(300f);
        avatar.setY(40f);
        ChatEnterViewAnimationEndListener listener = new ChatEnterViewAnimationEndListener(new ChatActivityEnterView(activity), dialog, avatar, 20f, 500f);
        SpringAnimation spring = new SpringAnimation(avatar, DynamicAnimation.X, 300f);
        listener.onAnimationEnd(spring, true, 200f, 5f);
        assertTrue(dialog.isShowing());
        assertEquals(300f, avatar.getX(), 0f);
        listener.onAnimationEnd(spring, false, 300f, 0f);
        assertFalse(dialog.isShowing());
        assertEquals(20f, avatar.getX(), 0f);
        assertEquals(500f, avatar.getY(), 0f);
    }
}
