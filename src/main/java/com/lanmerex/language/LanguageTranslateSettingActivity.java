/*
 * Builds the translation settings screen as one RecyclerListView whose rows are Integer keys plus
 * CustomAiInfo entries held in items. refreshItems lays out the rows. Two ItemBinders on a
 * MultiTypeAdapter turn each row into a header, switch, value, description, spacer or preview
 * cell. The click listener flips settings through TranslationManager, LanguageSelectActivity or an
 * ArticleTranslationManager, or opens a sub-screen. Value cells read the current settings at bind
 * time, so onResume and three translator-change notifications only need to rebind everything. In
 * createView, refreshItems must run before items.attach(adapter), and the observers added in
 * onFragmentCreate are removed again in onFragmentDestroy.
 */
package com.lanmerex.language;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.core.content.ContextCompat;
import org.telegram.ui.Components.MessengerItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.adapter.AdapterDataSource;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.TmExApp.adapter.ItemBinder;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.NotifyingList;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.config.AppConfig;
import com.lanmerex.config.UserConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.shield.bean.CustomAiInfo;

import java.util.Objects;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.analytics4.TranslateReporter;

import app.ui.TranslateTypeSelectView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ArticleTranslationManager;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.AddOwnAiBottomSheet;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.TranslateAlert2;
import org.telegram.ui.LanguageSelectActivity;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

/**
 * Registers itself as a NotificationCenter delegate so that translator choices made on other
 * screens show up in the value rows while this screen stays open.
 */
public class LanguageTranslateSettingActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in createView and null until then, which is why onInsets checks it before touching
     * its padding.
     */
    private RecyclerListView listView;
    /**
     * The row model shared by refreshItems, the click listener and the adapter. It holds Integer
     * keys, where one instance such as spacer can appear several times, and CustomAiInfo objects.
     * getAdapter() returns null until createView attaches the adapter.
     */
    private final NotifyingList items = new NotifyingList(new LinkedList<>());

    /**
     * Created lazily by getTranslationManager. The preview and web-link switches go through that
     * getter rather than this field.
     */
    private ArticleTranslationManager translationManager;

    /**
     * encodeKey(0, 3, 3) = (0*8+3)*8+3 = 27. No holder selector matches subtype 3, so createHolder
     * falls back to a 10dp Space, and this one key is reused between every section.
     */
    private final Integer spacer = encodeKey(0, 3, 3);
    /**
     * Rows are told apart only by Objects.equals on these values, so every key must differ from
     * the others. Here encodeKey(0, 0, 0) is 0.
     */
    private final Integer preHeader = encodeKey(0, 0, 0);

    /**
     * (1*8+0)*8+1 = 65. Subtype 1 binds it as a TextCheckCell.
     */
    private final Integer preSwitch = encodeKey(1, 0, 1);
    private final Integer preTarget = encodeKey(2, 0, 2);

    /**
     * Message section. singleDisplay sits in the list only while the translate button setting is
     * on.
     */
    private final Integer messageHeader = encodeKey(0, 1, 0);
    private final Integer singleSwitch = encodeKey(1, 1, 1);
    private final Integer singleDisplay = encodeKey(2, 1, 2);
    private final Integer chatSwitch = encodeKey(3, 1, 1);
    private final Integer autoSwitch = encodeKey(4, 1, 1);
    private final Integer globalTarget = encodeKey(5, 1, 2);
    private final Integer restrictedRow = encodeKey(6, 1, 2);

    /**
     * displayRow uses subtype 5, which makes it a TranslateTypeSelectView rather than a text cell.
     */
    private final Integer showTypeHeader = encodeKey(0, 2, 0);
    private final Integer displayRow = encodeKey(1, 2, 5);

    private final Integer pageHeader = encodeKey(0, 3, 0);

    /**
     * Page section switches. Both are backed by the ArticleTranslationManager from
     * getTranslationManager, not by TranslationManager.
     */
    private final Integer previewSwitch = encodeKey(1, 3, 1);
    private final Integer webLinkSwitch = encodeKey(2, 3, 1);

    /**
     * Translator section. Its three value rows show the display name of the chosen translator from
     * AppConfig.
     */
    private final Integer translatorHeader = encodeKey(0, 4, 0);
    private final Integer senderTranslator = encodeKey(1, 4, 2);
    private final Integer receiverTranslator = encodeKey(2, 4, 2);
    private final Integer correctTranslator = encodeKey(3, 4, 2);

    /**
     * Shares section 4 with translatorHeader (0, 4, 0) = 32, but subtype 4 gives 36 and binds it
     * as a description cell.
     */
    private final Integer aiDesc = encodeKey(0, 4, 4);

    /**
     * Shown only when UserConfig has at least one custom AI; see refreshItems.
     */
    private final Integer ownAiHeader = encodeKey(0, 5, 0);
    private final Integer ownAiDesc = encodeKey(0, 5, 4);

    // Packs row, section and holder type into one key; the low three bits pick the view holder.
    private static Integer encodeKey(int row, int type, int subType) {
        // Shifts by three bits twice, so key = (row*8 + type)*8 + subType. For example,
        // globalTarget (5, 1, 2) gives (40+1)*8+2 = 330, and 330 & 7 = 2 selects the value holder.
        // type and subType must stay within 0..7, or they spill into the next field and two keys
        // could become equal.
        int key = 0;
        key += row;
        key <<= 3;
        key += type;
        key <<= 3;
        key += subType;
        return key;
    }

    /**
     * May be null, in which case the AI row shows the default AI translator name and skips the
     * stale-id correction.
     */
    private Integer getAiTranslatorId() {
        var manager = TranslationManager.getInstance();
        return manager.getAiTranslatorId();
    }

    /**
     * Lazily creates one ArticleTranslationManager and reuses it for both page switches.
     */
    private ArticleTranslationManager getTranslationManager() {
        if (translationManager == null) {
            translationManager = new ArticleTranslationManager();
        }
        return translationManager;
    }

    /**
     * Global auto-translate flag stored by LanguageSelectActivity. It backs autoSwitch and is also
     * checked by chatSwitch before dialogsTranslate.reset().
     */
    private boolean isAutoTranslate() {
        return LanguageSelectActivity.getAutoTranslate();
    }

    /**
     * Stored pre-translate (sender) translator id; a null id makes the sender row show the default
     * translator name.
     */
    private Integer getPreTranslatorId() {
        var manager = TranslationManager.getInstance();
        return manager.getPreTranslatorId();
    }

    private boolean isPreTranslateOn() {
        var manager = TranslationManager.getInstance();
        return manager.isPreEnabled();
    }


    /**
     * Stored message translator id shown on receiverTranslator; null falls back to the default
     * name.
     */
    private Integer getMessageTranslatorId() {
        var manager = TranslationManager.getInstance();
        return manager.getTranslatorId();
    }


    /**
     * Rebuilds the whole row order on items.data. Callers refresh the adapter themselves:
     * createView runs this before attaching the adapter, and AddOwnAiCallback follows it with
     * notifyDataSetChanged.
     */
    void refreshItems() {
        var list = items.data;
        // Clearing first keeps a repeated call from duplicating every row.
        if (!list.isEmpty()) {
            list.clear();
        }

        list.add(preHeader);
        list.add(preSwitch);
        list.add(preTarget);

        list.add(spacer);

        list.add(messageHeader);
        list.add(singleSwitch);
        // singleDisplay follows the translate button setting here. The singleSwitch click inserts
        // or removes the same row in place, so both paths give the same layout.
        if (getContextValue()) {
            list.add(singleDisplay);
        }
        list.add(chatSwitch);
        list.add(autoSwitch);
        list.add(globalTarget);
        list.add(restrictedRow);

        list.add(spacer);
        list.add(showTypeHeader);
        list.add(displayRow);

        list.add(spacer);
        list.add(pageHeader);
        list.add(previewSwitch);
        list.add(webLinkSwitch);

        list.add(spacer);
        list.add(translatorHeader);
        list.add(senderTranslator);
        list.add(receiverTranslator);
        list.add(correctTranslator);
        list.add(aiDesc);

        // A null or empty list leaves out the whole own-AI section, spacer, header and description
        // included. Otherwise the CustomAiInfo objects go into the list as rows of their own and
        // are bound by the CustomAiInfo binder.
        var aiList = UserConfig.Companion.getInstance().getAiList();
        if (aiList != null && aiList.size()>=1) {
            list.add(spacer);
            list.add(ownAiHeader);
            list.addAll(aiList);
            list.add(ownAiDesc);
        }
    }

    @Override
    public ActionBar createActionBar(Context context) {
        var bar = super.createActionBar(context);
        bar.setBackButtonImage(R.drawable.ic_ab_back);
        bar.setAllowOverlayTitle(true);
        bar.setTitle(LocaleController.getString("TranslateSetting", R.string.TranslateSetting));
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id reported by the back button set above; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        return bar;
    }

    @Override
    public View createView(Context context) {
        listView = new RecyclerListView(context);
        // The adapter picks a binder by the row's class: CustomAiInfo rows get a TextSettingsCell,
        // and Integer keys are split further by their low three bits.
        var adapter = new MultiTypeAdapter(new AdapterDataSource());
        // Each custom AI row shows its name and an added or not-added label, depending on
        // UserConfig.getAiEnable for its AI type.
        adapter.registerHolderFactory(new ItemBinder(CustomAiInfo.class) {
            @Override
            public BaseViewHolder createHolder(ViewGroup viewGroup, int i) {
                return createAiHolder(viewGroup.getContext());
            }

            private BaseViewHolder createAiHolder(Context context) {
                var cell = new TextSettingsCell(context);
                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                return new BaseViewHolder(cell) {
                    @Override
                    public void onBindData(Object data) {
                        var info = (CustomAiInfo) data;
                        bindAiInfo(info);
                    }

                    private void bindAiInfo(CustomAiInfo info) {
                        super.onBindData(info);

                        String name = info.getName();
                        // getAiEnable returns a Boolean that may be null. Null is treated the same
                        // as false, so the row shows the not-added label.
                        Boolean aiEnable = UserConfig.Companion.getInstance().getAiEnable(info.getAiType());
                        String value = LocaleController.getString("LanmerexOwnAINoAdd", R.string.LanmerexOwnAINoAdd);
                        if (aiEnable != null && aiEnable) {
                            value = LocaleController.getString("LanmerexOwnAIAdded", R.string.LanmerexOwnAIAdded);
                        }
                        cell.setTextAndValue(name, value, true, true);
                    }
                };
            }
        });
        adapter.registerHolderFactory(new ItemBinder(Integer.class) {
            // Each call returns a view-type id tied to a predicate on the low three bits of the
            // key. Subtypes 0, 1, 2, 4 and 5 are covered, and 3, used by spacer, is not.
            private final int headerType = registerSubViewTypeSelection(type -> ((Integer) type & 0b111) == 0);
            private final int checkType = registerSubViewTypeSelection(type -> ((Integer) type & 0b111) == 1);
            private final int valueType = registerSubViewTypeSelection(type -> ((Integer) type & 0b111) == 2);
            private final int descType = registerSubViewTypeSelection(type -> ((Integer) type & 0b111) == 4);
            private final int refreshType = registerSubViewTypeSelection(type -> ((Integer) type & 0b111) == 5);

            @Override
            public BaseViewHolder createHolder(ViewGroup viewGroup, int i) {

                // The view-type ids are compared in turn. Any id that matches none of them, such
                // as the spacer's, ends in createSpaceHolder.
                if (i == headerType) {
                    return createHeaderHolder(viewGroup.getContext());
                }
                if (i == checkType) {
                    return createCheckHolder(viewGroup.getContext());
                }
                if (i == valueType) {
                    return createValueHolder(viewGroup.getContext());
                }
                if (i == descType) {
                    return createDescHolder(viewGroup.getContext());
                }
                if (i == refreshType) {
                    return createRefreshHolder(viewGroup.getContext());
                }
                return createSpaceHolder(viewGroup.getContext());
            }


            // A HeaderCell recoloured as grey text on the grey window background, so the
            // description reads as a note under a section rather than as a heading.
            private BaseViewHolder createDescHolder(Context context) {
                HeaderCell cell = new HeaderCell(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, 15, false, getResourceProvider());
                cell.setBackgroundColor(context.getResources().getColor(R.color.windowBackgroundGray));
                cell.setTextColor(context.getResources().getColor(R.color.windowBackgroundWhiteGrayText4));
                return new BaseViewHolder(cell) {
                    @Override
                    public void onBindData(Object data) {
                        // The cast makes Java choose the more specific onBindData(Integer)
                        // overload. Without it, this call would invoke itself again.
                        onBindData((Integer) data);
                    }

                    void onBindData(Integer data) {
                        super.onBindData(data);

                        // Only aiDesc and ownAiDesc are handled; any other subtype-4 key leaves
                        // the cell's text as it was.
                        if (Objects.equals(data, aiDesc)) {
                            cell.setText(LocaleController.getString("LanmerexTranslateAIDesc", R.string.LanmerexTranslateAIDesc));
                        } else if (Objects.equals(data, ownAiDesc)) {
                            cell.setText(LocaleController.getString("LanmerexOwnAIDesc", R.string.LanmerexOwnAIDesc));
                        }
                    }
                };
            }

            // One TextSettingsCell type serves preTarget, singleDisplay, globalTarget,
            // restrictedRow and the three translator rows. Each branch below reads its setting
            // fresh on every bind.
            private BaseViewHolder createValueHolder(Context context) {
                TextSettingsCell cell = new TextSettingsCell(context);

                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                return new BaseViewHolder(cell) {

                    @Override
                    public void onBindData(Object data) {
                        onBindData((Integer) data);
                    }

                    void onBindData(Integer data) {
                        super.onBindData(data);

                        // An empty stored pre-target language shows the default label. Otherwise
                        // the language name is shown, and when that name comes back empty the raw
                        // language code is shown instead.
                        if (Objects.equals(data, preTarget)) {
                            String name = LocaleController.getString("LanmerexTranslatePreTarget", R.string.LanmerexTranslatePreTarget);
                            String language = TranslationManager.getPreTargetLanguage();

                            String value;
                            if (TextUtils.isEmpty(language)) {
                                value = LocaleController.getString("LanmerexTranslatePreTargetDefault", R.string.LanmerexTranslatePreTargetDefault);
                            } else {
                                value = TranslateAlert2.languageName(language);
                            }

                            if (TextUtils.isEmpty(value)) {
                                value = language;
                            }

                            cell.setTextAndValue(name, value, true, true);
                        }

                        // The value text comes straight from DisplayModelSelectActivity, so it
                        // reflects whatever mode that screen last stored.
                        if (Objects.equals(data, singleDisplay)) {
                            String name = LocaleController.getString("TranslateButtonSingleDisplay", R.string.TranslateButtonSingleDisplay);

                            String value;

                            value = DisplayModelSelectActivity.getCurrentModeTitle();
                            cell.setTextAndValue(name, value, true, true);
                        }

                        // Only a null stored language shows the follow label. A non-null code goes
                        // through languageName, and the raw code is used when the name is empty.
                        if (Objects.equals(data, globalTarget)) {
                            String name = LocaleController.getString("TranslateTarget", R.string.TranslateTarget);
                            String language = TranslationManager.getStoredTargetLanguage();

                            String value;
                            if (language == null) {
                                value = LocaleController.getString("TranslateTargetFollow", R.string.TranslateTargetFollow);
                            } else {
                                value = TranslateAlert2.languageName(language);
                            }

                            if (TextUtils.isEmpty(value)) {
                                value = language;
                            }

                            cell.setTextAndValue(name, value, true, true);
                        }

                        // Restricted languages are summarised as: none gives an empty value, one
                        // gives its capitalised name, and several give a comma-joined list that
                        // falls back to a plural count when it would not fit.
                        if (Objects.equals(data, restrictedRow)) {
                            String name = LocaleController.getString("DoNotTranslate", R.string.DoNotTranslate2);
                            HashSet<String> restrictedLanguages = RestrictedLanguagesSelectActivity.getRestrictedLanguages();
                            String value = null;

                            try {
                                boolean[] isAlias = new boolean[1];
                                if (restrictedLanguages.size() == 0) {
                                    value = "";
                                } else if (restrictedLanguages.size() == 1) {
                                    value = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(restrictedLanguages.iterator().next(), isAlias));
                                } else {
                                    Iterator<String> iterator = restrictedLanguages.iterator();
                                    StringBuilder valueBuilder = new StringBuilder();
                                    // left stays 1 until the first non-null name is appended, so
                                    // ", " is only written between names and null names are
                                    // skipped; two names A and B give "A, B".
                                    int left = 1;
                                    while (iterator.hasNext()) {
                                        String lng = iterator.next();
                                        String language1;
                                        if (left == 0) {
                                            valueBuilder.append(", ");
                                        }
                                        language1 = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(lng, isAlias));
                                        if (language1 != null) {
                                            valueBuilder.append(language1);
                                            left = 0;
                                        }
                                    }

                                    // The width limit is the smaller of half the width left after
                                    // 34dp and the width left after 84dp and the name. For
                                    // example, on a 1080px screen at 3x density the first is
                                    // (1080-102)/2 = 489px, and with a 300px name the second is
                                    // 1080-252-300 = 528px, so any joined list wider than 489px is
                                    // replaced.
                                    value = valueBuilder.toString();
                                    // Too long for the value column: fall back to the plural count below.
                                    if (cell.getValueTextView().getPaint().measureText(value) > Math.min((AndroidUtilities.displaySize.x - AndroidUtilities.dp(34)) / 2f, AndroidUtilities.displaySize.x - AndroidUtilities.dp(84) - cell.getTextView().getPaint().measureText(name))) {
                                        value = null;
                                    }
                                }
                            } catch (Exception ignore) {
                            }

                            // Used for a list that is too wide or for a failure above. For
                            // example, three languages give the "Languages" plural string
                            // formatted with 3.
                            if (value == null) {
                                value = String.format(LocaleController.getPluralString("Languages", restrictedLanguages.size()), restrictedLanguages.size());
                            }

                            cell.setTextAndValue(name, value, true, false);
                        } else if (Objects.equals(data, senderTranslator)) {
                            String name = LocaleController.getString("LanmerexTranslatePre", R.string.LanmerexTranslatePre);
                            Integer translatorId = getPreTranslatorId();

                            String translator = null;
                            AppConfig.TranslatorConf config = AppConfig.Companion.getInstance().getTranslatorConf();
                            if (translatorId != null && config != null) {
                                List<SupportTranslator> list = config.getSenderTranslators();
                                if (list != null) {
                                    for (SupportTranslator item : list) {
                                        if (item.getId() == translatorId) {
                                            translator = item.getDisplay();
                                            break;
                                        }
                                    }
                                }
                            }

                            if (translator == null) {
                                translator = LocaleController.getString("LanmerexDefaultTranslatorName", R.string.LanmerexDefaultTranslatorName);
                            }

                            cell.setTextAndValue(name, translator, true, true);
                        } else if (Objects.equals(data, receiverTranslator)) {
                            String name = LocaleController.getString("LanmerexTranslateMessage", R.string.LanmerexTranslateMessage);
                            Integer translatorId = getMessageTranslatorId();

                            String translator = null;
                            AppConfig.TranslatorConf config = AppConfig.Companion.getInstance().getTranslatorConf();
                            if (translatorId != null && config != null) {
                                List<SupportTranslator> list = config.getMessageTranslators();
                                if (list != null) {
                                    for (SupportTranslator item : list) {
                                        if (item.getId() == translatorId) {
                                            translator = item.getDisplay();
                                            break;
                                        }
                                    }
                                }
                            }

                            if (translator == null) {
                                translator = LocaleController.getString("LanmerexDefaultTranslatorName", R.string.LanmerexDefaultTranslatorName);
                            }
                            cell.setTextAndValue(name, translator, true, true);
                        } else if (Objects.equals(data, correctTranslator)) {
                            String name = LocaleController.getString("LanmerexTranslateAI", R.string.LanmerexTranslateAI);
                            Integer translatorId = getAiTranslatorId();

                            String translator = null;
                            AppConfig.TranslatorConf config = AppConfig.Companion.getInstance().getTranslatorConf();
                            if (translatorId != null && config != null) {
                                List<SupportTranslator> list = config.getCorrectTranslators();

                                if (list != null && !list.isEmpty()) {
                                    boolean mark = false;
                                    for (SupportTranslator item : list) {
                                        if (item.getId() == translatorId) {
                                            mark = true;
                                            translator = item.getDisplay();
                                            break;
                                        }
                                    }
                                    // The stored AI translator is no longer offered: switch to the first available one.
                                    if (!mark) {
                                        // Posted, so the stored id changes after this bind has
                                        // finished. The row already shows the first entry's name
                                        // through the assignment below.
                                        listView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                var manager = TranslationManager.getInstance();
                                                manager.setAiTranslatorId(list.get(0).getId());
                                            }
                                        });
                                        translator = list.get(0).getDisplay();
                                    }
                                }
                            }

                            // Reached when the id is null, the config or list is absent, or the
                            // list is empty.
                            if (translator == null) {
                                translator = LocaleController.getString("LanmerexDefaultTranslatorAIName", R.string.LanmerexDefaultTranslatorAIName);
                            }

                            cell.setTextAndValue(name, translator, true, true);
                        }
                    }
                };
            }

            // Fallback holder for spacer keys and for any view type not matched above, giving a
            // fixed 10dp gap.
            private BaseViewHolder createSpaceHolder(Context context) {
                View space = new android.widget.Space(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AutoSizeEtx.dp(10f)
                );
                space.setLayoutParams(layoutParams);
                return new BaseViewHolder(space);
            }

            // Serves every subtype-1 key. Each bind reads the current flag, so notifyItemChanged
            // after a toggle is enough to refresh the switch.
            private BaseViewHolder createCheckHolder(Context context) {
                TextCheckCell cell = new TextCheckCell(context);
                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                cell.setCheckBoxIcon(0);
                return new BaseViewHolder(cell) {
                    @Override
                    public void onBindData(Object data) {
                        onBindData((Integer) data);
                    }

                    public void onBindData(Integer data) {
                        super.onBindData(data);

                        if (Objects.equals(data, preSwitch)) {
                            cell.setTextAndCheck(LocaleController.getString("LanmerexTranslatePreSwitch", R.string.LanmerexTranslatePreSwitch), isPreTranslateOn(), true);
                        } else if (Objects.equals(data, singleSwitch)) {
                            cell.setTextAndCheck(LocaleController.getString("TranslateButtonSingle", R.string.TranslateButtonSingle), getContextValue(), true);
                        } else if (Objects.equals(data, chatSwitch)) {
                            cell.setTextAndCheck(LocaleController.getString("TranslateButtonAll", R.string.TranslateButtonAll), getChatValue(), true);
                        } else if (Objects.equals(data, previewSwitch)) {
                            cell.setTextAndCheck(LocaleController.getString("LanmerexTranslatePreview", R.string.LanmerexTranslatePreview), getTranslationManager().isAutoTranslatePreview(), true);
                        } else if (Objects.equals(data, webLinkSwitch)) {
                            cell.setTextAndCheck(LocaleController.getString("LanmerexTranslateWebLink", R.string.LanmerexTranslateWebLink), getTranslationManager().isAutoTranslateWebLink(), true);
                        } else {
                            cell.setTextAndCheck(LocaleController.getString("TranslateButtonAuto", R.string.TranslateButtonAuto), isAutoTranslate(), true);
                        }
                    }
                };
            }

            private BaseViewHolder createHeaderHolder(Context context) {
                HeaderCell cell = new HeaderCell(context);

                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                return new BaseViewHolder(cell) {
                    @Override
                    public void onBindData(Object data) {
                        onBindData((Integer) data);
                    }

                    public void onBindData(Integer data) {
                        super.onBindData(data);

                        if (Objects.equals(data, preHeader)) {
                            cell.setText(LocaleController.getString("LanmerexTranslatePre", R.string.LanmerexTranslatePre));
                        } else if (Objects.equals(data, messageHeader)) {
                            cell.setText(LocaleController.getString("LanmerexTranslateMessage", R.string.LanmerexTranslateMessage));
                        } else if (Objects.equals(data, pageHeader)) {
                            cell.setText(LocaleController.getString("LanmerexTranslatePage", R.string.LanmerexTranslatePage));
                        } else if (Objects.equals(data, translatorHeader)) {
                            cell.setText(LocaleController.getString("LanmerexTranslateTranslator", R.string.LanmerexTranslateTranslator));
                        } else if (Objects.equals(data, showTypeHeader)) {
                            cell.setText(LocaleController.getString(R.string.TranslateShowType));
                        } else {
                            cell.setText(LocaleController.getString("LanmerexOwnAI", R.string.LanmerexOwnAI));
                        }
                    }
                };
            }

            // Bound only for displayRow. bindPreview is called on every bind, including the full
            // rebind in onResume.
            private BaseViewHolder createRefreshHolder(Context context) {

                TranslateTypeSelectView view = new TranslateTypeSelectView(context);
                view.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(6), AndroidUtilities.dp(15), AndroidUtilities.dp(12));
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                view.setLayoutParams(layoutParams);
                return new BaseViewHolder(view) {

                    @Override
                    public void onBindData(Object data) {
                        super.onBindData((Integer) data);
                        view.bindPreview();
                    }
                };
            }
        });
        // Clipping is off so rows can scroll through the bottom padding that onInsets sets.
        listView.setClipToPadding(false);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray));
        listView.setVerticalScrollBarEnabled(false);

        // Animates the singleDisplay insert and removal over 400ms with an EASE_OUT_QUINT curve
        // and no start delay.
        MessengerItemAnimator itemAnimator = new MessengerItemAnimator();
        itemAnimator.setDurations(400);
        itemAnimator.setDelayAnimations(false);
        itemAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);

        listView.setItemAnimator(itemAnimator);
        listView.setAdapter(adapter);

        // Rows are found by position and matched with Objects.equals against the keys or by type
        // for CustomAiInfo. Any Throwable from the lookup or a handler is swallowed, so a failed
        // tap does nothing.
        listView.setOnItemClickListener((view, position) -> {
            try {
                var item = items.get(position);
                if (Objects.equals(item, preSwitch)) {
                    // Flips the pre-translate flag, posts updateSearchSettings, and rebinds only
                    // this row so the switch shows the new state.
                    boolean flag = !isPreTranslateOn();
                    TranslationManager.getInstance().setPreEnabled(flag);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateSearchSettings);
                    adapter.notifyItemChanged(position);
                } else if (Objects.equals(item, preTarget)) {
                    var args = new Bundle();
                    // type 1 opens the target screen for the pre-translate language. globalTarget
                    // opens the same screen with no arguments.
                    args.putInt("type", 1);
                    presentFragment(new TranslateTargetActivity(args));
                } else if (Objects.equals(item, singleSwitch)) {
                    // flag holds the old state, so !flag is the new one and decides below whether
                    // singleDisplay is added or removed.
                    boolean flag = getContextValue();
                    TranslationManager.getInstance().setTranslateButtonEnabled(!flag);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateSearchSettings);
                    adapter.notifyItemChanged(position);

                    // Show or hide the display-mode row right below this switch.
                    if (!flag) {
                        // The guard stops a second insert if the row below is already
                        // singleDisplay, keeping at most one copy.
                        if (items.size() <= position + 1 || !Objects.equals(items.get(position + 1), singleDisplay)) {
                            items.add(position + 1, singleDisplay);
                        }
                    } else {
                        // Removes the row only when it really sits just below the switch, so a
                        // list without it is left alone.
                        if (items.size() > position + 1 && Objects.equals(items.get(position + 1), singleDisplay)) {
                            items.remove(position + 1);
                        }
                    }
                } else if (Objects.equals(item, singleDisplay)) {
                    presentFragment(new DisplayModelSelectActivity());
                } else if (Objects.equals(item, chatSwitch)) {
                    boolean flag = getChatValue();
                    TranslationManager.getInstance().setChatButtonEnabled(!flag);
                    adapter.notifyItemChanged(position);
                    // dialogsTranslate is reset only when both the chat button and global
                    // auto-translate end up off.
                    if (!TranslationManager.getInstance().isChatButtonEnabled() && !isAutoTranslate()) {
                        TranslationManager.getInstance().dialogsTranslate.reset();
                    }
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateSearchSettings);
                } else if (Objects.equals(item, autoSwitch)) {
                    boolean flag = isAutoTranslate();
                    LanguageSelectActivity.setAutoTranslate(!flag);
                    // Reports the new value (!flag) with fixed "global" and "settings" labels for
                    // the current account.
                    TranslateReporter.INSTANCE.reportSwitchChange(!flag, "global", "settings", null, currentAccount);
                    adapter.notifyItemChanged(position);
                } else if (Objects.equals(item, globalTarget)) {
                    presentFragment(new TranslateTargetActivity());
                } else if (Objects.equals(item, restrictedRow)) {
                    presentFragment(new RestrictedLanguagesSelectActivity());
                } else if (Objects.equals(item, previewSwitch)) {
                    boolean flag = !getTranslationManager().isAutoTranslatePreview();
                    getTranslationManager().setAutoTranslatePreview(flag);
                    adapter.notifyItemChanged(position);
                } else if (Objects.equals(item, senderTranslator)) {
                    // Selector type ids: 1 is sender or pre-translate, 0 is message, 2 is AI
                    // correction. When hasTranslators returns false, the tap does nothing.
                    if (TranslatorSelectActivity.hasTranslators(1)) {
                        var args = new Bundle();
                        args.putInt("type", 1);
                        presentFragment(new TranslatorSelectActivity(args));
                    }
                } else if (Objects.equals(item, receiverTranslator)) {
                    if (TranslatorSelectActivity.hasTranslators(0)) {
                        var args = new Bundle();
                        args.putInt("type", 0);
                        presentFragment(new TranslatorSelectActivity(args));
                    }
                } else if (Objects.equals(item, correctTranslator)) {
                    if (TranslatorSelectActivity.hasTranslators(2)) {
                        var args = new Bundle();
                        args.putInt("type", 2);
                        presentFragment(new TranslatorSelectActivity(args));
                    }
                } else if (item instanceof CustomAiInfo) {
                    var info = (CustomAiInfo) item;
                    // Opens the edit sheet for this AI. On success, AddOwnAiCallback rebuilds the
                    // rows and rebinds the adapter.
                    new AddOwnAiBottomSheet(info.getAiType(), info.getName(), false, this, new AddOwnAiCallback(this, adapter)).show();
                } else if (Objects.equals(item, webLinkSwitch)) {
                    boolean flag = !getTranslationManager().isAutoTranslateWebLink();
                    getTranslationManager().setAutoTranslateWebLink(flag);
                    adapter.notifyItemChanged(position);
                }
            } catch (Throwable ignore) {
            }
        });

        // Rows are built before the adapter is attached, so the first layout already sees the full
        // list; fragmentView is set to the list view.
        refreshItems();
        items.attach(adapter);
        return fragmentView = listView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // All three events change names shown in the translator rows, so everything is rebound.
        // The adapter is null until createView has attached it.
        if (id == NotificationCenter.translatorChange
                || id == NotificationCenter.preTranslatorChange
                || id == NotificationCenter.aiTranslatorChange) {
            var adapter = items.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Backs chatSwitch and is read at bind time and in the click handler.
     */
    private boolean getChatValue() {
        return TranslationManager.getInstance().isChatButtonEnabled();
    }

    /**
     * Backs singleSwitch and also decides in refreshItems whether singleDisplay is present.
     */
    private boolean getContextValue() {
        return TranslationManager.getInstance().isTranslateButtonEnabled();
    }

    @Override
    public boolean onFragmentCreate() {
        // Each observer here has a matching removeObserver in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.translatorChange);
        getNotificationCenter().addObserver(this, NotificationCenter.preTranslatorChange);
        getNotificationCenter().addObserver(this, NotificationCenter.aiTranslatorChange);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.translatorChange);
        getNotificationCenter().removeObserver(this, NotificationCenter.preTranslatorChange);
        getNotificationCenter().removeObserver(this, NotificationCenter.aiTranslatorChange);
    }

    @Override
    public void onInsets(int left, int top, int right, int bottom) {
        if (listView != null) {
            // Top padding is set to zero and the bottom inset becomes padding, so the last rows
            // can scroll clear of the system bar.
            listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), bottom);
            listView.setClipToPadding(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows to show values changed on the sub-screens this one opens. refreshItems
        // is not called here, so the set of rows stays the same.
        var adapter = items.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }
}
