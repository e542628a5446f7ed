package org.telegram.tgnet.tl;

import org.telegram.tgnet.InputSerializedData;
import org.telegram.tgnet.TLObject;

import java.util.ArrayList;

/**
 * TL types of instant-view pages and rich messages: a Page (an article laid out in blocks) and a
 * RichMessage (a message whose text is such a page). Members are added as callers need them.
 */
public class TL_iv {

    public static abstract class Page extends TLObject {
    }

    public static abstract class RichMessage extends TLObject {
        /** The message's page blocks, in order. */
        public ArrayList<PageBlock> blocks = new ArrayList<>();

        /** The rich message whose constructor number was just read from the stream. */
        public static RichMessage TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            return TLdeserializeByConstructor(RichMessage.class, stream, constructor, exception);
        }
    }

    /** A message whose text is laid out as page blocks. */
    public static class TL_richMessage extends RichMessage {
    }

    /**
     * Formatted text of a page: a plain string (textPlain) or a node wrapping one text (text) or a
     * sequence of texts (texts), such as a link, a mention or a concatenation.
     */
    public static abstract class RichText extends TLObject {
        public RichText text;
        public ArrayList<RichText> texts = new ArrayList<>();
    }

    public static class textPlain extends RichText {
        public String text;
    }

    /** Texts shown one after another. */
    public static class textConcat extends RichText {
    }

    /** A changed text: the new one in text, the one it replaced in old_text. */
    public static class textDiff extends RichText {
        public RichText old_text;
    }
    public static class textEmail extends RichText {
    }
    public static class textPhone extends RichText {
    }
    public static class textMention extends RichText {
    }
    public static class textHashtag extends RichText {
    }
    public static class textBotCommand extends RichText {
    }
    public static class textCashtag extends RichText {
    }
    public static class textAutoUrl extends RichText {
    }
    public static class textAutoEmail extends RichText {
    }
    public static class textAutoPhone extends RichText {
    }
    public static class textBankCard extends RichText {
    }
    public static class textMentionName extends RichText {
    }
    public static class textDate extends RichText {
    }

    /** The caption of a media block and its credit line. */
    public static class PageCaption extends TLObject {
        public RichText text;
        public RichText credit;
    }

    /** One block of a page; media blocks carry a caption. */
    public static abstract class PageBlock extends TLObject {
        public PageCaption caption;
    }
    public static class pageBlockTitle extends PageBlock {
        public RichText text;
    }
    public static class pageBlockSubtitle extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeader extends PageBlock {
        public RichText text;
    }
    public static class pageBlockSubheader extends PageBlock {
        public RichText text;
    }
    public static class pageBlockParagraph extends PageBlock {
        public RichText text;
    }
    public static class pageBlockPreformatted extends PageBlock {
        public RichText text;
    }
    public static class pageBlockFooter extends PageBlock {
        public RichText text;
    }
    public static class pageBlockKicker extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading1 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading2 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading3 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading4 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading5 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockHeading6 extends PageBlock {
        public RichText text;
    }
    public static class pageBlockThinking extends PageBlock {
        public RichText text;
    }
    public static class pageBlockPhoto extends PageBlock {
    }
    public static class pageBlockVideo extends PageBlock {
    }
    public static class pageBlockAudio extends PageBlock {
    }
    public static class pageBlockEmbed extends PageBlock {
    }
    public static class pageBlockMap extends PageBlock {
    }
    public static class inputPageBlockMap extends PageBlock {
    }

    /** A quote; collapsed is kept by the viewer when the quote is folded. */
    public static class pageBlockBlockquote extends PageBlock {
        public RichText text;
        public RichText caption;
        public boolean collapsed;
    }

    /** A quote made of blocks. */
    public static class pageBlockBlockquoteBlocks extends PageBlock {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public RichText caption;
    }

    public static class pageBlockPullquote extends PageBlock {
        public RichText text;
        public RichText caption;
    }

    public static class pageBlockAuthorDate extends PageBlock {
        public RichText author;
        public int published_date;
    }

    public static class pageTableCell extends TLObject {
        public RichText text;
    }

    public static class pageTableRow extends TLObject {
        public ArrayList<pageTableCell> cells = new ArrayList<>();
    }

    public static class pageBlockTable extends PageBlock {
        public RichText title;
        public ArrayList<pageTableRow> rows = new ArrayList<>();
    }

    /** A block that opens to show its blocks. */
    public static class pageBlockDetails extends PageBlock {
        public RichText title;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public boolean open;
    }

    public static class pageBlockEmbedPost extends PageBlock {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
    }

    public static class pageBlockCollage extends PageBlock {
        public ArrayList<PageBlock> items = new ArrayList<>();
    }

    public static class pageBlockSlideshow extends PageBlock {
        public ArrayList<PageBlock> items = new ArrayList<>();
    }

    public static abstract class PageListItem extends TLObject {
    }

    public static class TL_pageListItemText extends PageListItem {
        public RichText text;
    }

    public static class TL_pageListItemBlocks extends PageListItem {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
    }

    public static class pageBlockList extends PageBlock {
        public ArrayList<PageListItem> items = new ArrayList<>();
    }

    public static abstract class PageListOrderedItem extends TLObject {
    }

    public static class TL_pageListOrderedItemText extends PageListOrderedItem {
        public RichText text;
    }

    public static class TL_pageListOrderedItemBlocks extends PageListOrderedItem {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
    }

    public static class pageBlockOrderedList extends PageBlock {
        public ArrayList<PageListOrderedItem> items = new ArrayList<>();
    }

    /** The page's cover: one block shown on top. */
    public static class pageBlockCover extends PageBlock {
        public PageBlock cover;
    }

    public static class pageRelatedArticle extends TLObject {
        public String url;
        public String title;
        public String description;
        public String author;
    }

    public static class pageBlockRelatedArticles extends PageBlock {
        public RichText title;
        public ArrayList<pageRelatedArticle> articles = new ArrayList<>();
    }
}
