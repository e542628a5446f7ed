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

/**
 * Typed references to the views of layout_slidemenu_setting: the drawer's messenger settings rows.
 */
public final class LayoutSlidemenuSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingFontSize;

  @NonNull
  public final TextView securitySetting;

  @NonNull
  public final TextView notification;

  @NonNull
  public final TextView data;

  @NonNull
  public final TextView power;

  @NonNull
  public final TextView chatFolder;

  @NonNull
  public final TextView devices;

  @NonNull
  public final TextView language;

  private LayoutSlidemenuSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingFontSize,
      @NonNull TextView securitySetting,
      @NonNull TextView notification,
      @NonNull TextView data,
      @NonNull TextView power,
      @NonNull TextView chatFolder,
      @NonNull TextView devices,
      @NonNull TextView language) {
    this.rootView = rootView;
    this.settingFontSize = settingFontSize;
    this.securitySetting = securitySetting;
    this.notification = notification;
    this.data = data;
    this.power = power;
    this.chatFolder = chatFolder;
    this.devices = devices;
    this.language = language;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSlidemenuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSlidemenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_slidemenu_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all 8 ids, or this throws.
   */
  @NonNull
  public static LayoutSlidemenuSettingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.setting_font_size;
      TextView settingFontSize = ViewBindings.findChildViewById(rootView, id);
      if (settingFontSize == null) {
        break missingId;
      }

      id = R.id.security_setting;
      TextView securitySetting = ViewBindings.findChildViewById(rootView, id);
      if (securitySetting == null) {
        break missingId;
      }

      id = R.id.notification;
      TextView notification = ViewBindings.findChildViewById(rootView, id);
      if (notification == null) {
        break missingId;
      }

      id = R.id.data;
      TextView data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.power;
      TextView power = ViewBindings.findChildViewById(rootView, id);
      if (power == null) {
        break missingId;
      }

      id = R.id.chat_folder;
      TextView chatFolder = ViewBindings.findChildViewById(rootView, id);
      if (chatFolder == null) {
        break missingId;
      }

      id = R.id.devices;
      TextView devices = ViewBindings.findChildViewById(rootView, id);
      if (devices == null) {
        break missingId;
      }

      id = R.id.language;
      TextView language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      return new LayoutSlidemenuSettingBinding((LinearLayout) rootView, settingFontSize, securitySetting, notification, data, power, chatFolder, devices, language);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
