package org.telegram.ui.Components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PhotoViewer;

/** A link's embedded video plays in the sheet (its embed URL loaded), and Close dismisses it; no screen, no sheet. */
@RunWith(RobolectricTestRunner.class)
public class EmbedBottomSheetTest {

    @Test
    public void embedUrlPlaysInSheetAndCloseDismisses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        shadowOf(Looper.getMainLooper()).idle();

        EmbedBottomSheet sheet = EmbedBottomSheet.show(chat, null, new PhotoViewer.EmptyPhotoViewerProvider(), "VideoSite", "Tomato pruning",
                "https://video.example/watch/1", "https://video.example/embed/1", 640, 360, false);
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        View root = sheet.getWindow().getDecorView();
        assertNotNull(find(root, "Tomato pruning"));
        WebView web = findWebView(root);
        assertNotNull(web);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()).equals("https://video.example/embed/1"));

        find(root, "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());

        assertNull(EmbedBottomSheet.show(null, null, null, "s", "t", "u", "e", 0, 0, false));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
