package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanmerex.view.CheckContentView;
import com.lanmerex.view.CheckView;
import com.lanmerex.view.SelectShowView;
import com.lanmerex.view.SwitchView;

import org.telegram.messenger.R;
import org.telegram.ui.Components.SlideChooseView;

/**
 * Holds the views of layout_video_setting (root: a ScrollView), the video feed settings screen.
 * bind throws when one of the views is missing.
 */
public final class LayoutVideoSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;
  @NonNull
  public final LinearLayout cacheClearConfigRoot;
  @NonNull
  public final FrameLayout cacheClearConfigRootBg;
  @NonNull
  public final SlideChooseView cacheClearConfigSizeChoose;
  @NonNull
  public final TextView cacheClearConfigSizeDes;
  @NonNull
  public final TextView cacheClearConfigSizeTitle;
  @NonNull
  public final CheckContentView cacheClearConfigTime;
  @NonNull
  public final SwitchView cacheClearSwitch;
  @NonNull
  public final LinearLayout cacheSetting;
  @NonNull
  public final TextView cacheSettingBtn;
  @NonNull
  public final TextView cacheSettingBtnDes;
  @NonNull
  public final ImageView cacheSettingBtnRefesh;
  @NonNull
  public final FrameLayout cacheSettingGroup;
  @NonNull
  public final TextView cacheSettingTitle;
  @NonNull
  public final TextView networkSettingTitle;
  @NonNull
  public final SwitchView networkVideoHeader;
  @NonNull
  public final SwitchView networkWifiVideoHeader;
  @NonNull
  public final CheckView playModelLooper;
  @NonNull
  public final CheckView playModelNext;
  @NonNull
  public final TextView playModelSettingTitle;
  @NonNull
  public final TextView selectSettingBtn;
  @NonNull
  public final SelectShowView selectSettingGroup;
  @NonNull
  public final LinearLayout selectSettingRoot;
  @NonNull
  public final TextView selectSettingTitle;
  @NonNull
  public final SwitchView thriftCloseVideo;
  @NonNull
  public final TextView thriftTips;
  @NonNull
  public final LinearLayout videoFlowSetting;
  @NonNull
  public final TextView videoFlowSettingTitle;
  @NonNull
  public final SwitchView voiceSetting;
  @NonNull
  public final TextView voiceSettingTitle;

  private LayoutVideoSettingBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
    cacheClearConfigRoot = rootView.findViewById(R.id.cacheClearConfigRoot);
    cacheClearConfigRootBg = rootView.findViewById(R.id.cacheClearConfigRootBg);
    cacheClearConfigSizeChoose = rootView.findViewById(R.id.cacheClearConfigSizeChoose);
    cacheClearConfigSizeDes = rootView.findViewById(R.id.cacheClearConfigSizeDes);
    cacheClearConfigSizeTitle = rootView.findViewById(R.id.cacheClearConfigSizeTitle);
    cacheClearConfigTime = rootView.findViewById(R.id.cacheClearConfigTime);
    cacheClearSwitch = rootView.findViewById(R.id.cacheClearSwitch);
    cacheSetting = rootView.findViewById(R.id.cacheSetting);
    cacheSettingBtn = rootView.findViewById(R.id.cacheSettingBtn);
    cacheSettingBtnDes = rootView.findViewById(R.id.cacheSettingBtnDes);
    cacheSettingBtnRefesh = rootView.findViewById(R.id.cacheSettingBtnRefesh);
    cacheSettingGroup = rootView.findViewById(R.id.cacheSettingGroup);
    cacheSettingTitle = rootView.findViewById(R.id.cacheSettingTitle);
    networkSettingTitle = rootView.findViewById(R.id.networkSettingTitle);
    networkVideoHeader = rootView.findViewById(R.id.networkVideoHeader);
    networkWifiVideoHeader = rootView.findViewById(R.id.networkWifiVideoHeader);
    playModelLooper = rootView.findViewById(R.id.playModelLooper);
    playModelNext = rootView.findViewById(R.id.playModelNext);
    playModelSettingTitle = rootView.findViewById(R.id.playModelSettingTitle);
    selectSettingBtn = rootView.findViewById(R.id.selectSettingBtn);
    selectSettingGroup = rootView.findViewById(R.id.selectSettingGroup);
    selectSettingRoot = rootView.findViewById(R.id.selectSettingRoot);
    selectSettingTitle = rootView.findViewById(R.id.selectSettingTitle);
    thriftCloseVideo = rootView.findViewById(R.id.thriftCloseVideo);
    thriftTips = rootView.findViewById(R.id.thriftTips);
    videoFlowSetting = rootView.findViewById(R.id.videoFlowSetting);
    videoFlowSettingTitle = rootView.findViewById(R.id.videoFlowSettingTitle);
    voiceSetting = rootView.findViewById(R.id.voiceSetting);
    voiceSettingTitle = rootView.findViewById(R.id.voiceSettingTitle);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_video_setting, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoSettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.cacheClearConfigRoot, R.id.cacheClearConfigRootBg, R.id.cacheClearConfigSizeChoose, R.id.cacheClearConfigSizeDes,
        R.id.cacheClearConfigSizeTitle, R.id.cacheClearConfigTime, R.id.cacheClearSwitch, R.id.cacheSetting,
        R.id.cacheSettingBtn, R.id.cacheSettingBtnDes, R.id.cacheSettingBtnRefesh, R.id.cacheSettingGroup,
        R.id.cacheSettingTitle, R.id.networkSettingTitle, R.id.networkVideoHeader, R.id.networkWifiVideoHeader,
        R.id.playModelLooper, R.id.playModelNext, R.id.playModelSettingTitle, R.id.selectSettingBtn,
        R.id.selectSettingGroup, R.id.selectSettingRoot, R.id.selectSettingTitle, R.id.thriftCloseVideo,
        R.id.thriftTips, R.id.videoFlowSetting, R.id.videoFlowSettingTitle, R.id.voiceSetting,
        R.id.voiceSettingTitle};
    for (int id : ids) {
      if (rootView.findViewById(id) == null) {
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
      }
    }
    return new LayoutVideoSettingBinding((ScrollView) rootView);
  }
}
