package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;

import app.translate.timeline.TimelineTranslator;

/** The timeline's empty state: code 3 offers channel selection, 1 only says there are no posts; the guide ends in a link with an arrow. */
@RunWith(RobolectricTestRunner.class)
public class TimelineEmptyHolderTest {

    @Test
    public void stateCodePicksTitleAndButton() {
        TimelineEmptyHolder holder = new TimelineEmptyHolder(new FrameLayout(RuntimeEnvironment.getApplication()));
        TextView title = holder.itemView.findViewById(R.id.timelineEmptyTitle);
        View button = holder.itemView.findViewById(R.id.timelineEmptyBtn);

        holder.onBindData(new TimelineTranslator.IntWarp(3));
        assertEquals("You have not joined any channel yet", title.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());

        holder.onBindData(new TimelineTranslator.IntWarp(1));
        assertEquals("No posts yet", title.getText().toString());
        assertEquals(View.GONE, button.getVisibility());

        holder.onBindData(new TimelineTranslator.IntWarp(0));
        assertEquals(View.GONE, title.getVisibility());

        Spanned guide = (Spanned) ((TextView) holder.itemView.findViewById(R.id.timelineEmptyGuide)).getText();
        String text = guide.toString();
        assertTrue(text.startsWith("Joined new channels? "));
        ClickableSpan[] links = guide.getSpans(0, guide.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Joined new channels? ".length(), guide.getSpanStart(links[0]));
        ImageSpan[] arrows = guide.getSpans(0, guide.length(), ImageSpan.class);
        assertEquals(1, arrows.length);
        assertEquals(text.length() - 1, guide.getSpanStart(arrows[0]));
    }
}
