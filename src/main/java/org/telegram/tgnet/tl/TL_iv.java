package org.telegram.tgnet.tl;

import org.telegram.tgnet.InputSerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * TL types of instant-view pages and rich messages: a Page (an article laid out in blocks) and a
 * RichMessage (a message whose text is such a page). Members are added as callers need them.
 */
public class TL_iv {

    public static abstract class Page extends TLObject {
        public int flags;
        public boolean part;
        public boolean rtl;
        public boolean v2;
        public boolean web;
        /** Built on this device (not received from the server). */
        public boolean local;
        public String url;
        public int views;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public ArrayList<TLRPC.Photo> photos = new ArrayList<>();
        public ArrayList<TLRPC.Document> documents = new ArrayList<>();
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
        /** The node this text sits in, when the viewer has linked it. */
        public RichText parentRichText;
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
        public String email;
    }
    public static class textPhone extends RichText {
        public String phone;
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
        public long user_id;
    }
    public static class textDate extends RichText {
        public int flags;
        public boolean relative;
        public boolean short_time;
        public boolean long_time;
        public boolean short_date;
        public boolean long_date;
        public boolean day_of_week;
        public int date;
    }

    /** The caption of a media block and its credit line. */
    public static class PageCaption extends TLObject {
        public RichText text;
        public RichText credit;
    }

    /** One block of a page; media blocks carry a caption. */
    public static abstract class PageBlock extends TLObject {
        public PageCaption caption;
        // Layout state the article viewer keeps on a block.
        public boolean first;
        public boolean bottom;
        public boolean mid;
        public int level;
        public int quoteLevels;
        public int groupId;
        public TLRPC.PhotoSize thumb;
        public TLObject thumbObject;
        public int cachedWidth;
        public int cachedHeight;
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
        public String language;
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
        public int flags;
        public boolean spoiler;
        public long photo_id;
        public String url;
        public long webpage_id;
    }
    public static class pageBlockVideo extends PageBlock {
        public int flags;
        public boolean spoiler;
        public boolean autoplay;
        public boolean loop;
        public long video_id;
    }
    public static class pageBlockAudio extends PageBlock {
        public long audio_id;
    }
    public static class pageBlockEmbed extends PageBlock {
        public int flags;
        public boolean full_width;
        public boolean allow_scrolling;
        public String url;
        public String html;
        public long poster_photo_id;
        public int w;
        public int h;
    }
    public static class pageBlockMap extends PageBlock {
        public TLRPC.GeoPoint geo;
        public int zoom;
        public int w;
        public int h;
    }
    public static class inputPageBlockMap extends PageBlock {
        public TLRPC.GeoPoint geo;
        public int zoom;
        public int w;
        public int h;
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
        public int flags;
        public boolean header;
        public boolean align_center;
        public boolean align_right;
        public boolean valign_middle;
        public boolean valign_bottom;
        public int colspan;
        public int rowspan;
    }

    public static class pageTableRow extends TLObject {
        public ArrayList<pageTableCell> cells = new ArrayList<>();
    }

    public static class pageBlockTable extends PageBlock {
        public RichText title;
        public ArrayList<pageTableRow> rows = new ArrayList<>();
        public int flags;
        public boolean bordered;
        public boolean striped;
    }

    /** A block that opens to show its blocks. */
    public static class pageBlockDetails extends PageBlock {
        public RichText title;
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public boolean open;
        public int flags;
    }

    public static class pageBlockEmbedPost extends PageBlock {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
        public String url;
        public long webpage_id;
        public long author_photo_id;
        public String author;
        public int date;
    }

    public static class pageBlockCollage extends PageBlock {
        public ArrayList<PageBlock> items = new ArrayList<>();
    }

    public static class pageBlockSlideshow extends PageBlock {
        public ArrayList<PageBlock> items = new ArrayList<>();
    }

    public static abstract class PageListItem extends TLObject {
        public int flags;
        public boolean checkbox;
        public boolean checked;
    }

    public static class TL_pageListItemText extends PageListItem {
        public RichText text;
    }

    public static class TL_pageListItemBlocks extends PageListItem {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
    }

    public static class pageBlockList extends PageBlock {
        public ArrayList<PageListItem> items = new ArrayList<>();
        public boolean ordered;
    }

    public static abstract class PageListOrderedItem extends TLObject {
        public int flags;
        public boolean checkbox;
        public boolean checked;
        /** The number shown before the item, as text ("1", "a", ...). */
        public String num;
        public int value;
        public String type;
    }

    public static class TL_pageListOrderedItemText extends PageListOrderedItem {
        public RichText text;
    }

    public static class TL_pageListOrderedItemBlocks extends PageListOrderedItem {
        public ArrayList<PageBlock> blocks = new ArrayList<>();
    }

    public static class pageBlockOrderedList extends PageBlock {
        public ArrayList<PageListOrderedItem> items = new ArrayList<>();
        public int flags;
        public boolean reversed;
        public int start;
        public String type;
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
        public int flags;
        public long webpage_id;
        public long photo_id;
        public int published_date;
    }

    public static class pageBlockRelatedArticles extends PageBlock {
        public RichText title;
        public ArrayList<pageRelatedArticle> articles = new ArrayList<>();
    }

    public static class TL_page extends Page {
    }

    public static class TL_page_layer110 extends TL_page {
        public boolean is_rtl;
    }

    public static class TL_page_layer88 extends TL_page {
        public boolean is_rtl;
    }

    public static class TL_pagePart_layer67 extends Page {
    }

    public static class TL_pagePart_layer82 extends Page {
    }

    public static class TL_pageFull_layer67 extends Page {
    }

    public static class TL_pageFull_layer82 extends Page {
    }

    public static class textEmpty extends RichText {
    }

    public static class textBold extends RichText {
    }

    public static class textItalic extends RichText {
    }

    public static class textUnderline extends RichText {
    }

    public static class textStrike extends RichText {
    }

    public static class textFixed extends RichText {
    }

    public static class textMarked extends RichText {
    }

    public static class textSpoiler extends RichText {
    }

    public static class textSubscript extends RichText {
    }

    public static class textSuperscript extends RichText {
    }

    public static class textUrl extends RichText {
        public String url;
        public long webpage_id;
    }

    public static class textAnchor extends RichText {
        public String name;
    }

    public static class textCustomEmoji extends RichText {
        public long document_id;
        public String alt;
    }

    /** A formula; w, h, depth, bitmap and tried are the viewer's render state. */
    public static class textMath extends RichText {
        public String source;
        public int w;
        public int h;
        public int depth;
        public android.graphics.Bitmap bitmap;
        public boolean tried;
    }

    public static class textImage extends RichText {
        public long document_id;
        public long photo_id;
        public int w;
        public int h;
    }

    public static class pageBlockUnsupported extends PageBlock {
    }

    public static class pageBlockDivider extends PageBlock {
    }

    public static class pageBlockAnchor extends PageBlock {
        public String name;
    }

    public static class pageBlockMath extends PageBlock {
        public String source;
    }

    public static class pageBlockChannel extends PageBlock {
        public TLRPC.Chat channel;
    }

    public static class pageBlockAudio_layer82 extends pageBlockAudio {
    }

    public static class pageBlockAuthorDate_layer60 extends pageBlockAuthorDate {
    }

    public static class pageBlockEmbed_layer60 extends pageBlockEmbed {
    }

    public static class pageBlockEmbed_layer82 extends pageBlockEmbed {
    }

    public static class pageBlockVideo_layer82 extends pageBlockVideo {
    }

    public static class pageBlockPhoto_layer82 extends pageBlockPhoto {
    }

    public static class pageBlockSlideshow_layer82 extends pageBlockSlideshow {
    }

    public static class pageBlockCollage_layer82 extends pageBlockCollage {
    }

    public static class pageBlockList_layer82 extends pageBlockList {
    }

    public static class pageBlockEmbedPost_layer82 extends pageBlockEmbedPost {
    }

    public static class pageBlockOrderedList_layer226 extends pageBlockOrderedList {
    }

    public static class TL_pageListItemText_layer226 extends TL_pageListItemText {
    }

    public static class TL_pageListItemBlocks_226 extends TL_pageListItemBlocks {
    }

    public static class TL_pageListOrderedItemText_layer226 extends TL_pageListOrderedItemText {
    }

    public static class TL_pageListOrderedItemBlocks_layer226 extends TL_pageListOrderedItemBlocks {
    }
}
