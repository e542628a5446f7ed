package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.widget.SettingTitleView;
import org.telegram.messenger.R;
import org.telegram.ui.Components.EditTextBoldCursor;

/**
 * Holds the views of layout_fragment_plan_edit (PlanEditFragment): the input's background, the
 * input and its add button, the length hint, the recommended-plan hint, the words title and list,
 * and the empty state's container. bind throws when a view is missing.
 */
public final class LayoutFragmentPlanEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout planInputBg;

  @NonNull
  public final EditTextBoldCursor planEditInput;

  @NonNull
  public final TextView planEditSure;

  @NonNull
  public final TextView planEditLimitHint;

  @NonNull
  public final TextView planEditHint;

  @NonNull
  public final SettingTitleView planEditWordTitle;

  @NonNull
  public final RecyclerView planEditWordList;

  @NonNull
  public final FrameLayout planEditEmptyRoot;

  private LayoutFragmentPlanEditBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout planInputBg,
      @NonNull EditTextBoldCursor planEditInput, @NonNull TextView planEditSure, @NonNull TextView planEditLimitHint,
      @NonNull TextView planEditHint, @NonNull SettingTitleView planEditWordTitle,
      @NonNull RecyclerView planEditWordList, @NonNull FrameLayout planEditEmptyRoot) {
    this.rootView = rootView;
    this.planInputBg = planInputBg;
    this.planEditInput = planEditInput;
    this.planEditSure = planEditSure;
    this.planEditLimitHint = planEditLimitHint;
    this.planEditHint = planEditHint;
    this.planEditWordTitle = planEditWordTitle;
    this.planEditWordList = planEditWordList;
    this.planEditEmptyRoot = planEditEmptyRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentPlanEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentPlanEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_plan_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentPlanEditBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.plan_input_bg, R.id.plan_edit_input, R.id.plan_edit_sure, R.id.plan_edit_limit_hint,
        R.id.plan_edit_hint, R.id.plan_edit_word_title, R.id.plan_edit_word_list, R.id.plan_edit_empty_root};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutFragmentPlanEditBinding((FrameLayout) rootView, (FrameLayout) views[0],
        (EditTextBoldCursor) views[1], (TextView) views[2], (TextView) views[3], (TextView) views[4],
        (SettingTitleView) views[5], (RecyclerView) views[6], (FrameLayout) views[7]);
  }
}
