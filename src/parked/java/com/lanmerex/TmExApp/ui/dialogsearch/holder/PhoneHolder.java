/*
 * Binds a search row that offers to add a contact by phone number; its skin colours are applied at
 * construction and applied again on each skin change.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.SearchExt.SearchExtHelper;

import skin.support.app.SkinCompatDelegate;
import skin.support.widget.SkinCompatSupportable;

public class PhoneHolder extends SuperViewHolder<IHolderServer, SearchExtHelper.DialogSearchItem> {
	
	private final TextCell textCell;
	
	private final SkinCompatSupportable skinCompatSupportable;
	
	public PhoneHolder(TextCell itemView) {
		super(itemView);
		textCell = itemView;
		
		skinCompatSupportable = () -> {
			textCell.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.text_4577f7));
			textCell.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.bg_search_item));
		};
		
		// Applied once right away so the cell is coloured before any skin change.
		skinCompatSupportable.applySkin();
		
		SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(itemView.getContext()), skinCompatSupportable);
	}
	
	@Override
	public void onBindData(SearchExtHelper.DialogSearchItem data) {
		super.onBindData(data);
		// A String extraData gets a + prefix and is formatted by PhoneFormat, then inserted into
		// the AddContactByPhone string. Any other value, including null, clears the text so a
		// recycled row shows no stale number.
		if (data.extraData instanceof String) {
			textCell.setText(LocaleController.formatString("AddContactByPhone", R.string.AddContactByPhone, PhoneFormat.getInstance().format("+" + data.extraData)), false);
		} else {
			textCell.setText("", false);
		}
	}
}
