/*
 * Creates the tags for the selected-word list. Each tag is a WordTagView colored in the dialog
 * blue, with the same blue at alpha 0x37 as its third color. Each tag is wrapped in a
 * WordViewHolder that keeps a reference to the sheet, so the holder can handle deletions.
 */
package shield.ui;

import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.ItemBinder;

import org.telegram.ui.ActionBar.Theme;

public class WordHolderFactory extends ItemBinder {

    public final ShieldEditSheet sheet;

    public WordHolderFactory(ShieldEditSheet sheet, Class minimumType) {
        super(minimumType);
        this.sheet = sheet;
    }

    @Override
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        final var tag = new WordTagView(parent.getContext());
        tag.applyColors(Theme.getColor(Theme.key_dialogTextBlue), Theme.getColor(Theme.key_dialogTextBlue), ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_dialogTextBlue), 0x37));
        return new WordViewHolder(this, tag, tag);
    }
}
