package com.lanmerex.explore.view.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.WebFile;
import org.telegram.tgnet.TLRPC;

import app.tabs.ForwardMessageObject;

/** A timeline map card asks for the preview of the message's own point (the servers' web file). */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Test
    public void mapCardRequestsThePreviewOfTheMessagesPoint() {
        TLRPC.TL_messageMediaGeo media = new TLRPC.TL_messageMediaGeo();
        media.geo = new TLRPC.TL_geoPoint();
        media.geo.lat = 59.3293;
        media.geo._long = 18.0686;
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = 3001;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 7;
        message.peer_id = peer;
        message.media = media;
        message.message = "";
        ForwardMessageObject object = new ForwardMessageObject(0, message, null, 0, null, null, null, null);

        new MapView(RuntimeEnvironment.getApplication()).bindMessage(object);

        ImageLocation requested = (ImageLocation) object.lastGeoWebFileSet;
        assertEquals(4, object.type);
        assertTrue(requested.webFile.url, requested.webFile.url.startsWith("geo:59.329300,18.068600?w=230&h=160&z=15"));
    }

    @Test
    public void mapPreviewsOfTwoPointsHaveTheirOwnCacheKeys() {
        TLRPC.TL_geoPoint stockholm = new TLRPC.TL_geoPoint();
        stockholm.lat = 59.3293;
        stockholm._long = 18.0686;
        TLRPC.TL_geoPoint oslo = new TLRPC.TL_geoPoint();
        oslo.lat = 59.9139;
        oslo._long = 10.7522;
        String key = ImageLocation.getForWebFile(WebFile.createWithGeoPoint(stockholm, 230, 160, 15, 2)).getKey(null, null, false);
        assertNotNull(key);
        assertEquals(key, ImageLocation.getForWebFile(WebFile.createWithGeoPoint(stockholm, 230, 160, 15, 2)).getKey(null, null, false));
        assertNotEquals(key, ImageLocation.getForWebFile(WebFile.createWithGeoPoint(oslo, 230, 160, 15, 2)).getKey(null, null, false));
    }
}
