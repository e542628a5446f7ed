/*
 * Binds a String row from the adapter to the TextView with id message_label, so the string appears
 * as a section label.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.expand;

import android.view.View;
import android.widget.TextView;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import org.telegram.messenger.R;

@SuppressWarnings("all")
public class MessageLabelHolder extends BaseViewHolder
{

    public final TextView labelView;

    public MessageLabelHolder(View itemView)
    {
        super(itemView);
        labelView = itemView.findViewById(R.id.message_label);
        itemView.setOnClickListener(v ->
        {

        });
    }

    public void bindLabel(String model)
    {
        super.onBindData(model);
        labelView.setText(model);
    }

    @Override
    public void onBindData(Object model)
    {
        // The adapter uses this holder only for String items, so the cast holds for the rows it
        // receives.
        bindLabel((String) model);
    }
}
