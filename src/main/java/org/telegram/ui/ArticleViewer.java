package org.telegram.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_iv;

import java.util.ArrayList;
import java.util.HashMap;

import delivery.DeliveryCallback;

/**
 * The instant-view article viewer. Holds the viewer's own page blocks: the rows it splits lists,
 * details, related articles and embedded posts into when it lays a page out.
 */
public class ArticleViewer {

    /** The viewer's two pages; pages[0] is the one in view. */
    public final PageLayout[] pages = new PageLayout[2];
    /** The message whose web page the viewer shows, if it was opened from a message. */
    public MessageObject currentMessageObject;
    /** The page switch running, if any; a translated page is applied once it is over. */
    public Animator pageSwitchAnimation;
    /** The translation in flight: its delivery, request id, the page it translates and the language. */
    public DeliveryCallback<TLRPC.WebPage> articleTranslationDelivery;
    public long articleTranslationRequestId;
    public TLRPC.WebPage articleTranslationPage;
    public String articleTranslationLanguage;
    /** The original of each translated page, by page id (or url hash) and language, e.g. "42en". */
    public final HashMap<String, TLRPC.WebPage> translatedAndOriginMap = new HashMap<>();
    /** The translate status of each page by its url; 0 is shown untranslated. */
    public final HashMap<String, Integer> translateStatus = new HashMap<>();

    public ArticleViewer(Context context) {
        pages[0] = new PageLayout(context);
        pages[1] = new PageLayout(context);
    }

    /** Whether the request is still the translation in flight, for that page and language. */
    public boolean isCurrentArticleTranslation(long requestId, TLRPC.WebPage expectedPage, String language) {
        return requestId == articleTranslationRequestId && expectedPage == articleTranslationPage && TextUtils.equals(language, articleTranslationLanguage);
    }

    /** Whether the message in view has no web page (none, or an empty one). */
    public boolean isCurrentWebPageOfObjectEmpty() {
        if (currentMessageObject == null || currentMessageObject.messageOwner == null || currentMessageObject.messageOwner.media == null) {
            return true;
        }
        TLRPC.WebPage webPage = currentMessageObject.messageOwner.media.webpage;
        return webPage == null || webPage instanceof TLRPC.TL_webPageEmpty;
    }

    /** Ends a translation delivery with its outcome: TRUE applied, FALSE failed, null dropped. */
    public void finishArticleDelivery(DeliveryCallback<?> delivery, Boolean delivered) {
        delivery.confirmDelivery(delivered);
    }

    public void syncTranslateStatus(TLRPC.WebPage webPage, int status) {
        translateStatus.put(webPage.url, status);
    }

    /**
     * Runs action once the page switch in progress is over, if the request is then still the
     * translation in flight; otherwise the delivery ends with null.
     */
    public void runAfterArticleTransition(long requestId, TLRPC.WebPage expectedPage, String language, Runnable action, DeliveryCallback<?> delivery) {
        Runnable run = () -> {
            if (isCurrentArticleTranslation(requestId, expectedPage, language)) {
                action.run();
            } else {
                finishArticleDelivery(delivery, null);
            }
        };
        if (pageSwitchAnimation == null || !pageSwitchAnimation.isRunning()) {
            run.run();
            return;
        }
        pageSwitchAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                run.run();
            }
        });
    }

    /** Shows webPage's blocks on pages[order] if that page still shows expectedPage; false otherwise. */
    public boolean handleWebPage(TLRPC.WebPage expectedPage, TLRPC.WebPage webPage, int order) {
        if (order < 0 || order >= pages.length || pages[order].webPage != expectedPage) {
            return false;
        }
        pages[order].webPage = webPage;
        pages[order].blocks.clear();
        pages[order].blocks.addAll(webPage.cached_page.blocks);
        return true;
    }

    /** One item of an unordered list, as its own row; the text or block shown after the marker. */
    public static class TL_pageBlockListItem extends TL_iv.PageBlock {
        public TL_pageBlockListParent parent;
        public TL_iv.PageBlock blockItem;
        public TL_iv.RichText textItem;
        public String num;
        public Layout numLayout;
        public int index;
        public boolean isCheckbox;
        public boolean checked;
    }

    /** The list an item row belongs to, with the measured width of its widest marker. */
    public static class TL_pageBlockListParent extends TL_iv.PageBlock {
        public TL_iv.pageBlockList pageBlockList;
        public ArrayList<TL_pageBlockListItem> items = new ArrayList<>();
        public int maxNumWidth;
        public int lastMaxNumCalcWidth;
        public int lastFontSize;
    }

    /** One item of an ordered list, as its own row. */
    public static class TL_pageBlockOrderedListItem extends TL_iv.PageBlock {
        public TL_pageBlockOrderedListParent parent;
        public TL_iv.PageBlock blockItem;
        public TL_iv.RichText textItem;
        public String num;
        public Layout numLayout;
        public int index;
        public boolean isCheckbox;
        public boolean checked;
    }

    public static class TL_pageBlockOrderedListParent extends TL_iv.PageBlock {
        public TL_iv.pageBlockOrderedList pageBlockOrderedList;
        public ArrayList<TL_pageBlockOrderedListItem> items = new ArrayList<>();
        public int maxNumWidth;
        public int lastMaxNumCalcWidth;
        public int lastFontSize;
    }

    /** The caption row shown under an embedded post. */
    public static class TL_pageBlockEmbedPostCaption extends TL_iv.pageBlockEmbedPost {
        public TL_iv.pageBlockEmbedPost parent;
    }

    /** One article of a related-articles block, by its index in the parent. */
    public static class TL_pageBlockRelatedArticlesChild extends TL_iv.PageBlock {
        public TL_iv.pageBlockRelatedArticles parent;
        public int num;
    }

    /** The shadow row closing a related-articles block. */
    public static class TL_pageBlockRelatedArticlesShadow extends TL_iv.PageBlock {
        public TL_iv.pageBlockRelatedArticles parent;
    }

    /** A block shown inside an open details block. */
    public static class TL_pageBlockDetailsChild extends TL_iv.PageBlock {
        public TL_iv.PageBlock parent;
        public TL_iv.PageBlock block;
    }

    /** The bottom line of an open details block. */
    public static class TL_pageBlockDetailsBottom extends TL_iv.PageBlock {
        public TL_iv.pageBlockDetails parent;
    }

    /**
     * An audio block of a page: its message's track with a seek bar; dragging the bar seeks the
     * track (ArticleAudioSeekDelegate). Only the members its handlers call are laid out here.
     */
    public static class BlockAudioCell extends android.view.View {
        public org.telegram.messenger.MessageObject currentMessageObject;
        public final org.telegram.ui.Components.SeekBar seekBar;

        public BlockAudioCell(android.content.Context context) {
            super(context);
            seekBar = new org.telegram.ui.Components.SeekBar(this);
            seekBar.setDelegate(new ArticleAudioSeekDelegate(this));
        }

        /** The seek bar was dragged to progress (0..1): the track plays from there. */
        public static void onSeekDrag(BlockAudioCell cell, float progress) {
            seekAudio(cell, progress);
        }

        /** Seeks the cell's track to progress (0..1) (BlockAudioSeekBarDelegate). */
        public static void seekAudio(BlockAudioCell cell, float progress) {
            if (cell.currentMessageObject == null) {
                return;
            }
            cell.currentMessageObject.audioProgress = progress;
            org.telegram.messenger.MediaController.getInstance().seekToProgress(cell.currentMessageObject, progress);
        }
    }

    /** One page of an article: its blocks, one a row; a tap on a row (ArticlePageClickListener) acts on its block. */
    public static class PageLayout extends android.widget.FrameLayout {
        public final ArrayList<TL_iv.PageBlock> blocks = new ArrayList<>();
        /** The web page this page shows. */
        public TLRPC.WebPage webPage;

        public PageLayout(android.content.Context context) {
            super(context);
        }

        /** Whether this page shows an article laid out in blocks (an instant view) rather than a site. */
        public boolean isArticle() {
            return webPage != null && webPage.cached_page != null;
        }
    }

    /** A row of a page was tapped: an article of a related-articles block opens its link. */
    public static void onPageItemClick(ArticleViewer viewer, PageLayout layout, android.view.View view, int position, float x, float y) {
        if (position < 0 || position >= layout.blocks.size() || !(layout.blocks.get(position) instanceof TL_pageBlockRelatedArticlesChild)) {
            return;
        }
        TL_pageBlockRelatedArticlesChild child = (TL_pageBlockRelatedArticlesChild) layout.blocks.get(position);
        if (child.parent != null && child.num >= 0 && child.num < child.parent.articles.size()) {
            org.telegram.messenger.browser.Browser.openUrl(layout.getContext(), child.parent.articles.get(child.num).url);
        }
    }
}
