/*
 * Takes the result of translating a message's web page and applies it to the ArticleViewer only
 * while the viewer still shows that request, message and original page. success waits on
 * runAfterArticleTransition, then checks again that the message and page are unchanged. It then
 * records the original page under an id+language key and passes the translated page to
 * handleWebPage. Each path ends by calling finishArticleDelivery with TRUE, FALSE or null.
 */
package org.telegram.ui;

import com.lanmerex.tlog.TLog;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import delivery.DeliveryCallback;

class ArticleMessageTranslationDelivery extends DeliveryCallback<TLRPC.WebPage> {
    final ArticleViewer articleViewer;
    final long requestId;
    final TLRPC.WebPage expectedPage;
    final String language;
    final MessageObject message;
    final TLRPC.WebPage originPage;
    final boolean isNeedModify;

    public ArticleMessageTranslationDelivery(ArticleViewer articleViewer, long requestId, TLRPC.WebPage expectedPage, String language, MessageObject message, TLRPC.WebPage originPage, boolean isNeedModify) {
        super();
        this.articleViewer = articleViewer;
        this.requestId = requestId;
        this.expectedPage = expectedPage;
        this.language = language;
        this.message = message;
        this.originPage = originPage;
        this.isNeedModify = isNeedModify;
    }

    @Override
    public void onError(String error) {
        // If any one of these four checks fails, the result belongs to an abandoned request. It is
        // then closed with null, with no log line and no status change.
        if (!this.articleViewer.isCurrentArticleTranslation(this.requestId, this.expectedPage, this.language) || this.articleViewer.currentMessageObject != this.message || this.articleViewer.isCurrentWebPageOfObjectEmpty() || this.message.messageOwner.media.webpage != this.originPage) {
            this.articleViewer.finishArticleDelivery(this, null);
            return;
        }
        // The finally block ensures finishArticleDelivery gets FALSE even if logging or
        // syncTranslateStatus throws.
        try {
            TLog.e("ArticleViewer", "message translation failed");
            this.articleViewer.syncTranslateStatus(this.expectedPage, 0);
        } finally {
            this.articleViewer.finishArticleDelivery(this, Boolean.FALSE);
        }
    }

    @Override
    public void success(TLRPC.WebPage webPage) {
        this.articleViewer.runAfterArticleTransition(this.requestId, this.expectedPage, this.language, new Runnable() {
            @Override
            public void run() {
                // The message or its page may have changed while the transition ran, so the
                // identity checks are made again here.
                if (articleViewer.currentMessageObject == ArticleMessageTranslationDelivery.this.message && !articleViewer.isCurrentWebPageOfObjectEmpty() && ArticleMessageTranslationDelivery.this.message.messageOwner.media.webpage == ArticleMessageTranslationDelivery.this.originPage) {
                    if (webPage == null || webPage.cached_page == null) {
                        // An empty result goes through onError, so it gets the same staleness
                        // checks and the same FALSE or null reporting.
                        onError("empty translated page");
                        return;
                    }
                    // pages without an id are keyed by the hash of their url
                    long id = ArticleMessageTranslationDelivery.this.originPage.id;
                    // The key is the long concatenated with the language, so id 42 with "en" gives
                    // "42en".
                    if (id == 0) {
                        id = ArticleMessageTranslationDelivery.this.originPage.url.hashCode();
                    }
                    // An existing entry is kept unless isNeedModify is set. This keeps the first
                    // recorded original page for that key.
                    if (!articleViewer.translatedAndOriginMap.containsKey(id + ArticleMessageTranslationDelivery.this.language) || ArticleMessageTranslationDelivery.this.isNeedModify) {
                        articleViewer.translatedAndOriginMap.put(id + ArticleMessageTranslationDelivery.this.language, ArticleMessageTranslationDelivery.this.originPage);
                    }
                    // The field is cleared only if it still points to this delivery, so a newer
                    // delivery is left alone.
                    if (articleViewer.articleTranslationDelivery == ArticleMessageTranslationDelivery.this) {
                        articleViewer.articleTranslationDelivery = null;
                    }
                    articleViewer.finishArticleDelivery(ArticleMessageTranslationDelivery.this, articleViewer.handleWebPage(expectedPage, webPage, 0) ? Boolean.TRUE : null);
                    return;
                }
                articleViewer.finishArticleDelivery(ArticleMessageTranslationDelivery.this, null);
            }
        }, this);
    }
}
