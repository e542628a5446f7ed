package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_iv;
import org.telegram.ui.web.WebViewResourceContext;

import java.util.ArrayList;
import java.util.List;

import app.ai.AiResultListener;
import app.util.Callback;
import delivery.DeliveryCallback;

/**
 * The article viewer's translation deliveries: a translated page replaces the page in view only
 * while its request is the one in flight, after the page switch running; a failure resets the
 * page's translate status; each delivery ends TRUE, FALSE or null. Also the web view's context
 * takes the activity's original resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTranslationDeliveryTest {
    private static final String URL = "https://example.org/post";

    private final ArticleViewer viewer = new ArticleViewer(RuntimeEnvironment.getApplication());

    @Test
    public void messagePageTranslationIsShownAfterThePageSwitch() {
        TLRPC.WebPage origin = page(42, true);
        MessageObject message = showMessage(origin, 7, "en");
        ArticleMessageTranslationDelivery delivery = new ArticleMessageTranslationDelivery(viewer, 7, origin, "en", message, origin, false);
        viewer.articleTranslationDelivery = delivery;
        List<Boolean> outcome = observe(delivery);
        ValueAnimator pageSwitch = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        pageSwitch.start();
        viewer.pageSwitchAnimation = pageSwitch;
        TLRPC.WebPage translated = page(42, true);

        ((AiResultListener) delivery).success(translated);
        assertSame(origin, viewer.pages[0].webPage);
        pageSwitch.end();

        assertSame(translated, viewer.pages[0].webPage);
        assertEquals(translated.cached_page.blocks, viewer.pages[0].blocks);
        assertSame(origin, viewer.translatedAndOriginMap.get("42en"));
        assertNull(viewer.articleTranslationDelivery);
        assertEquals(List.of(true), outcome);
    }

    @Test
    public void emptyResultFailsTheCurrentRequestAndAStaleOneIsDropped() {
        TLRPC.WebPage origin = page(42, true);
        MessageObject message = showMessage(origin, 7, "en");
        viewer.translateStatus.put(URL, 1);
        ArticleMessageTranslationDelivery current = new ArticleMessageTranslationDelivery(viewer, 7, origin, "en", message, origin, false);
        List<Boolean> failed = observe(current);

        current.success(page(42, false));
        assertEquals(Integer.valueOf(0), viewer.translateStatus.get(URL));
        assertEquals(List.of(false), failed);

        viewer.translateStatus.put(URL, 1);
        ArticleMessageTranslationDelivery stale = new ArticleMessageTranslationDelivery(viewer, 6, origin, "en", message, origin, false);
        List<Boolean> dropped = observe(stale);
        stale.success(page(42, true));
        assertSame(origin, viewer.pages[0].webPage);
        assertEquals(Integer.valueOf(1), viewer.translateStatus.get(URL));
        assertEquals(Boolean.TRUE, viewer.translatedAndOriginMap.isEmpty());
        assertEquals(java.util.Collections.singletonList(null), dropped);
    }

    @Test
    public void webPageTranslationGoesToItsPageAndKeepsTheFirstOriginal() {
        TLRPC.WebPage site = page(0, false);
        TLRPC.WebPage origin = page(0, true);
        TLRPC.WebPage earlier = page(0, true);
        viewer.pages[0].webPage = site;
        viewer.pages[1].webPage = origin;
        setRequest(3, origin, "de");
        String key = URL.hashCode() + "de";
        viewer.translatedAndOriginMap.put(key, earlier);
        List<Object> told = new ArrayList<>();
        ArticlePageTranslationDelivery delivery = new ArticlePageTranslationDelivery(viewer, 3, origin, "de", origin, 1, callback(told));
        List<Boolean> outcome = observe(delivery);
        TLRPC.WebPage translated = page(0, true);

        delivery.success(translated);

        assertSame(translated, viewer.pages[1].webPage);
        assertSame(site, viewer.pages[0].webPage);
        assertSame(earlier, viewer.translatedAndOriginMap.get(key));
        assertEquals(List.of(true), told);
        assertEquals(List.of(true), outcome);
    }

    @Test
    public void webPageTranslationErrorTellsTheCallerAndResetsStatus() {
        TLRPC.WebPage origin = page(5, true);
        viewer.pages[0].webPage = origin;
        setRequest(3, origin, "de");
        viewer.translateStatus.put(URL, 1);
        List<Object> told = new ArrayList<>();
        ArticlePageTranslationDelivery delivery = new ArticlePageTranslationDelivery(viewer, 3, origin, "de", origin, 0, callback(told));
        List<Boolean> outcome = observe(delivery);

        delivery.onError("quota");

        assertEquals(List.of("error quota"), told);
        assertEquals(Integer.valueOf(0), viewer.translateStatus.get(URL));
        assertEquals(List.of(false), outcome);
    }

    @Test
    public void webViewContextTakesTheActivitysOriginalResources() {
        BasePermissionsActivity activity = Robolectric.buildActivity(BasePermissionsActivity.class).get();
        Context inView = new ContextWrapper(activity);

        Context wrapped = WebViewResourceContext.wrap(inView);

        assertNotSame(inView, wrapped);
        assertSame(activity.originalResources, wrapped.getResources());
        assertSame(wrapped, WebViewResourceContext.wrap(wrapped));
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, WebViewResourceContext.wrap(app));
    }

    private MessageObject showMessage(TLRPC.WebPage origin, long requestId, String language) {
        MessageObject message = new MessageObject();
        message.messageOwner = new TLRPC.TL_message();
        message.messageOwner.media = new TLRPC.TL_messageMediaWebPage();
        message.messageOwner.media.webpage = origin;
        viewer.currentMessageObject = message;
        viewer.pages[0].webPage = origin;
        setRequest(requestId, origin, language);
        return message;
    }

    private void setRequest(long requestId, TLRPC.WebPage page, String language) {
        viewer.articleTranslationRequestId = requestId;
        viewer.articleTranslationPage = page;
        viewer.articleTranslationLanguage = language;
    }

    private static TLRPC.WebPage page(long id, boolean article) {
        TLRPC.TL_webPage page = new TLRPC.TL_webPage();
        page.id = id;
        page.url = URL;
        if (article) {
            page.cached_page = new TL_iv.TL_page();
            page.cached_page.blocks.add(new TL_iv.pageBlockParagraph());
        }
        return page;
    }

    private static List<Boolean> observe(DeliveryCallback<?> delivery) {
        List<Boolean> outcome = new ArrayList<>();
        delivery.observeDelivery(outcome::add);
        return outcome;
    }

    private static Callback callback(List<Object> told) {
        return new Callback() {
            @Override
            public void onError(String msg) {
                told.add("error " + msg);
            }

            @Override
            public void success(Object object) {
                told.add(object);
            }
        };
    }
}
