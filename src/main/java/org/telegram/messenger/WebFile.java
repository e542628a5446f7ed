package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** A picture on the web that the servers fetch for the client, named by its url. */
public class WebFile {

    public String url;
    public String mime_type;
    public int size;
    public long access_hash;

    public static WebFile createWithWebDocument(TLRPC.WebDocument document) {
        if (document == null || document.url == null) {
            return null;
        }
        WebFile file = new WebFile();
        file.url = document.url;
        file.mime_type = document.mime_type;
        file.size = document.size;
        file.access_hash = document.access_hash;
        return file;
    }

    /** A map preview of a point, w×h at the zoom and pixel scale given; the url names all of them. */
    public static WebFile createWithGeoPoint(TLRPC.GeoPoint point, int w, int h, int zoom, int scale) {
        if (point == null) {
            return null;
        }
        WebFile file = new WebFile();
        file.url = String.format(java.util.Locale.US, "geo:%.6f,%.6f?w=%d&h=%d&z=%d&s=%d", point.lat, point._long, w, h, zoom, scale);
        file.mime_type = "image/png";
        return file;
    }
}
