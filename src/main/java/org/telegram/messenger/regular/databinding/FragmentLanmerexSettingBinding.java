package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

import app.refresh.SkinRefreshLayout;

/**
 * Holds the views of fragment_lanmerex_setting, the home's settings tab; bind throws when a view
 * is missing.
 */
public final class FragmentLanmerexSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView settingContent;

  @NonNull
  public final SkinRefreshLayout settingRefresh;

  private FragmentLanmerexSettingBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView settingContent, @NonNull SkinRefreshLayout settingRefresh) {
    this.rootView = rootView;
    this.settingContent = settingContent;
    this.settingRefresh = settingRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLanmerexSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lanmerex_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLanmerexSettingBinding bind(@NonNull View rootView) {
    RecyclerView settingContent = ViewBindings.findChildViewById(rootView, R.id.setting_content);
    SkinRefreshLayout settingRefresh = ViewBindings.findChildViewById(rootView, R.id.setting_refresh);
    if (settingContent == null || settingRefresh == null) {
      int missing = settingContent == null ? R.id.setting_content : R.id.setting_refresh;
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missing)));
    }
    return new FragmentLanmerexSettingBinding((LinearLayout) rootView, settingContent, settingRefresh);
  }
}
