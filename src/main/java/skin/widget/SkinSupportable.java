package skin.widget;

import skin.support.widget.SkinCompatSupportable;

/**
 * Something the app re-skins when the skin (theme) changes: applySkin re-reads its colours. It is
 * a SkinCompatSupportable, so it can be injected into the skin library's delegate.
 */
public interface SkinSupportable extends SkinCompatSupportable {

    @Override
    void applySkin();
}
