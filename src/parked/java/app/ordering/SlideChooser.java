/*
 * Adapts a SlideChooseView callback to the sticker-size setting: each chosen option is applied
 * through StickerSizeHolder together with the fragment, view and list position captured at
 * construction, and the end of a touch is handed to SlideCallbackHelper with this chooser.
 */
package app.ordering;

import com.lanmerex.general.GeneralFragment;
import com.lanmerex.general.GeneralFragment.ListAdapter.StickerSizeHolder;

import app.ui.StickerSizeSettingView;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class SlideChooser implements SlideChooseView.Callback{
    public final GeneralFragment fragment;
    public final StickerSizeSettingView target;
    public final int position;

    /**
     * All three values are fixed per instance, so each row position needs its own chooser.
     */
    public SlideChooser(GeneralFragment fragment,StickerSizeSettingView target,int position){
        super();
        this.fragment = fragment;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onOptionSelected(int option){
       StickerSizeHolder.applyStickerSize(fragment,target,position,option);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
