package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** Emoji sequences are found whole: skin tones, joined families, flags and keycaps are one emoji each. */
public class EmojiTest {

    @Test
    public void sequencesAreOneRangeEach() {
        String thumbs = "\uD83D\uDC4D\uD83C\uDFFD";                         // thumbs up, medium skin tone
        String family = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"; // man ZWJ woman ZWJ girl
        String flag = "\uD83C\uDDE9\uD83C\uDDEA";                           // D E regional indicators
        String keycap = "1\uFE0F\u20E3";
        String text = "a" + thumbs + " b" + family + flag + " 1 " + keycap;
        ArrayList<Emoji.EmojiSpanRange> ranges = Emoji.parseEmojis(text);
        assertEquals(4, ranges.size());
        assertEquals(thumbs, ranges.get(0).code.toString());
        assertEquals(1, ranges.get(0).start);
        assertEquals(family, ranges.get(1).code.toString());
        assertEquals(flag, ranges.get(2).code.toString());
        assertEquals(keycap, ranges.get(3).code.toString());
        assertEquals(text.length(), ranges.get(3).end);

        assertTrue(Emoji.fullyConsistsOfEmojis(" " + family + " " + flag));
        assertFalse(Emoji.fullyConsistsOfEmojis(family + "!"));
        assertTrue(Emoji.isValidEmoji(thumbs));
        assertFalse(Emoji.isValidEmoji(thumbs + flag));
    }
}
