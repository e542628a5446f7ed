/*
 * Binds one selected word to its tag and wires the tag's delete button to remove that word from
 * the sheet's list and refresh the count and the submit button.
 */
package shield.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

public class WordViewHolder extends BaseViewHolder {

    public final WordHolderFactory factory;

    private final WordTagView tagView;

    public WordViewHolder(WordHolderFactory factory, @NonNull View itemView, WordTagView tagView) {
        super(itemView);
        this.factory = factory;
        this.tagView = tagView;
    }

    public void bindWord(final String word) {
        super.onBindData(word);
        tagView.setWord(word);
        // The listener captures the word rather than its position and removes it by value, which
        // picks the right entry because the list holds no duplicates.
        tagView.setDeleteOnClickListener(v -> {
            ShieldEditSheet.getWords(factory.sheet).remove(word);
            ShieldEditSheet.updateSubmitStateOf(factory.sheet);
        });
    }

    @Override
    public void onBindData(Object data) {
        bindWord((String) data);
    }
}
