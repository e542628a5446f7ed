package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.CheckContentView;
import org.telegram.messenger.R;
import org.telegram.ui.Components.CheckBox2;

/**
 * Holds the views of view_setting_plan (a merge layout: its views go straight into the parent, a
 * SettingPlanView): the title row with the select box, plan icon and switch, and the words and
 * chats rows. bind throws when a view is missing.
 */
public final class ViewSettingPlanBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout settingPlanSwitchRoot;

  @NonNull
  public final CheckBox2 selectBox;

  @NonNull
  public final ImageView ivPlan;

  @NonNull
  public final TextView settingPlanRootTitle;

  @NonNull
  public final Switch settingPlanSwitch;

  @NonNull
  public final CheckContentView settingPlanRootWord;

  @NonNull
  public final CheckContentView settingPlanRootDialog;

  private ViewSettingPlanBinding(@NonNull View rootView, @NonNull LinearLayout settingPlanSwitchRoot,
      @NonNull CheckBox2 selectBox, @NonNull ImageView ivPlan, @NonNull TextView settingPlanRootTitle,
      @NonNull Switch settingPlanSwitch, @NonNull CheckContentView settingPlanRootWord,
      @NonNull CheckContentView settingPlanRootDialog) {
    this.rootView = rootView;
    this.settingPlanSwitchRoot = settingPlanSwitchRoot;
    this.selectBox = selectBox;
    this.ivPlan = ivPlan;
    this.settingPlanRootTitle = settingPlanRootTitle;
    this.settingPlanSwitch = settingPlanSwitch;
    this.settingPlanRootWord = settingPlanRootWord;
    this.settingPlanRootDialog = settingPlanRootDialog;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingPlanBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_setting_plan, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSettingPlanBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.setting_plan_switch_root, R.id.select_box, R.id.iv_plan, R.id.setting_plan_root_title,
        R.id.setting_plan_switch, R.id.setting_plan_root_word, R.id.setting_plan_root_dialog};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewSettingPlanBinding(rootView, (LinearLayout) views[0], (CheckBox2) views[1],
        (ImageView) views[2], (TextView) views[3], (Switch) views[4], (CheckContentView) views[5],
        (CheckContentView) views[6]);
  }
}
