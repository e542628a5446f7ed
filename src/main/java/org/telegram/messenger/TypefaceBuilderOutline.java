package org.telegram.messenger;

import java.util.HashSet;

/** The list of the fonts the app's assets hold, read once by init(), for TypefaceBuilderFactory. */
public final class TypefaceBuilderOutline {

    private static HashSet<String> fonts;

    private TypefaceBuilderOutline() {
    }

    public static synchronized void init() {
        if (fonts != null) return;
        fonts = new HashSet<>();
        try {
            String[] names = ApplicationLoader.applicationContext.getAssets().list("fonts");
            if (names != null) {
                for (String name : names) fonts.add("fonts/" + name);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    static synchronized boolean hasFont(String path) {
        return fonts == null || fonts.contains(path);
    }
}
