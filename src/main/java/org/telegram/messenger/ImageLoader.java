package org.telegram.messenger;

import java.util.HashMap;

/**
 * The image cache's shared state. It keeps the web files that stand for made-up urls (map
 * previews), so an ImageReceiver given such a url loads the web file instead.
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    final HashMap<String, WebFile> testWebFiles = new HashMap<>();

    public static ImageLoader getInstance() {
        ImageLoader local = instance;
        if (local == null) {
            synchronized (ImageLoader.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ImageLoader();
                }
            }
        }
        return local;
    }

    /** Registers the web file that an image url stands for; a null url or file is ignored. */
    public void addTestWebFile(String url, WebFile webFile) {
        if (url == null || webFile == null) {
            return;
        }
        testWebFiles.put(url, webFile);
    }
}
