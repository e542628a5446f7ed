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
 * Typed references to the views of layout_lanmerex_setting_group: the drawer's app settings rows.
 */
public final class LayoutLanmerexSettingGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutUs;

  @NonNull
  public final TextView securitySetting;

  @NonNull
  public final TextView contactPrivacySetting;

  @NonNull
  public final TextView enterOffical;

  @NonNull
  public final TextView trasnlateSetting;

  @NonNull
  public final TextView downloadSpeedSetting;

  @NonNull
  public final TextView chatManager;

  private LayoutLanmerexSettingGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView aboutUs,
      @NonNull TextView securitySetting,
      @NonNull TextView contactPrivacySetting,
      @NonNull TextView enterOffical,
      @NonNull TextView trasnlateSetting,
      @NonNull TextView downloadSpeedSetting,
      @NonNull TextView chatManager) {
    this.rootView = rootView;
    this.aboutUs = aboutUs;
    this.securitySetting = securitySetting;
    this.contactPrivacySetting = contactPrivacySetting;
    this.enterOffical = enterOffical;
    this.trasnlateSetting = trasnlateSetting;
    this.downloadSpeedSetting = downloadSpeedSetting;
    this.chatManager = chatManager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLanmerexSettingGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLanmerexSettingGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_lanmerex_setting_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all 7 ids, or this throws.
   */
  @NonNull
  public static LayoutLanmerexSettingGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.about_us;
      TextView aboutUs = ViewBindings.findChildViewById(rootView, id);
      if (aboutUs == null) {
        break missingId;
      }

      id = R.id.security_setting;
      TextView securitySetting = ViewBindings.findChildViewById(rootView, id);
      if (securitySetting == null) {
        break missingId;
      }

      id = R.id.contact_privacy_setting;
      TextView contactPrivacySetting = ViewBindings.findChildViewById(rootView, id);
      if (contactPrivacySetting == null) {
        break missingId;
      }

      id = R.id.enter_offical;
      TextView enterOffical = ViewBindings.findChildViewById(rootView, id);
      if (enterOffical == null) {
        break missingId;
      }

      id = R.id.trasnlate_setting;
      TextView trasnlateSetting = ViewBindings.findChildViewById(rootView, id);
      if (trasnlateSetting == null) {
        break missingId;
      }

      id = R.id.download_speed_setting;
      TextView downloadSpeedSetting = ViewBindings.findChildViewById(rootView, id);
      if (downloadSpeedSetting == null) {
        break missingId;
      }

      id = R.id.chat_manager;
      TextView chatManager = ViewBindings.findChildViewById(rootView, id);
      if (chatManager == null) {
        break missingId;
      }

      return new LayoutLanmerexSettingGroupBinding((LinearLayout) rootView, aboutUs, securitySetting, contactPrivacySetting, enterOffical, trasnlateSetting, downloadSpeedSetting, chatManager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
