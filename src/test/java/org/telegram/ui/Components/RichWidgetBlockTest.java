package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.RichMessageLayout;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_iv;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.utils.twidget.WidgetMedia;

/**
 * A widget block of a rich message: laid out at the placeholder height, it runs its widget through
 * the sandbox (a stand-in that draws every widget 120 dp high) and takes the drawn height, asking the
 * cell to update; a second block of the same url shows a preview, takes the height without running
 * it and runs the widget once the first block leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class RichWidgetBlockTest {

    @Test
    public void blockRunsItsWidgetAndTakesTheDrawnHeight() {
        AndroidUtilities.checkDisplaySize(RuntimeEnvironment.getApplication(), null);
        TL_iv.pageBlockEmbed embed = new TL_iv.pageBlockEmbed();
        embed.url = "twidget://weather";
        embed.html = "<div>Sunny</div>";
        assertTrue(RichWidgetBlock.supports(embed));

        ArrayList<String> updates = new ArrayList<>();
        ChatMessageCell cell = new ChatMessageCell(RuntimeEnvironment.getApplication());
        ChatMessageCell.ChatMessageCellDelegate delegate = new ChatMessageCell.ChatMessageCellDelegate() {
            @Override
            public void forceUpdate(ChatMessageCell c, boolean anchorScroll, boolean animated) {
                updates.add("animated");
            }

            @Override
            public void forceUpdateNoAnimation(ChatMessageCell c, boolean anchorScroll, boolean animated) {
                updates.add("now");
            }
        };
        RichMessageLayout first = new RichMessageLayout(new MessageObject(0, new TLRPC.TL_message(), false), cell, delegate);
        RichWidgetBlock block = new RichWidgetBlock(first, new Rect(), AndroidUtilities.dp(300), embed, true);
        assertEquals(AndroidUtilities.dp(160), block.getHeight());

        first.attach(cell);
        waitFor(() -> block.getHeight() == AndroidUtilities.dp(120));
        assertEquals("[animated]", updates.toString());
        assertTrue(first.messageObject.forceUpdate);
        assertTrue(block.message.hasSession());

        RichMessageLayout second = new RichMessageLayout(new MessageObject(0, new TLRPC.TL_message(), false), null, null);
        RichWidgetBlock copy = new RichWidgetBlock(second, new Rect(), AndroidUtilities.dp(300), embed, false);
        assertEquals(AndroidUtilities.dp(120), copy.getHeight());
        second.attach(new View(RuntimeEnvironment.getApplication()));
        assertEquals(copy, WidgetMedia.registered(embed.url));

        first.detach();
        assertTrue(copy.message.hasSession());
        second.detach();
        assertFalse(copy.message.hasSession());
        assertTrue(copy.message.hasSnapshot());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        long until = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
