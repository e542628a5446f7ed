/*
 * Shows a list of translators the user can pick from and stores the pick in TranslationManager,
 * for one of three modes chosen by the "type" argument. Mode 0 lists the message translators and
 * sets the translator id, mode 1 lists the sender translators and sets the pre-translator id, and
 * any other mode lists the correct translators and sets the AI translator id. The translator list
 * is read from AppConfig, copied, and reordered so that entries with transType 2 come last. It is
 * kept in the NotifyingList field, which both the click handler and the row binder index by
 * adapter position. Notifications for selection changes and config updates either redraw the rows
 * or rebuild the list, and they are registered and removed in matching fragment lifecycle calls.
 */
package com.lanmerex.language;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.lanmerex.gpt.AiResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.analytics2.EventTracker;
import app.ai.AiResultListener;
import app.translate2.TranslatorPicker;
import app.ui2.DrawableFactory;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.ItemTranslatorSelectBinding;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.AddOwnAiBottomSheet;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.RecyclerListView;

public class TranslatorSelectActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate{
    /**
     * Mode read once from the "type" argument, defaulting to 0. It picks the title, the source
     * list, the TranslationManager setter and getter, and the notification key, and a value of 2
     * also selects mode 1 in the TranslatorPicker and UserConfig lookups.
     */
    private final int type;

    /**
     * Row data shared by the click handler, the notification handler and every view holder.
     * Positions in this list are the adapter positions used for dividers and the self-AI header,
     * so it must hold exactly the rows the RecyclerView shows.
     */
    private final com.lanmerex.TmExApp.adapter.NotifyingList adapter = new NotifyingList(new LinkedList());

    public TranslatorSelectActivity(Bundle args) {
        super(args);
        // A missing "type" key yields 0, so a bare Bundle opens the message-translator mode.
        type = args.getInt("type", 0);

    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = super.createActionBar(context);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        String title;
        // Title is built from two localized strings joined by a dash, with one pair for each mode.
        // Any value other than 0 or 1 falls into the last pair.
        if (type == 0) {
            title = LocaleController.getString("TranslatorSelect", R.string.TranslatorSelect) + '-' + LocaleController.getString("LanmerexTranslateMessage", R.string.LanmerexTranslateMessage);
        } else if (type == 1) {
            title = LocaleController.getString("TranslatorSelect", R.string.TranslatorSelect) + '-' + LocaleController.getString("LanmerexTranslatePre", R.string.LanmerexTranslatePre);
        } else {
            title = LocaleController.getString("TranslatorSelect", R.string.TranslatorSelect) + '-' + LocaleController.getString("LanmerexTranslateAI", R.string.LanmerexTranslateAI);
        }
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id delivered for the back button image set above, so pressing it
                // closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        return actionBar;
    }

    @Override
    public View createView(Context context) {
        RecyclerListView listView = new RecyclerListView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL,false);
        listView.setLayoutManager (layoutManager);

        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray));

        // Rows change in place when the selection or config updates, so a 400 ms animator with no
        // start delay and an ease-out curve animates those changes.
        MessengerItemAnimator animator = new MessengerItemAnimator();
        animator.setDurations(400);
        animator.setDelayAnimations(false);
        animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        listView.setItemAnimator(animator);

        // This MultiTypeAdapter is local to createView. It reaches the rest of the class only
        // through the NotifyingList attach call in loadTranslators, and through the factory, which
        // keeps it for reloads after an own AI is added.
        MultiTypeAdapter adapter = new MultiTypeAdapter(new AdapterDataSource());
        // The factory is registered for SupportTranslator items, and every row in this list is
        // one.
        adapter.registerHolderFactory(new TranslatorItemFactory(SupportTranslator.class, listView, adapter));
        listView.setOnItemClickListener((view, position) -> {

            // The position indexes the NotifyingList field, not the local adapter, so the two must
            // stay in the same order.
            SupportTranslator translator = (SupportTranslator) this.adapter.get(position);

            // Mode 2 checks availability with picker mode 1, and modes 0 and 1 use picker mode 0.
            // A translator that is not allowed ignores the tap, although its row is still drawn.
            if (!TranslatorPicker.isAllowed(translator.getId(),type == 2 ? 1 :0)) return;

            // This handler only writes the chosen id into TranslationManager and does not redraw
            // rows. Check marks change when didReceivedNotification sees a selection-change
            // notification and redraws the rows.
            switch (type) {
                case 0 -> TranslationManager.getInstance().setTranslatorId(translator.getId());
                case 1 -> {
                    // A translator that is not the user's own is set at once. An own AI is set
                    // only after UserConfig reports its aiType as enabled, and a null result
                    // counts as disabled.
                    if (!translator.isSelf()) {
                        TranslationManager.getInstance().setPreTranslatorId(translator.getId());
                    } else {
                        Boolean enable = UserConfig.Companion.getInstance().getAiEnable(translator.getAiType());
                        if (enable != null && enable){
                            TranslationManager.getInstance().setPreTranslatorId(translator.getId());
                        }
                    }
                }
                // Every mode other than 0 and 1 stores the tap as the AI translator, under the
                // same own-AI enable rule as mode 1.
                default -> {
                    if (!translator.isSelf()) {
                        TranslationManager.getInstance().setAiTranslatorId(translator.getId());
                    } else {
                        Boolean enable = UserConfig.Companion.getInstance().getAiEnable(translator.getAiType());
                        if (enable != null && enable){
                            TranslationManager.getInstance().setAiTranslatorId(translator.getId());
                        }
                    }
                }
            }


        });
        // Fills the shared list and attaches it to the local adapter before the view is returned,
        // so the first layout already has rows.
        loadTranslators(listView, adapter);
        fragmentView = listView;
        return listView;
    }

    /**
     * Builds the row list for the current mode and installs it. The adapter is set on the list
     * view, the sorted data goes into the NotifyingList, and the NotifyingList is attached to the
     * adapter. The AI result callback calls this again with the same view and adapter to rebuild
     * the rows after an own AI is added.
     */
    private void loadTranslators(RecyclerListView listView, MultiTypeAdapter adapter) {
        List<SupportTranslator> translators = null;
        AppConfig.TranslatorConf conf = AppConfig.Companion.getInstance().getTranslatorConf();
        if (conf != null) {
            // Same mode mapping as the click handler: 0 reads the message translators, 1 reads the
            // sender translators, and anything else reads the correct translators.
            if (type == 0) {
                translators = conf.getMessageTranslators();
            } else if (type == 1) {
                translators = conf.getSenderTranslators();
            } else {
                translators = conf.getCorrectTranslators();
            }
            // 避免修改原始数据
            if (translators != null) {
                translators = new ArrayList<>(translators);
            }
        }

        // A missing config or a missing list falls back to an empty list. The sort loop and
        // setData then always get a non-null list, and the screen shows no rows.
        if (translators == null) {
            translators = new ArrayList<>();
        }

        // The adapter is set before the data is loaded and attached, so the attach below works on
        // an adapter the list view already uses.
        listView.setAdapter(adapter);

        // AI翻译 (transType 2) 排在最后

        List<SupportTranslator> data = new ArrayList<>();

        List<SupportTranslator> aiTranslators = new ArrayList<>();

        // Stable split into two passes. Entries whose transType is not 2 keep their order, and
        // entries with transType 2 are appended in their original order. For example, A(1), B(2),
        // C(1), D(2) becomes A, C, B, D.
        for (SupportTranslator translator : translators) {
            if (translator.getTransType() != 2){
                data.add(translator);
            }else {
                aiTranslators.add(translator);
            }
        }

        data.addAll(aiTranslators);

        // Row binding finds the first transType 2 entry by scanning this list, so the sort above
        // decides where the own-AI header and special divider appear.
        this.adapter.setData(data);

        this.adapter.attach(adapter);

    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Any of the three selection keys triggers a full redraw, so each row re-reads the current
        // id and updates its check mark. Only the key for this mode is registered in
        // onFragmentCreate.
        if (id == NotificationCenter.translatorChange || id == NotificationCenter.preTranslatorChange || id == NotificationCenter.aiTranslatorChange) {
            RecyclerView.Adapter<?> adapter;
            // A null adapter means the list has not been attached yet, and there is nothing to
            // redraw.
            if ((adapter = this.adapter.getAdapter()) != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.userConfigUpdate) {
            // Only bit 1 of the flags argument matters here. For example, 5 has bit 1 set and
            // redraws the rows, while 4 does not.
            if ((((int) args[0]) & 1) == 1) {
                RecyclerView.Adapter<?> adapter;
                if ((adapter = this.adapter.getAdapter()) != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.appConfigUpdate && (((int) args[0]) & 4) == 4) {
            List<SupportTranslator> translators = null;

            AppConfig.TranslatorConf conf = AppConfig.Companion.getInstance().getTranslatorConf();
            if (conf != null) {
                if (type == 0) {
                    translators = conf.getMessageTranslators();
                } else if (type == 1) {
                    translators = conf.getSenderTranslators();
                } else {
                    translators = conf.getCorrectTranslators();
                }
                // 避免修改原始数据
                if (translators != null) {
                    translators = new ArrayList<>(translators);
                }

            }

            // Same null fallback and transType-2-last ordering as loadTranslators, so a reload
            // keeps the same row layout rules.
            if (translators == null) {
                translators = new ArrayList<>();
            }

            // AI翻译 (transType 2) 排在最后

            List<SupportTranslator> data = new ArrayList<>();

            List<SupportTranslator> aiTranslators = new ArrayList<>();

            for (SupportTranslator translator : translators) {
                if (translator.getTransType() != 2){
                    data.add(translator);
                }else {
                    aiTranslators.add(translator);
                }
            }

            data.addAll(aiTranslators);

            this.adapter.setData(data);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Only the selection key for this mode is observed, and onFragmentDestroy removes that
        // same key. The user config key uses this account's center, while the app config key uses
        // the global center, and destroy mirrors both.
        if (type == 0) {
            getNotificationCenter().addObserver(this, NotificationCenter.translatorChange);
        } else if (type == 1) {
            getNotificationCenter().addObserver(this, NotificationCenter.preTranslatorChange);
        } else {
            getNotificationCenter().addObserver(this, NotificationCenter.aiTranslatorChange);
        }
        getNotificationCenter().addObserver(this, NotificationCenter.userConfigUpdate);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.appConfigUpdate);
        // Observers are added before the base call returns, so updates that arrive while the view
        // is being created are not missed.
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // Must match the branch in onFragmentCreate exactly. Removing a different key would leave
        // this fragment registered after it is destroyed.
        if (type == 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.translatorChange);
        } else if (type == 1) {
            getNotificationCenter().removeObserver(this, NotificationCenter.preTranslatorChange);
        } else {
            getNotificationCenter().removeObserver(this, NotificationCenter.aiTranslatorChange);
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.userConfigUpdate);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.appConfigUpdate);
        super.onFragmentDestroy();
    }

    /**
     * Reports whether a mode has any translators to show, without opening the screen. Type 0 uses
     * the message list, type 2 uses the correct list, and every other value, including 1, uses the
     * sender list. A missing config, a null list or an empty list all return false.
     */
    public static boolean hasTranslators(int type) {
        AppConfig.TranslatorConf conf = AppConfig.Companion.getInstance().getTranslatorConf();
        if (conf == null) {
            return false;
        }
        List<SupportTranslator> translators = switch (type) {
            case 0 -> conf.getMessageTranslators();
            case 2->conf.getCorrectTranslators();
            default -> conf.getSenderTranslators();
        };
        return translators != null && !translators.isEmpty();
    }

    public static boolean isPositive(Integer translateCount) {
        // Null-safe test used for the usable-count tip. Null, 0 and negative values all return
        // false.
        return translateCount != null && translateCount > 0;
    }

    /**
     * 翻译器列表项的 ViewHolder 工厂
     */
    private class TranslatorItemFactory extends ItemBinder {
        /**
         * Kept so that an own AI added from a row can rebuild the whole list through
         * loadTranslators.
         */
        private final RecyclerListView listView;
        private final MultiTypeAdapter adapter;

        public TranslatorItemFactory(Class<SupportTranslator> type, RecyclerListView listView, MultiTypeAdapter adapter) {
            super(type);
            this.listView = listView;
            this.adapter = adapter;
        }

        @Override
        public TranslatorViewHolder createHolder(ViewGroup parent, int position) {
            // Inflation time is measured in wall-clock milliseconds and reported to EventTracker
            // under this factory's simple class name.
            long s = System.currentTimeMillis();
            ItemTranslatorSelectBinding binding = ItemTranslatorSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            long e = System.currentTimeMillis();
            long duration = e - s;
            EventTracker.INSTANCE.trackViewInflate(duration, this.getClass().getSimpleName());
            // Both check views are sized to 18 dp and use the theme's radio colors once per
            // holder. Binding then changes only their alpha, visibility and checked state.
            binding.translatorCheck.setSize(AutoSizeEtx.dp(18));
            binding.translatorCheck.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked));

            binding.translatorSelfAiCheck.setSize(AutoSizeEtx.dp(18));
            binding.translatorSelfAiCheck.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked));

            return new TranslatorViewHolder(binding.getRoot(), binding);
        }

        private class TranslatorViewHolder extends BaseViewHolder {
            private final ItemTranslatorSelectBinding binding;

            public TranslatorViewHolder(View itemView, ItemTranslatorSelectBinding binding) {
                super(itemView);
                this.binding = binding;
            }

            /**
             * Holders are recycled, so every branch sets the visibility, text, color and check
             * state it relies on rather than assuming defaults. Normal translators use the
             * clNormalAi group, own AIs use the clSelftAi group, and the divider block at the end
             * runs for both.
             */
            public void bindTranslator(SupportTranslator translator) {
                super.onBindData(translator);
                // Usable count for this translator, with the same mode mapping as the click
                // handler: 1 for mode 2, otherwise 0.
                Integer accRate = UserConfig.Companion.getInstance().getTranslateCount(translator.getId(),type == 2 ? 1 :0);
                Context context = itemView.getContext();
                boolean allowed = TranslatorPicker.isAllowed(translator.getId(),type == 2 ? 1 :0);

                int selfAiPos = -1;

                // Finds the index of the first transType 2 entry, or -1 if there is none. Because
                // loadTranslators moves those entries to the end, this index is where the AI
                // section starts.
                for (int i = 0; i < TranslatorSelectActivity.this.adapter.size(); i++) {
                    if (((SupportTranslator) TranslatorSelectActivity.this.adapter.get(i)).getTransType() == 2){
                        selfAiPos = i;
                        break;
                    }
                }
                if (!translator.isSelf()) {

                    binding.clSelftAi.setVisibility(TextView.GONE);

                    binding.clNormalAi.setVisibility(TextView.VISIBLE);

                    binding.translatorName.setText(translator.getDisplay());

                    // The accuracy badge shows only for a positive accRate, and later code colors
                    // it only while it is visible.
                    if (translator.getAccRate() > 0) {
                        binding.translatorAccuracy.setVisibility(TextView.VISIBLE);
                        binding.translatorAccuracy.setText(String.format(LocaleController.getString("TranslatorSelectAccuracy", R.string.TranslatorSelectAccuracy), translator.getAccRate()));
                    } else {
                        binding.translatorAccuracy.setVisibility(TextView.GONE);
                    }
                    // In mode 0 or 1, an unavailable translator shows the red unusable tip, a
                    // greyed badge and a dimmed, always-unchecked box.
                    if (!allowed && type != 2) {
                        binding.translatorTips.setVisibility(TextView.VISIBLE);
                        binding.translatorTips.setText(LocaleController.getString("TranslatorSelectUnuseful", R.string.TranslatorSelectUnuseful));
                        binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.fill_RedNormal));
                        binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
                        if (binding.translatorAccuracy.getVisibility() == TextView.VISIBLE) {
                            binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText));
                            Drawable on = DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(getBinding().getRoot().getContext(), R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(4.0f), 0, 0xFF000000);
                            binding.translatorAccuracy.setBackground(on);
                        }
                        binding.translatorCheck.setAlpha(0.4f);
                        binding.translatorCheck.setChecked(false, false);
                    } else if (!allowed) {
                        binding.translatorTips.setVisibility(TextView.VISIBLE);
                        binding.translatorTips.setText(LocaleController.getString("TranslatorSelectUnuseful", R.string.TranslatorSelectUnuseful));
                        binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.fill_RedNormal));
                        binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
                        if (binding.translatorAccuracy.getVisibility() == TextView.VISIBLE) {
                            binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText));
                            Drawable on = DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(getBinding().getRoot().getContext(), R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(4.0f), 0, 0xFF000000);
                            binding.translatorAccuracy.setBackground(on);
                        }
                        Integer checked = null;
                        if (type == 0) {
                            checked = TranslationManager.getInstance().getTranslatorId();
                        } else if (type == 1) {
                            checked = TranslationManager.getInstance().getPreTranslatorId();
                        } else {
                            checked = TranslationManager.getInstance().getAiTranslatorId();
                        }
                        binding.translatorCheck.setAlpha(0.4f);
                        binding.translatorCheck.setChecked(checked != null && checked == translator.getId(), false);
                    } else {
                        // For an available translator, the tip shows the usable count only when it
                        // is positive. Otherwise the tip is hidden so a recycled row does not keep
                        // old text.
                        if (isPositive(accRate)) {
                            binding.translatorTips.setVisibility(TextView.VISIBLE);
                            binding.translatorTips.setText(String.format(LocaleController.getString("TranslatorSelectUsable", R.string.TranslatorSelectUsable), accRate));
                            binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText));
                        } else {
                            binding.translatorTips.setVisibility(TextView.GONE);
                        }
                        binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
                        if (binding.translatorAccuracy.getVisibility() == TextView.VISIBLE) {
                            binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText));
                            // AI translators get a dedicated badge drawable, and others get a 4 dp
                            // rounded fill.
                            if (translator.isAi()) {
                                binding.translatorAccuracy.setBackground(ContextCompat.getDrawable(context, R.drawable.translator_accuracy_ai));
                            } else {
                                Drawable on = DrawableFactory.INSTANCE.createRoundedDrawable(ContextCompat.getColor(context, R.color.chat_inFileBackground), AutoSizeEtx.dpf2(4.0f), 0, 0);
                                binding.translatorAccuracy.setBackground(on);
                            }
                        }
                        Integer checked = null;
                        if (type == 0) {
                            checked = TranslationManager.getInstance().getTranslatorId();
                        } else if (type == 1) {
                            checked = TranslationManager.getInstance().getPreTranslatorId();
                        } else {
                            checked = TranslationManager.getInstance().getAiTranslatorId();
                        }
                        binding.translatorCheck.setAlpha(1f);
                        // Full opacity restores a box that a recycled unavailable row left at 0.4.
                        // The box is checked when the stored id for this mode matches this
                        // translator.
                        binding.translatorCheck.setChecked(checked != null && checked == translator.getId(), false);
                    }
                } else {

                    // Null counts as disabled in every check below.
                    Boolean enable = UserConfig.Companion.getInstance().getAiEnable(translator.getAiType());

                    binding.clSelftAi.setVisibility(TextView.VISIBLE);

                    binding.clNormalAi.setVisibility(TextView.GONE);

                    binding.tvSelfAiTitle.setText(LocaleController.getString("LanmerexOwnAI", R.string.LanmerexOwnAI));

                    binding.tvAddSelfAi.setText(LocaleController.getString("LanmerexAddSelfAi", R.string.LanmerexAddSelfAi));

                    binding.translatorSelfDesc.setText(LocaleController.getString("LanmerexAddOwnAiDesc", R.string.LanmerexAddOwnAiDesc));

                    int position = -1;

                    // Only the first own-AI row at selfAiPos shows the section title, and the rest
                    // hide it. For example, with selfAiPos 3, the row at position 3 shows the
                    // title and the row at position 4 hides it.
                    if (selfAiPos != -1){
                        position = getAdapterPosition();

                        if (position == selfAiPos){
                            binding.tvSelfAiTitle.setVisibility(View.VISIBLE);

                        }else {
                            binding.tvSelfAiTitle.setVisibility(View.GONE);

                        }
                    }



                    binding.selfAiName.setText(translator.getDisplay());

                    // An enabled own AI shows its check box. A disabled one shows the add button
                    // instead, which opens the setup sheet.
                    binding.translatorSelfAiCheck.setVisibility(enable != null && enable ? View.VISIBLE : View.GONE);

                    binding.tvAddSelfAi.setVisibility(enable != null && enable ? View.GONE : View.VISIBLE);

                    binding.tvAddSelfAi.setOnClickListener(new AddSelfAiClickListener(TranslatorViewHolder.this, translator));

                    // A disabled own AI skips the check update, since its box is hidden.
                    if (enable != null && enable){
                        Integer checked = null;
                        if (type == 0) {
                            checked = TranslationManager.getInstance().getTranslatorId();
                        } else if (type == 1) {
                            checked = TranslationManager.getInstance().getPreTranslatorId();
                        } else {
                            checked = TranslationManager.getInstance().getAiTranslatorId();
                        }
                        binding.translatorSelfAiCheck.setAlpha(1f);
                        binding.translatorSelfAiCheck.setChecked(checked != null && checked == translator.getId(), false);
                    }



                }
                // Divider rules by position. The row just before the AI section swaps the normal
                // divider for the section divider, the last row drops its divider and shows the
                // own-AI description, and other rows show the divider. For example, with 5 rows
                // and selfAiPos 3, row 2 gets the section divider, row 4 shows the description,
                // and rows 0, 1 and 3 get normal dividers.
                if (selfAiPos != -1) {
                    // The check selfAiPos >= 1 keeps position 0 from being compared with -1 when
                    // the AI section is the first row.
                    if (selfAiPos >= 1 && getAdapterPosition() == selfAiPos - 1) {
                        binding.translatorDivider.setVisibility(View.GONE);
                        binding.translatorSelfDivider.setVisibility(View.VISIBLE);
                    } else {
                        binding.translatorSelfDivider.setVisibility(View.GONE);
                        if (getAdapterPosition() == TranslatorSelectActivity.this.adapter.size() - 1) {
                            binding.translatorDivider.setVisibility(View.GONE);
                            binding.translatorSelfDesc.setVisibility(View.VISIBLE);
                        } else {
                            binding.translatorDivider.setVisibility(View.VISIBLE);
                            binding.translatorSelfDesc.setVisibility(View.GONE);
                        }
                    }
                }else {
                    // With no AI section, only the last row hides its divider. The description
                    // view is not touched in this branch.
                    binding.translatorSelfDivider.setVisibility(View.GONE);
                    if (getAdapterPosition() == TranslatorSelectActivity.this.adapter.size() - 1) {
                        binding.translatorDivider.setVisibility(View.GONE);
                    }else {
                        binding.translatorDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBindData(Object data) {
                // The adapter's bind entry point. Every item is a SupportTranslator because the
                // factory is registered only for that class.
                bindTranslator((SupportTranslator) data);
            }

            public ItemTranslatorSelectBinding getBinding() {
                return binding;
            }

            /**
             * Each listener holds the translator of the row it was bound to, so a recycled holder
             * gets a fresh listener with its new translator on every bind.
             */
            private class AddSelfAiClickListener implements View.OnClickListener {
                private final TranslatorViewHolder holder;
                private final SupportTranslator translator;

                private AddSelfAiClickListener(TranslatorViewHolder holder, SupportTranslator translator) {
                    this.holder = holder;
                    this.translator = translator;
                }

                @Override
                public void onClick(View v) {
                    // Opens the own-AI setup sheet for this translator's aiType and display name,
                    // with this fragment as host. The result comes back through AiResultCallback.
                    new AddOwnAiBottomSheet(translator.getAiType(), translator.getDisplay(), true, TranslatorSelectActivity.this, new AiResultCallback(AddSelfAiClickListener.this)).show();
                }

                private class AiResultCallback implements AiResultListener {
                    private final AddSelfAiClickListener listener;

                    public AiResultCallback(AddSelfAiClickListener addSelfAiClickListener) {
                        this.listener = addSelfAiClickListener;
                    }

                    @Override
                    public void success(Object o) {
                        // A success result is cast to AiResult, so the sheet must pass that type.
                        onAiResult((AiResult) o);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // A failure is only logged, and the list is left unchanged.
                        Log.e("addOwnAiBottomSheet", "onError: " + "errorMsg--" + errorMessage);
                    }

                    public void onAiResult(AiResult result) {

                        // Rebuilds the list from AppConfig and reattaches it, so the row for the
                        // added AI is redrawn with its new enable state.
                        TranslatorSelectActivity.this.loadTranslators(listView, adapter);
                    }
                }
            }
        }
    }
}
