package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.SelectShowView;
import org.telegram.messenger.R;

/**
 * Holds the views of layout_channel_setting (ChannelSettingFragment): the timeline channels row with
 * its avatars and count, and the channel flow section. bind throws when a view is missing.
 */
public final class LayoutChannelSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView selectSettingTitle;

  @NonNull
  public final LinearLayout selectSettingRoot;

  @NonNull
  public final SelectShowView selectSettingGroup;

  @NonNull
  public final TextView selectSettingBtn;

  @NonNull
  public final TextView channelFlowSettingTitle;

  @NonNull
  public final LinearLayout channelFlowSetting;

  @NonNull
  public final TextView channelFlowSettingBtnDes;

  @NonNull
  public final TextView channelFlowSettingBtn;

  private LayoutChannelSettingBinding(@NonNull ScrollView rootView, @NonNull TextView selectSettingTitle,
      @NonNull LinearLayout selectSettingRoot, @NonNull SelectShowView selectSettingGroup,
      @NonNull TextView selectSettingBtn, @NonNull TextView channelFlowSettingTitle,
      @NonNull LinearLayout channelFlowSetting, @NonNull TextView channelFlowSettingBtnDes,
      @NonNull TextView channelFlowSettingBtn) {
    this.rootView = rootView;
    this.selectSettingTitle = selectSettingTitle;
    this.selectSettingRoot = selectSettingRoot;
    this.selectSettingGroup = selectSettingGroup;
    this.selectSettingBtn = selectSettingBtn;
    this.channelFlowSettingTitle = channelFlowSettingTitle;
    this.channelFlowSetting = channelFlowSetting;
    this.channelFlowSettingBtnDes = channelFlowSettingBtnDes;
    this.channelFlowSettingBtn = channelFlowSettingBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChannelSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChannelSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_channel_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChannelSettingBinding bind(@NonNull View rootView) {
    int id = R.id.selectSettingTitle;
    missingId: {
      TextView selectSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingTitle == null) break missingId;
      id = R.id.selectSettingRoot;
      LinearLayout selectSettingRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingRoot == null) break missingId;
      id = R.id.selectSettingGroup;
      SelectShowView selectSettingGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingGroup == null) break missingId;
      id = R.id.selectSettingBtn;
      TextView selectSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingBtn == null) break missingId;
      id = R.id.channelFlowSettingTitle;
      TextView channelFlowSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelFlowSettingTitle == null) break missingId;
      id = R.id.channelFlowSetting;
      LinearLayout channelFlowSetting = ViewBindings.findChildViewById(rootView, id);
      if (channelFlowSetting == null) break missingId;
      id = R.id.channelFlowSettingBtnDes;
      TextView channelFlowSettingBtnDes = ViewBindings.findChildViewById(rootView, id);
      if (channelFlowSettingBtnDes == null) break missingId;
      id = R.id.channelFlowSettingBtn;
      TextView channelFlowSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (channelFlowSettingBtn == null) break missingId;
      return new LayoutChannelSettingBinding((ScrollView) rootView, selectSettingTitle, selectSettingRoot,
          selectSettingGroup, selectSettingBtn, channelFlowSettingTitle, channelFlowSetting,
          channelFlowSettingBtnDes, channelFlowSettingBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
