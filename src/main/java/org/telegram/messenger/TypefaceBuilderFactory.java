package org.telegram.messenger;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Makes a Typeface.Builder over an asset font. A font file the assets do not hold (as listed by
 * TypefaceBuilderOutline.init) is replaced by the static face of the same family (name without
 * "_var"), so the builder always has a file to read.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class TypefaceBuilderFactory {

    private TypefaceBuilderFactory() {
    }

    public static Typeface.Builder create(AssetManager assets, String path) {
        if (!TypefaceBuilderOutline.hasFont(path)) {
            path = path.replace("_var", "");
        }
        return new Typeface.Builder(assets, path);
    }
}
