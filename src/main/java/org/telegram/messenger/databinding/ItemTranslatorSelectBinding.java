package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RadioButton;

/**
 * Holds the views of item_translator_select (one row of the translator picker): the normal
 * translator group (name, accuracy badge, tip, radio), the own-AI group (section title, name, add
 * button, radio), the two dividers and the own-AI description. bind throws when a view is missing.
 */
public final class ItemTranslatorSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clNormalAi;

  @NonNull
  public final TextView translatorName;

  @NonNull
  public final TextView translatorAccuracy;

  @NonNull
  public final TextView translatorTips;

  @NonNull
  public final RadioButton translatorCheck;

  @NonNull
  public final LinearLayout clSelftAi;

  @NonNull
  public final TextView tvSelfAiTitle;

  @NonNull
  public final TextView selfAiName;

  @NonNull
  public final TextView tvAddSelfAi;

  @NonNull
  public final RadioButton translatorSelfAiCheck;

  @NonNull
  public final View translatorDivider;

  @NonNull
  public final View translatorSelfDivider;

  @NonNull
  public final TextView translatorSelfDesc;

  private ItemTranslatorSelectBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.clNormalAi = (LinearLayout) views[0];
    this.translatorName = (TextView) views[1];
    this.translatorAccuracy = (TextView) views[2];
    this.translatorTips = (TextView) views[3];
    this.translatorCheck = (RadioButton) views[4];
    this.clSelftAi = (LinearLayout) views[5];
    this.tvSelfAiTitle = (TextView) views[6];
    this.selfAiName = (TextView) views[7];
    this.tvAddSelfAi = (TextView) views[8];
    this.translatorSelfAiCheck = (RadioButton) views[9];
    this.translatorDivider = views[10];
    this.translatorSelfDivider = views[11];
    this.translatorSelfDesc = (TextView) views[12];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTranslatorSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_translator_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTranslatorSelectBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.cl_normal_ai, R.id.translator_name, R.id.translator_accuracy, R.id.translator_tips, R.id.translator_check, R.id.cl_selft_ai, R.id.tv_self_ai_title, R.id.self_ai_name, R.id.tv_add_self_ai, R.id.translator_self_ai_check, R.id.translator_divider, R.id.translator_self_divider, R.id.translator_self_desc};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ItemTranslatorSelectBinding((LinearLayout) rootView, views);
  }
}
