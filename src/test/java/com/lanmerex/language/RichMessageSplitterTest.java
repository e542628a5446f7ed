package com.lanmerex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_iv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A rich message is translated text by text: the splitter lists the plain texts, and the
 * translations go back into a copy with the same blocks, leaving links' texts and the original alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMessageSplitterTest {

    private static TL_iv.textPlain plain(String s) {
        TL_iv.textPlain t = new TL_iv.textPlain();
        t.text = s;
        return t;
    }

    private static TL_iv.RichMessage message() {
        TL_iv.pageBlockParagraph paragraph = new TL_iv.pageBlockParagraph();
        TL_iv.textConcat concat = new TL_iv.textConcat();
        TL_iv.textEmail email = new TL_iv.textEmail();
        email.text = plain("bea@example.org");
        concat.texts.add(plain("Write to "));
        concat.texts.add(email);
        paragraph.text = concat;
        TL_iv.pageBlockBlockquote quote = new TL_iv.pageBlockBlockquote();
        quote.text = plain("Good morning");
        quote.collapsed = true;
        TL_iv.RichMessage message = new TL_iv.TL_richMessage();
        message.blocks.add(paragraph);
        message.blocks.add(quote);
        return message;
    }

    private static List<TLRPC.TL_textWithEntities> texts(String... values) {
        ArrayList<TLRPC.TL_textWithEntities> list = new ArrayList<>();
        for (String v : values) {
            TLRPC.TL_textWithEntities t = new TLRPC.TL_textWithEntities();
            t.text = v;
            list.add(t);
        }
        return list;
    }

    @Test
    public void translationsGoIntoACopyWithTheSameBlocks() {
        TL_iv.RichMessage original = message();
        RichMessageSplitter splitter = new RichMessageSplitter();
        RichMessageSplitter.SplitResult split = splitter.splitMessage(original);

        ArrayList<String> sources = new ArrayList<>();
        for (TLRPC.TL_textWithEntities t : split.getTexts()) {
            sources.add(t.text);
        }
        assertEquals(Arrays.asList("Write to ", "Good morning"), sources);

        TL_iv.RichMessage translated = splitter.applyTexts(split, texts("Schreib an ", "Guten Morgen"));
        assertNotSame(original, translated);
        TL_iv.textConcat concat = (TL_iv.textConcat) ((TL_iv.pageBlockParagraph) translated.blocks.get(0)).text;
        assertEquals("Schreib an ", ((TL_iv.textPlain) concat.texts.get(0)).text);
        assertEquals("bea@example.org", ((TL_iv.textPlain) ((TL_iv.textEmail) concat.texts.get(1)).text).text);
        TL_iv.pageBlockBlockquote quote = (TL_iv.pageBlockBlockquote) translated.blocks.get(1);
        assertEquals("Guten Morgen", ((TL_iv.textPlain) quote.text).text);
        assertTrue(quote.collapsed);
        assertEquals("Good morning", ((TL_iv.textPlain) ((TL_iv.pageBlockBlockquote) original.blocks.get(1)).text).text);
        assertTrue(RichMessageSplitter.Companion.sameStructure(original, translated));
    }

    @Test
    public void aTranslationWithAnotherNumberOfTextsIsRefused() {
        RichMessageSplitter splitter = new RichMessageSplitter();
        RichMessageSplitter.SplitResult split = splitter.splitMessage(message());
        assertNull(splitter.applyTexts(split, texts("Guten Morgen")));
    }
}
