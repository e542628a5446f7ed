package org.telegram.messenger;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Emoji in text. parseEmojis finds each emoji sequence (with its modifiers, variation selectors,
 * joiners, flags and keycaps). The program has no emoji images of its own, so replaceEmoji leaves
 * the text as it is and the system font draws the emoji.
 */
public class Emoji {

    public static final ArrayList<String> recentEmoji = new ArrayList<>();

    /** One emoji in a text: [start, end) and its characters. */
    public static class EmojiSpanRange {
        public int start;
        public int end;
        public CharSequence code;

        public EmojiSpanRange(int start, int end, CharSequence code) {
            this.start = start;
            this.end = end;
            this.code = code;
        }
    }

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, boolean createNew) {
        return cs;
    }

    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return cs;
    }

    private static boolean isEmojiBase(int cp) {
        return cp >= 0x1F000 && cp <= 0x1FAFF
                || cp >= 0x2600 && cp <= 0x27BF
                || cp >= 0x2300 && cp <= 0x23FF
                || cp >= 0x2B00 && cp <= 0x2BFF
                || cp >= 0x2190 && cp <= 0x21FF
                || cp >= 0x2934 && cp <= 0x2935
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isModifier(int cp) {
        return cp >= 0x1F3FB && cp <= 0x1F3FF || cp == 0xFE0F || cp == 0xFE0E || cp == 0x20E3 || cp >= 0xE0020 && cp <= 0xE007F;
    }

    private static boolean isKeycapBase(int cp) {
        return cp >= '0' && cp <= '9' || cp == '#' || cp == '*';
    }

    /** Every emoji sequence in the text, in order. */
    public static ArrayList<EmojiSpanRange> parseEmojis(CharSequence cs) {
        ArrayList<EmojiSpanRange> result = new ArrayList<>();
        if (cs == null) {
            return result;
        }
        String text = cs.toString();
        int length = text.length();
        int i = 0;
        while (i < length) {
            int cp = text.codePointAt(i);
            int start = i;
            int next = i + Character.charCount(cp);
            if (isKeycapBase(cp)) {
                int j = next;
                if (j < length && text.charAt(j) == 0xFE0F) {
                    j++;
                }
                if (j < length && text.charAt(j) == 0x20E3) {
                    j++;
                    result.add(new EmojiSpanRange(start, j, text.substring(start, j)));
                    i = j;
                    continue;
                }
                i = next;
                continue;
            }
            if (isRegionalIndicator(cp)) {
                if (next < length && isRegionalIndicator(text.codePointAt(next))) {
                    int end = next + Character.charCount(text.codePointAt(next));
                    result.add(new EmojiSpanRange(start, end, text.substring(start, end)));
                    i = end;
                    continue;
                }
                i = next;
                continue;
            }
            if (!isEmojiBase(cp)) {
                i = next;
                continue;
            }
            int end = next;
            while (end < length) {
                int c = text.codePointAt(end);
                if (isModifier(c)) {
                    end += Character.charCount(c);
                } else if (c == 0x200D && end + 1 < length) {
                    int joined = text.codePointAt(end + 1);
                    if (isEmojiBase(joined)) {
                        end += 1 + Character.charCount(joined);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            result.add(new EmojiSpanRange(start, end, text.substring(start, end)));
            i = end;
        }
        return result;
    }

    /** Whether the text is only emoji (and white space), with at least one. */
    public static boolean fullyConsistsOfEmojis(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        ArrayList<EmojiSpanRange> ranges = parseEmojis(cs);
        if (ranges.isEmpty()) {
            return false;
        }
        int pos = 0;
        String text = cs.toString();
        for (EmojiSpanRange range : ranges) {
            if (!text.substring(pos, range.start).trim().isEmpty()) {
                return false;
            }
            pos = range.end;
        }
        return text.substring(pos).trim().isEmpty();
    }

    /** Whether the text is exactly one emoji. */
    public static boolean isValidEmoji(CharSequence code) {
        if (code == null || code.length() == 0) {
            return false;
        }
        ArrayList<EmojiSpanRange> ranges = parseEmojis(code);
        return ranges.size() == 1 && ranges.get(0).start == 0 && ranges.get(0).end == code.length();
    }

    /** Whether this emoji can be drawn: the program draws emoji with the system font, so it is one the font has a glyph for. */
    public static boolean isRenderableEmoji(CharSequence code) {
        return code != null && code.length() > 0 && new Paint().hasGlyph(code.toString());
    }
}
