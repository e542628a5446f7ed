package skin.factory;

import android.view.LayoutInflater;

import skin.support.app.SkinCompatDelegate;
import skin.widget.SkinSupportable;

/** Hooks a skinnable into the skin library's delegate of the screen that owns inflater. */
public final class SkinFactoryInstaller {

    private SkinFactoryInstaller() {
    }

    public static void installFactory(LayoutInflater inflater, SkinSupportable supportable) {
        SkinCompatDelegate.injectSkinCompatSupportable(inflater, supportable);
    }
}
