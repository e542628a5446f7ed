package org.telegram.messenger.regular.databinding;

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

import com.lanmerex.view.TextIconCell;
import com.lanmerex.view.TextSwitchButtonCell;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_contact_privacy_setting_fragment (ContactPrivacySettingFragment);
 * bind throws when a view is missing.
 */
public final class LayoutContactPrivacySettingFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout contactPermission;

  @NonNull
  public final LinearLayout friendlyReminderRoot;

  @NonNull
  public final TextView tvContactPrivacy;

  @NonNull
  public final TextIconCell privacyPhone;

  @NonNull
  public final TextIconCell privacyLastSeen;

  @NonNull
  public final TextIconCell calls;

  @NonNull
  public final TextView tvContactSetting;

  @NonNull
  public final TextSwitchButtonCell readContact;

  @NonNull
  public final TextSwitchButtonCell writeContact;

  @NonNull
  public final TextIconCell clearContact;

  @NonNull
  public final TextView contactPermissionTitle;

  @NonNull
  public final TextView btEnableContact;

  @NonNull
  public final TextView friendlyReminderTitle;

  @NonNull
  public final TextView friendlyReminderContent;

  @NonNull
  public final TextView solution;

  @NonNull
  public final TextView closeContactPermission;

  @NonNull
  public final TextView closeContactSync;

  @NonNull
  public final TextView btClose;

  private LayoutContactPrivacySettingFragmentBinding(@NonNull ScrollView rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.contactPermission = (LinearLayout) views[0];
    this.friendlyReminderRoot = (LinearLayout) views[1];
    this.tvContactPrivacy = (TextView) views[2];
    this.privacyPhone = (TextIconCell) views[3];
    this.privacyLastSeen = (TextIconCell) views[4];
    this.calls = (TextIconCell) views[5];
    this.tvContactSetting = (TextView) views[6];
    this.readContact = (TextSwitchButtonCell) views[7];
    this.writeContact = (TextSwitchButtonCell) views[8];
    this.clearContact = (TextIconCell) views[9];
    this.contactPermissionTitle = (TextView) views[10];
    this.btEnableContact = (TextView) views[11];
    this.friendlyReminderTitle = (TextView) views[12];
    this.friendlyReminderContent = (TextView) views[13];
    this.solution = (TextView) views[14];
    this.closeContactPermission = (TextView) views[15];
    this.closeContactSync = (TextView) views[16];
    this.btClose = (TextView) views[17];
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactPrivacySettingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_contact_privacy_setting_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutContactPrivacySettingFragmentBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.contact_permission, R.id.friendly_reminder_root, R.id.tv_contact_privacy, R.id.privacy_phone, R.id.privacy_last_seen, R.id.calls, R.id.tv_contact_setting, R.id.read_contact, R.id.write_contact, R.id.clear_contact, R.id.contact_permission_title, R.id.bt_enable_contact, R.id.friendly_reminder_title, R.id.friendly_reminder_content, R.id.solution, R.id.close_contact_permission, R.id.close_contact_sync, R.id.bt_close};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutContactPrivacySettingFragmentBinding((ScrollView) rootView, views);
  }
}
