/*
 * Row holder that shows a String as its label text; taps on the row are consumed without any
 * action.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.view.View;
import android.widget.TextView;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;

import org.telegram.messenger.R;

public class LabelHolder extends SuperViewHolder<MessageExpandActivity.IHolderServer, String> {

    private final TextView label;

    public LabelHolder(View itemView) {
        super(itemView);

        label = itemView.findViewById(R.id.message_label);

        // The empty listener makes the row clickable but performs nothing.
        itemView.setOnClickListener(v -> {

        });
    }

    @Override
    public void onBindData(String data) {
        super.onBindData(data);

        label.setText(data);
    }
}
