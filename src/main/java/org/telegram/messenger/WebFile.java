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
}
