/*
 * Binds one SupportTranslator to a row of the translator selection list. Non-self translators use
 * the normal block, which holds the name, an optional accuracy badge, an availability tip and a
 * check. Self entries use their own block, which shows either an add action or a check, depending
 * on whether their AI type is enabled. A row is checked when its id matches the id that
 * TranslationController stores for the activity's type: message, sender, or the AI id for any
 * other type. Divider, title and description visibility depend on the row's position relative to
 * the first transType 2 entry and to the end of the list.
 */
package com.lanmerex.language;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.config.UserConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.widget.DrawableFactory;

import app.translate.TranslatorSelector;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.databinding.ItemTranslatorSelectBinding;

class TranslatorViewHolder extends BaseViewHolder {
    /**
     * SelfAiClickListener receives this holder, and AiResultCallback reads this field through that
     * listener to reach the activity and reload the list.
     */
    final TranslatorAdapter adapter;
    private final ItemTranslatorSelectBinding binding;

    TranslatorViewHolder(TranslatorAdapter adp,View itemView, ItemTranslatorSelectBinding binding) {
        super(itemView);
        adapter = adp;
        this.binding = binding;
    }

    public void bindTranslator(SupportTranslator translator) {
        // super calls the base implementation rather than this class's onBindData override, which
        // would only route straight back here.
        super.onBindData(translator);
        // The second argument is 1 in AI mode and 0 otherwise; the enablement check below uses the
        // same flag.
        Integer remainCount = UserConfig.Companion.getInstance().getTranslateRemains(translator.getId(),
                adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_AI ? 1 : 0);
        Context context = itemView.getContext();

        boolean isUseful = TranslatorSelector.isTranslatorEnabled(translator.getId(),
                adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_AI ? 1 : 0);


        // Position of the first translator of transType 2, or -1 if there is none
        int selfTransIndex = -1;
        // Runs on every bind and scans the activity's whole list, casting each entry; for example,
        // entries with transType 0, 0, 2, 2 give index 2.
        for (int i = 0; i < adapter.activity.adapter.size(); i++) {
            SupportTranslator tar = (SupportTranslator)adapter.activity.adapter.get(i);
            if (tar.getTransType() == 2) {
                selfTransIndex = i;
                break;
            }
        }

        // Both block visibilities are set on every bind, because a recycled holder may last have
        // shown a self entry.
        if (!translator.isSelf()) {
            binding.clSelftAi.setVisibility(View.GONE);
            binding.clNormalAi.setVisibility(View.VISIBLE);
            binding.translatorName.setText(translator.getDisplay());

            // The accuracy badge is shown only when the rate is above zero, and the rate fills the
            // localized format string.
            if (translator.getAccRate() > 0) {
                binding.translatorAccuracy.setVisibility(View.VISIBLE);
                binding.translatorAccuracy.setText(String.format(LocaleController.getString("TranslatorSelectAccuracy", R.string.TranslatorSelectAccuracy),translator.getAccRate()));
            } else {
                binding.translatorAccuracy.setVisibility(View.GONE);
            }
            // A disabled translator outside AI mode gets a red tip and a dimmed gray badge, and
            // its check is forced off whatever the stored selection is.
            if (!isUseful && adapter.activity.type != TranslatorSelectActivity.TRANSLATE_TYPE_AI) {
                binding.translatorTips.setVisibility(View.VISIBLE);
                binding.translatorTips.setText(LocaleController.getString("TranslatorSelectUnuseful", R.string.TranslatorSelectUnuseful));
                binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.fill_RedNormal));

                binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
                // This test reads the visibility set just above, so a hidden badge keeps whatever
                // colors an earlier bind gave it.
                if (binding.translatorAccuracy.getVisibility() == View.VISIBLE) {
                    binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText));
                    Drawable drawable = DrawableFactory.Companion.createRoundDrawable(ContextCompat.getColor(binding.getRoot().getContext(), R.color.groupcreate_spanBackground),
                            AutoSizeEtx.dpf2(4), 0, 0xFF000000);
                    binding.translatorAccuracy.setBackground(drawable);
                }

                binding.translatorCheck.setAlpha(0.4f);
                binding.translatorCheck.setChecked(false, false);
            } else if (!isUseful) {
                binding.translatorTips.setVisibility(View.VISIBLE);
                binding.translatorTips.setText(LocaleController.getString("TranslatorSelectUnuseful", R.string.TranslatorSelectUnuseful));
                binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.fill_RedNormal));

                binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));
                if (binding.translatorAccuracy.getVisibility() == View.VISIBLE) {
                    binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteHintText));
                    Drawable drawable = DrawableFactory.Companion.createRoundDrawable(ContextCompat.getColor(binding.getRoot().getContext(), R.color.groupcreate_spanBackground),
                            AutoSizeEtx.dpf2(4), 0, 0xFF000000);
                    binding.translatorAccuracy.setBackground(drawable);
                }

                // This picks which stored selection to compare against: message type, sender type,
                // and otherwise the AI translator id.
                Integer chatId;
                if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_MESSAGE) {
                    chatId = TranslationController.getDefaultInstance().getTranslatorId();
                } else if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_SENDER) {
                    chatId = TranslationController.getDefaultInstance().getPreTranslatorId();
                } else {
                    chatId = TranslationController.getDefaultInstance().getAiTranslatorId();
                }
                binding.translatorCheck.setAlpha(0.4f);
                // Because of the null check, no row is checked when nothing is selected for this
                // type.
                binding.translatorCheck.setChecked(chatId != null && chatId == translator.getId(), false);
            } else {
                // For an enabled translator, a positive remaining count fills the usable tip, so a
                // count of 5 shows that format with 5; otherwise the tip is hidden.
                if (TranslatorSelectActivity.isPositive(remainCount)) {
                    binding.translatorTips.setVisibility(View.VISIBLE);
                    binding.translatorTips.setText(String.format(LocaleController.getString("TranslatorSelectUsable", R.string.TranslatorSelectUsable), remainCount));
                    binding.translatorTips.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText));
                } else {
                    binding.translatorTips.setVisibility(View.GONE);
                }

                binding.translatorName.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText));

                if (binding.translatorAccuracy.getVisibility() == View.VISIBLE) {
                    binding.translatorAccuracy.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText));
                    // AI translators get a drawable resource as their badge, and the others get a
                    // 4dp rounded fill in chat_inFileBackground.
                    if (translator.isAi()) {
                        binding.translatorAccuracy.setBackground(ContextCompat.getDrawable(context, R.drawable.translator_accuracy_ai));
                    } else {
                        Drawable drawable = DrawableFactory.Companion.createRoundDrawable(ContextCompat.getColor(context, R.color.chat_inFileBackground),
                                AutoSizeEtx.dpf2(4), 0, 0);
                        binding.translatorAccuracy.setBackground(drawable);
                    }
                }

                Integer chatId;
                if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_MESSAGE) {
                    chatId = TranslationController.getDefaultInstance().getTranslatorId();
                } else if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_SENDER) {
                    chatId = TranslationController.getDefaultInstance().getPreTranslatorId();
                } else {
                    chatId = TranslationController.getDefaultInstance().getAiTranslatorId();
                }
                // Full opacity undoes the 0.4 alpha that an earlier bind of this recycled holder
                // may have set.
                binding.translatorCheck.setAlpha(1.0f);
                binding.translatorCheck.setChecked(chatId != null && chatId == translator.getId(), false);
            }
        } else {
            // A null enabled flag counts as disabled in every check below.
            Boolean enabled = UserConfig.Companion.getInstance().isAiEnabled(translator.getAiType());
            binding.clSelftAi.setVisibility(View.VISIBLE);
            binding.clNormalAi.setVisibility(View.GONE);

            binding.tvSelfAiTitle.setText(LocaleController.getString("LanmerexOwnAI", R.string.LanmerexOwnAI));
            binding.tvAddSelfAi.setText(LocaleController.getString("LanmerexAddSelfAi", R.string.LanmerexAddSelfAi));
            binding.translatorSelfDesc.setText(LocaleController.getString("LanmerexAddOwnAiDesc", R.string.LanmerexAddOwnAiDesc));
            // Only the row at the first transType 2 position shows the section title; when no such
            // entry exists, the title's visibility is left as it was.
            if (selfTransIndex != -1) {
                if (getAdapterPosition() == selfTransIndex) {
                    binding.tvSelfAiTitle.setVisibility(View.VISIBLE);
                } else {
                    binding.tvSelfAiTitle.setVisibility(View.GONE);
                }
            }

            binding.selfAiName.setText(translator.getDisplay());
            binding.translatorSelfAiCheck.setVisibility(enabled != null && enabled ? View.VISIBLE : View.GONE);
            binding.tvAddSelfAi.setVisibility(enabled != null && enabled ? View.GONE : View.VISIBLE);

            // A new listener is attached on each bind, so a click acts on the translator currently
            // bound to this holder.
            binding.tvAddSelfAi.setOnClickListener(new SelfAiClickListener(this, translator));

            // The check state is refreshed only when enabled; when disabled the check is hidden,
            // so any stale state does not show.
            if (enabled != null && enabled) {
                Integer chatId;
                if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_MESSAGE) {
                    chatId = TranslationController.getDefaultInstance().getTranslatorId();
                } else if (adapter.activity.type == TranslatorSelectActivity.TRANSLATE_TYPE_SENDER) {
                    chatId = TranslationController.getDefaultInstance().getPreTranslatorId();
                } else {
                    chatId = TranslationController.getDefaultInstance().getAiTranslatorId();
                }
                binding.translatorSelfAiCheck.setAlpha(1.0f);
                binding.translatorSelfAiCheck.setChecked(chatId != null && chatId == translator.getId(), false);
            }
        }

        // The row just before the first transType 2 entry swaps its normal divider for the section
        // divider. For example, with that entry at index 3, row 2 shows translatorSelfDivider. The
        // >= 1 guard stops an index of 0 from matching a position of -1.
        if (selfTransIndex != -1) {
            if (selfTransIndex >= 1 && getAdapterPosition() == selfTransIndex - 1) {
                binding.translatorDivider.setVisibility(View.GONE);
                binding.translatorSelfDivider.setVisibility(View.VISIBLE);
            } else {
                binding.translatorSelfDivider.setVisibility(View.GONE);
                // The last row hides its divider and shows the self description, and every other
                // row does the reverse.
                if (getAdapterPosition() == adapter.activity.adapter.size() - 1) {
                    binding.translatorDivider.setVisibility(View.GONE);
                    binding.translatorSelfDesc.setVisibility(View.VISIBLE);
                } else {
                    binding.translatorDivider.setVisibility(View.VISIBLE);
                    binding.translatorSelfDesc.setVisibility(View.GONE);
                }
            }
        } else {
            // With no transType 2 entry, only the last row drops its divider, and
            // translatorSelfDesc is not touched on this path.
            binding.translatorSelfDivider.setVisibility(View.GONE);
            if (getAdapterPosition() == adapter.activity.adapter.size() - 1) {
                binding.translatorDivider.setVisibility(View.GONE);
            } else {
                binding.translatorDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindData(Object data) {
        // Any bound item that is not a SupportTranslator fails this cast with ClassCastException.
        this.bindTranslator((SupportTranslator)data);
    }
}
