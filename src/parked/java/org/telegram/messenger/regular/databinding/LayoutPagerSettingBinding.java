/*
 * Binds the layout_pager_setting layout: a RecyclerView, a SwitchView, a divider and two
 * SettingTitleView headers. Inflation always goes through bind, which finds all five children
 * under the root in a fixed order before building the binding. The first child it cannot find
 * stops the process, and the resulting exception names that child's resource.
 */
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

import com.lanmerex.view.SwitchView;
import com.lanmerex.view.widget.SettingTitleView;

import org.telegram.messenger.regular.R;

public final class LayoutPagerSettingBinding implements ViewBinding {
  /**
   * LinearLayout at the top of the layout, handed out by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView pagerSetting;

  @NonNull
  public final SettingTitleView pagerSettingTitle;

  @NonNull
  public final SwitchView videoSwitch;

  @NonNull
  public final View videoSwitchDivider;

  @NonNull
  public final SettingTitleView videoSwitchTitle;

  private LayoutPagerSettingBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView pagerSetting, @NonNull SettingTitleView pagerSettingTitle,
      @NonNull SwitchView videoSwitch, @NonNull View videoSwitchDivider,
      @NonNull SettingTitleView videoSwitchTitle) {
    this.rootView = rootView;
    this.pagerSetting = pagerSetting;
    this.pagerSettingTitle = pagerSettingTitle;
    this.videoSwitch = videoSwitch;
    this.videoSwitchDivider = videoSwitchDivider;
    this.videoSwitchTitle = videoSwitchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPagerSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, for callers that add the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPagerSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation, so bind receives the layout root and not the
    // parent the inflater would return when attaching.
    View root = inflater.inflate(R.layout.layout_pager_setting, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPagerSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Lookups run in declaration order, so when several views are absent only the first, starting
    // from pager_setting, is reported.
    missingId: {
      id = R.id.pager_setting;
      RecyclerView pagerSetting = ViewBindings.findChildViewById(rootView, id);
      if (pagerSetting == null) {
        break missingId;
      }

      id = R.id.pager_setting_title;
      SettingTitleView pagerSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (pagerSettingTitle == null) {
        break missingId;
      }

      id = R.id.video_switch;
      SwitchView videoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (videoSwitch == null) {
        break missingId;
      }

      id = R.id.video_switch_divider;
      View videoSwitchDivider = ViewBindings.findChildViewById(rootView, id);
      if (videoSwitchDivider == null) {
        break missingId;
      }

      id = R.id.video_switch_title;
      SettingTitleView videoSwitchTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoSwitchTitle == null) {
        break missingId;
      }

      // This throws ClassCastException unless the layout's root is a LinearLayout.
      return new LayoutPagerSettingBinding((LinearLayout) rootView, pagerSetting, pagerSettingTitle,
          videoSwitch, videoSwitchDivider, videoSwitchTitle);
    }
    // getResourceName turns the failing int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
