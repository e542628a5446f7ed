/*
 * Lets the user pick the target language (type 0) or the pre-target language (any other type) from
 * a list with a default row, the pinned current choice, a divider and the remaining languages.
 * onFragmentCreate reads the current code from TranslationManager, and fillLanguages builds the
 * list from a saved comma-separated sequence or, failing that, from TranslationManager's priority
 * list. A tap goes through selectLanguage, which moves the old pick back to the list head, pins
 * the new one, pushes it to TranslationManager and saves the new order with saveLanguageSequence.
 * Typing in the search field swaps the list to a second LanguageAdapter over searchResults, which
 * processSearch fills.
 */
package com.lanmerex.language;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.common.AutoSizeEtx;

import java.util.ArrayList;
import java.util.ListIterator;

import app.translate2.TranslateParams;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.LanguageCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckbox2Cell;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.TranslateAlert2;

public class TranslateTargetActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	public EmptyTextProgressView emptyView;
	public LanguageAdapter adapter;
	public RecyclerListView listView;
	public LanguageAdapter searchAdapter;
	/**
	 * Matches from processSearch for the search adapter; null after search(null), so the search
	 * adapter then reports zero items.
	 */
	public ArrayList searchResults;
	/**
	 * TranslateParams rows shown below the divider; fillLanguages and selectLanguage take the
	 * pinned entry out of it, so it never holds selectedLanguage.
	 */
	public ArrayList languages;
	/**
	 * Label of the chosen language; null means the default row at position 0 is the checked one.
	 */
	public String selectedCode;
	/**
	 * Shown as the pinned row at position 1 when non-null.
	 */
	public TranslateParams selectedLanguage;

	/**
	 * Position of the shadow divider row: 2 when a language is pinned, 1 when not, and -1 while
	 * languages is empty, in which case no divider row is counted.
	 */
	public int selectionState = -1;

	/**
	 * Read from the "type" argument; it picks which TranslationManager setting is edited and which
	 * preference key holds the order.
	 */
	public final int type;


	public TranslateTargetActivity() {
		type = 0;
	}

	public TranslateTargetActivity(Bundle args) {
		super(args);
		if (args != null) {
			type = args.getInt("type", 0);
		} else {
			type = 0;
		}
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("TranslateTarget", R.string.TranslateTarget));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				}
			}
		});

		var item = actionBar.createMenu().addItem(0, R.drawable.outline_header_search).setIsSearchField(true);
		item.setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
			@Override
			public void onSearchExpand() {
			}

			@Override
			public void onSearchCollapse() {
				// Dropping the results leaves the search adapter empty before the main adapter is
				// put back.
				search(null);
				if (listView != null) {
					emptyView.setVisibility(View.GONE);
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void onTextChanged(EditText editText) {
				String text = editText.getText().toString();
				search(text);
				if (text.length() != 0) {
					if (listView != null) {
						listView.setAdapter(searchAdapter);
					}
				} else {
					if (listView != null) {
						emptyView.setVisibility(View.GONE);
						listView.setAdapter(adapter);
					}
				}
			}
		});
		item.setSearchFieldHint(LocaleController.getString("Search", R.string.Search));
		adapter = new LanguageAdapter(context, false);
		searchAdapter = new LanguageAdapter(context, true);

		fragmentView = new FrameLayout(context);
		fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
		FrameLayout frameLayout = (FrameLayout) fragmentView;

		emptyView = new EmptyTextProgressView(context);
		emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
		emptyView.showTextView();
		emptyView.setShowAtCenter(true);
		frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

		listView = new RecyclerListView(context);
		listView.setEmptyView(emptyView);
		listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((view, position) -> {
			// Only checkbox rows react; the divider is a ShadowSectionCell and is ignored.
			if (getParentActivity() == null || parentLayout == null || !(view instanceof TextCheckbox2Cell)) {
				return;
			}

			// In search mode the position indexes searchResults directly; the main-list offsets
			// below don't apply.
			if (listView.getAdapter() == searchAdapter) {
				TranslateParams lang = (TranslateParams) searchResults.get(position);
				if (lang != null) {
					if (TextUtils.equals(lang.label, selectedCode)) {
						actionBar.closeSearchField();
						return;
					}
					selectLanguage(lang);
				}
				actionBar.closeSearchField();
				return;
			}

			// Row 0 is the default row; choosing it only does anything while a language is pinned.
			if (position == 0) {
				if (selectedLanguage != null) {
					selectLanguage(null);
				}
				actionBar.closeSearchField();
				return;
			}

			// Tapping the divider row does nothing.
			if (selectionState == position) {
				return;
			}

			TranslateParams lang;
			if (position == 1) {
				lang = selectedLanguage;
			} else {
				// Skips the default row, the divider and the pinned row: with a pinned language
				// selectionState is 2, and position 3 gives 3 - (1 + 1 + 1) = 0, the first entry
				// of languages. This must match the index used in onBindViewHolder.
				int index = position - (1 + (selectionState >= 0 ? 1 : 0) + (selectedLanguage == null ? 0 : 1));
				lang = (TranslateParams) languages.get(index);
			}
			if (lang != null) {
				if (TextUtils.equals(lang.label, selectedCode)) {
					actionBar.closeSearchField();
					return;
				}
				selectLanguage(lang);
			}
			actionBar.closeSearchField();
		});
		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the keyboard closes as soon as
				// the user starts dragging the list.
				if (newState == 1) {
					AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
				}
			}
		});
		frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		return fragmentView;
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.suggestedLangpack) {
			// Skipped until createView has made the adapter.
			if (adapter != null) {
				fillLanguages();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds selectedLanguage and languages from the sequence saved under getPreferenceKey, such
	 * as "-fr,en,de". Codes whose name lookup returns null are dropped. Any exception, such as
	 * charAt on an empty first code, is swallowed, and both fields keep their old values because
	 * they are assigned only after the loop.
	 */
	public final void fillLanguages() {
		String storedPref = MessagesController.getGlobalMainSettings().getString(getPreferenceKey(), null);
		if (!TextUtils.isEmpty(storedPref)) {
			try {
				String[] codes = storedPref.split(",");
				// A leading '-' marks the selected language
				String cut = codes[0].charAt(0) == '-' ? (codes[0] = codes[0].substring(1)) : null;
				ArrayList stored = null;
				TranslateParams primary = null;
				for (String code : codes) {
					TranslateParams param = new TranslateParams();
					param.label = code;
					// The code "no" is loaded as "nb".
					if ("no".equals(param.label)) {
						param.label = "nb";
					}
					param.value = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(param.label));
					param.hint = TranslateAlert2.capitalFirst(TranslateAlert2.systemLanguageName(param.label, true));
					if (param.value == null) {
						continue;
					}
					// The lowercased name plus system name is the text that processSearch matches
					// against.
					param.detail = (param.value + " " + (param.hint == null ? "" : param.hint)).toLowerCase();
					boolean preferred;
					// The entry matching selectedCode becomes the pinned one. If the '-' entry was
					// already taken as primary, it is swapped out and put at the head of the list:
					// stored "-fr,en,de" with selectedCode "de" gives primary de and languages
					// [fr, en].
					if (TextUtils.equals(param.label, selectedCode)) {
						cut = null;
						if (primary == null) {
							primary = param;
							continue;
						}
						preferred = true;
						TranslateParams previous = primary;
						primary = param;
						param = previous;
					} else if (cut != null && cut.equals(param.label)) {
						primary = param;
						continue;
					} else {
						preferred = false;
					}
					if (stored == null) {
						stored = new ArrayList<>();
					}
					if (preferred) {
						stored.add(0, param);
					} else {
						stored.add(param);
					}
				}
				// stored stays null when every code was dropped, which sends control to the
				// fallback below.
				selectedLanguage = primary;
				languages = stored;
			} catch (Throwable ignore) {

			}
		}
		// Fallback when no usable sequence is saved. On later calls languages already holds the
		// previous list, so this branch is skipped and that list is kept.
		if (languages == null) {
			languages = TranslationManager.buildPriorityLanguageList();
			ListIterator iterator = languages.listIterator();
			if (selectedCode != null) {
				boolean found = false;
				while (iterator.hasNext()) {
					TranslateParams param = (TranslateParams) iterator.next();
					if (TextUtils.equals(param.label, selectedCode)) {
						selectedLanguage = param;
						iterator.remove();
						found = true;
						break;
					}
				}
				// A selectedCode missing from the priority list is reset through
				// selectLanguage(null), which also writes the change through TranslationManager
				// and saves the sequence.
				if (!found) {
					selectLanguage(null);
				}
			}
		}
		// An empty list leaves selectionState unchanged, -1 on the first call, so no divider row
		// appears.
		if (languages != null && languages.size() > 0) {
			selectionState = selectedLanguage != null ? 2 : 1;
		}
	}

	@Override
	public ArrayList getThemeDescriptions() {
		ArrayList<ThemeDescription> themeDescriptions = new ArrayList<>();
		themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_CELLBACKGROUNDCOLOR, new Class[]{LanguageCell.class}, null, null, null, Theme.key_windowBackgroundWhite));
		themeDescriptions.add(new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundGray));

		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault));
		themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, Theme.key_actionBarDefault));
		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon));
		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle));
		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector));

		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SEARCH, null, null, null, null, Theme.key_actionBarDefaultSearch));
		themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SEARCHPLACEHOLDER, null, null, null, null, Theme.key_actionBarDefaultSearchPlaceholder));

		themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, Theme.key_listSelector));

		themeDescriptions.add(new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_emptyListPlaceholder));

		themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{View.class}, Theme.dividerPaint, null, null, Theme.key_divider));
		themeDescriptions.add(new ThemeDescription(listView, ThemeDescription.FLAG_BACKGROUNDFILTER, new Class[]{ShadowSectionCell.class}, null, null, null, Theme.key_windowBackgroundGrayShadow));
		themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{LanguageCell.class}, new String[]{"textView"}, null, null, null, Theme.key_windowBackgroundWhiteBlackText));
		themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{LanguageCell.class}, new String[]{"textView2"}, null, null, null, Theme.key_windowBackgroundWhiteGrayText3));
		themeDescriptions.add(new ThemeDescription(listView, 0, new Class[]{LanguageCell.class}, new String[]{"checkImage"}, null, null, null, Theme.key_featuredStickers_addedIcon));
		return themeDescriptions;
	}

	@Override
	public boolean onFragmentCreate() {
		// fillLanguages runs here, before createView, so adapter is still null and is not
		// notified.
		if (type == 0) {
			selectedCode = TranslationManager.getStoredTargetLanguage();
		} else {
			selectedCode = TranslationManager.getPreTargetLanguage();
		}
		fillLanguages();

		LocaleController.getInstance().loadRemoteLanguages(currentAccount);
		// Paired with removeObserver in onFragmentDestroy; suggestedLangpack triggers a rebuild.
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.suggestedLangpack);
		return super.onFragmentCreate();
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.suggestedLangpack);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Trims and lowercases the query to compare it with the lowercased detail. Entries whose
	 * detail starts with the query go to the front, and those that only contain it go to the end.
	 * Each prefix match is inserted at index 0, so prefix matches end up in reverse list order:
	 * languages [a, b], both prefixed, give [b, a]. The pinned language is not in languages, so it
	 * never appears as a search result.
	 */
	public final void processSearch(String query) {
		query = query.trim().toLowerCase();
		if (searchResults == null) {
			searchResults = new ArrayList<>();
		} else {
			searchResults.clear();
		}
		for (int i = 0; i < languages.size(); ++i) {
			TranslateParams param = (TranslateParams) languages.get(i);
			if (param.detail.startsWith(query)) {
				searchResults.add(0, param);
			} else if (param.detail.contains(query)) {
				searchResults.add(param);
			}
		}
		searchAdapter.notifyDataSetChanged();
	}

	public void search(String text) {
		if (text == null) {
			searchResults = null;
		} else {
			processSearch(text);
		}
	}

	/**
	 * Writes the order that fillLanguages reads back: the pinned label with a '-' prefix, then
	 * languages in order, all comma-separated. A pinned de with [fr, en] gives "-de,fr,en"; with
	 * nothing pinned the result is just "fr,en".
	 */
	public final void saveLanguageSequence() {
		StringBuilder languageSequenceBuilder = new StringBuilder();

		if (selectedLanguage != null) {
			languageSequenceBuilder.append('-').append(selectedLanguage.label);
		}

		for (Object language : languages) {
			TranslateParams param = (TranslateParams) language;
			if (languageSequenceBuilder.length() > 0) {
				languageSequenceBuilder.append(",");
			}
			languageSequenceBuilder.append(param.label);
		}

		MessagesController.getGlobalMainSettings().edit().putString(getPreferenceKey(), languageSequenceBuilder.toString()).apply();
		// count is the number of entries just saved. Once the main thread is idle, the task
		// compares count with the size of a freshly built priority list and removes the saved key
		// when they differ, so fillLanguages uses the built list next time. Returning false runs
		// the idle handler once. If registration fails, the error is swallowed and the check is
		// skipped.
		CleanupTask cleanupTask = new CleanupTask(languages.size() + (selectedLanguage == null ? 0 : 1), getPreferenceKey());
		try {
			Looper.getMainLooper().getQueue().addIdleHandler(() -> {
				cleanupTask.cleanup();
				return false;
			});
		} catch (Throwable ignored) {

		}
	}

	/**
	 * Non-null: the old pinned language goes back to the head of languages, and the new one is
	 * pinned and removed from languages by label, so each language appears once. Null: only
	 * selectedCode is cleared; this.selectedLanguage and its row stay, and the default row becomes
	 * the checked one.
	 */
	public final void selectLanguage(TranslateParams selectedLanguage) {
		String newLanguage;
		if (selectedLanguage != null) {
			if (this.selectedLanguage != null) {
				languages.add(0, this.selectedLanguage);
			}
			newLanguage = selectedLanguage.label;
			selectedCode = newLanguage;
			this.selectedLanguage = selectedLanguage;
			ListIterator iterator = languages.listIterator();
			while (iterator.hasNext()) {
				TranslateParams param = (TranslateParams) iterator.next();
				if (TextUtils.equals(param.label, newLanguage)) {
					iterator.remove();
					break;
				}
			}
		} else {
			selectedCode = newLanguage = null;
		}
		// Keeps the divider right after the pinned row.
		selectionState = this.selectedLanguage == null ? 1 : 2;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// For type 0, runHelperPair receives an action that applies the new code and one that
		// restores oldLanguage. The first lambda reads the selectedCode field when it runs, not
		// when it is created.
		if (type == 0) {
			String oldLanguage = TranslationManager.getTargetLanguage();
			TranslationManager.instanceFor(currentAccount).runHelperPair(
					() -> TranslationManager.setTargetLanguage(selectedCode),
					() -> TranslationManager.setTargetLanguage(oldLanguage));
		} else {
			TranslationManager.setPreTargetLanguage(selectedCode);
		}
		// Saving comes last so the stored order includes the moves above.
		saveLanguageSequence();
	}

	public final String getPreferenceKey() {
		// Separate keys keep the target and pre-target orders apart.
		return type == 0 ? "translate_target_sequence" : "translate_pre_target_sequence";
	}

	/**
	 * Holds the entry count and key of a saved sequence for the idle-time check.
	 */
	public static class CleanupTask {
		public final int count;
		public final String key;

		public CleanupTask(int count, String key) {
			this.count = count;
			this.key = key;
		}

		public void cleanup() {
			ArrayList languages = TranslationManager.buildPriorityLanguageList();
			if (languages.size() != count) {
				MessagesController.getGlobalMainSettings().edit().remove(key).apply();
			}
		}
	}

	public class LanguageAdapter extends RecyclerListView.SelectionAdapter {
		public Context context;
		/**
		 * When true, the adapter shows only searchResults, all as checkbox rows.
		 */
		public boolean searching;

		public LanguageAdapter(Context context, boolean search) {
			this.context = context;
			searching = search;
		}

		@Override
		public boolean isEnabled(RecyclerView.ViewHolder holder) {
			// Language rows (type 0) and the default row (type 3) report enabled; the divider does
			// not.
			int viewType = holder.getItemViewType();
			return viewType == 0 || viewType == 3;
		}

		@Override
		public int getItemCount() {
			if (searching) {
				return searchResults == null ? 0 : searchResults.size();
			}
			// Counts the default row, the divider if any, the pinned row if any, then languages: 5
			// languages with one pinned give 5 + 1 + 1 + 1 = 8.
			return languages.size() + 1 + (selectionState >= 0 ? 1 : 0) + (selectedLanguage == null ? 0 : 1);
		}

		@Override
		public int getItemViewType(int i) {
			// selectionState is checked before 0 and is never 0, so row 0 is always type 3. Type
			// 2, the header, is never returned here.
			if (searching) {
				return 0;
			} else if (i == selectionState) {
				return 1;
			} else if (i == 0) {
				return 3;
			}
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = null;
			switch (i) {
				case 0: {
					view = new TextCheckbox2Cell(context);
					view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
					break;
				}
				case 2: {
					view = new HeaderCell(context);
					view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
					((HeaderCell) view).setText(LocaleController.getString("ChooseLanguages", R.string.ChooseLanguages));
					break;
				}
				case 3: {
					view = new TextCheckbox2Cell(context);
					view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
					break;
				}
				case 1:
				default: {
					view = new ShadowSectionCell(context);
					break;
				}
			}
			return new RecyclerListView.Holder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			switch (viewHolder.getItemViewType()) {
				case 0:
				case 3: {
					TextCheckbox2Cell checkBoxCell = (TextCheckbox2Cell) viewHolder.itemView;
					if (searching) {
						boolean divider;
						TranslateParams params;
						// The bounds check leaves params null for a position outside the current
						// results, and such a cell is left unbound.
						if (i >= 0 && i < searchResults.size()) {
							params = (TranslateParams) searchResults.get(i);
						} else {
							params = null;
						}
						// The last result draws no divider.
						divider = i == searchResults.size() - 1;
						if (params != null) {
							String name = params.hint == null ? params.value : params.hint;
							checkBoxCell.setTextAndValue(name, params.value, false, !divider);
							checkBoxCell.setChecked(TextUtils.equals(selectedCode, params.label));
						}
					} else if (i == 0) {
						// The default row draws a divider only when the pinned row follows it.
						boolean divider = selectedLanguage == null;
						// Type 0 shows the follow text with a check; other types show the default
						// text plus a tip line. Either way the row is checked when selectedCode is
						// null.
						if (type == 0) {
							checkBoxCell.setTextAndCheck(LocaleController.getString("TranslateTargetFollow", R.string.TranslateTargetFollow), selectedCode == null, !divider, AutoSizeEtx.dp(19.0F));
						} else {
							checkBoxCell.setTextAndValue(LocaleController.getString("LanmerexTranslatePreTargetDefault", R.string.LanmerexTranslatePreTargetDefault), LocaleController.getString("TranslatorSelectTargetTips", R.string.TranslatorSelectTargetTips), false, !divider);
							checkBoxCell.setChecked(selectedCode == null);
						}
					} else {
						TranslateParams params;
						boolean divider;
						// The pinned row draws no divider because the shadow row follows it.
						if (i == 1 && selectedLanguage != null) {
							params = selectedLanguage;
							divider = false;
						} else {
							// Uses the same offset as the click handler; the last language draws
							// no divider.
							int index = i - (selectionState >= 0 ? 1 : 0) - 1 - (selectedLanguage == null ? 0 : 1);
							if (index >= 0 && index < languages.size()) {
								params = (TranslateParams) languages.get(index);
								divider = index == languages.size() - 1;
							} else {
								params = null;
								divider = false;
							}
						}
						if (params != null) {
							// The system-language name is the main text when it is known, with the
							// name from languageName as the value.
							String name = params.hint == null ? params.value : params.hint;
							checkBoxCell.setTextAndValue(name, params.value, false, !divider);
							checkBoxCell.setChecked(TextUtils.equals(selectedCode, params.label));
						}
					}
					break;
				}
				case 1: {
					ShadowSectionCell section = (ShadowSectionCell) viewHolder.itemView;
					// Shadow divider between the pinned language and the rest.
					section.setBackgroundDrawable(Theme.getThemedDrawableByKey(context, R.drawable.greydivider, Theme.key_windowBackgroundGrayShadow));
					break;
				}
				case 2:
				default: {
					break;
				}
			}
		}
	}
}
