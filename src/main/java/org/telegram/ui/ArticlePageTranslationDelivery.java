/*
 * Does the same as the message variant, but for a web page being translated. It also takes an
 * order argument and an optional RequestCallback that is told the outcome. success defers to the
 * static deliverTranslatedPage through runAfterArticleTransition. Unlike the message variant, it
 * does not check the message or page identity again, and it never replaces an existing map entry.
 */
package org.telegram.ui;

import com.lanmerex.tlog.TLog;

import app.util.Callback;

import org.telegram.tgnet.TLRPC;

import delivery.DeliveryCallback;

class ArticlePageTranslationDelivery extends DeliveryCallback<TLRPC.WebPage> {
    final ArticleViewer articleViewer;
    final long requestId;
    final TLRPC.WebPage expectedPage;
    final String language;
    final TLRPC.WebPage webpage;
    final int order;
    final Callback requestFinishCallBack;

    public ArticlePageTranslationDelivery(ArticleViewer articleViewer, long requestId, TLRPC.WebPage expectedPage, String language, final TLRPC.WebPage webpage, final int order, Callback requestFinishCallBack) {
        super();
        this.articleViewer = articleViewer;
        this.requestId = requestId;
        this.expectedPage = expectedPage;
        this.language = language;
        this.webpage = webpage;
        this.order = order;
        this.requestFinishCallBack = requestFinishCallBack;
    }

    public static void deliverTranslatedPage(ArticlePageTranslationDelivery delivery, TLRPC.WebPage translatedPage, TLRPC.WebPage originPage, String language, final TLRPC.WebPage expectedPage, int order, Callback requestFinishCallBack) {
        // A missing page or a missing cached_page is sent to onError instead of being applied.
        if (translatedPage == null || translatedPage.cached_page == null) {
            delivery.onError("empty translated page");
            return;
        }
        // pages without an id are keyed by the hash of their url
        long id = originPage.id;
        if (id == 0) {
            id = originPage.url.hashCode();
        }
        final String key = id + language;
        // Only the first original page stored for a key is kept; later translations don't
        // overwrite it.
        if (!delivery.articleViewer.translatedAndOriginMap.containsKey(key)) {
            delivery.articleViewer.translatedAndOriginMap.put(key, originPage);
        }
        if (delivery.articleViewer.articleTranslationDelivery == delivery) {
            delivery.articleViewer.articleTranslationDelivery = null;
        }
        // When the first page is an article, order is ignored and 0 is passed.
        boolean handled = delivery.articleViewer.handleWebPage(expectedPage, translatedPage, delivery.articleViewer.pages[0].isArticle() ? 0 : order);
        if (requestFinishCallBack != null) {
            // The caller is told of success whether or not handleWebPage accepted the page; only
            // finishArticleDelivery gets the handled result.
            requestFinishCallBack.success(Boolean.TRUE);
        }
        delivery.articleViewer.finishArticleDelivery(delivery, handled ? Boolean.TRUE : null);
    }

    @Override
    public void onError(String error) {
        // Only the current translation reports failure. The return inside try still runs the
        // finally block, so that path finishes with FALSE. A stale request falls through and
        // finishes with null.
        if (this.articleViewer.isCurrentArticleTranslation(this.requestId, this.expectedPage, this.language)) {
            try {
                TLog.e("ArticleViewer", "web page translation failed");
                this.articleViewer.syncTranslateStatus(this.webpage, 0);
                if (this.requestFinishCallBack != null) {
                    this.requestFinishCallBack.onError(error);
                }
                return;
            } finally {
                this.articleViewer.finishArticleDelivery(this, Boolean.FALSE);
            }
        }
        this.articleViewer.finishArticleDelivery(this, null);
    }

    @Override
    public void success(TLRPC.WebPage webPage) {
        this.articleViewer.runAfterArticleTransition(this.requestId, this.expectedPage, this.language, () -> deliverTranslatedPage(this, webPage, webpage, language, expectedPage, order, requestFinishCallBack), this);
    }
}
