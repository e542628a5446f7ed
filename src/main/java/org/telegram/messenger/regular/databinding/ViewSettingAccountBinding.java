package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.Components.BackupImageView;

/**
 * Holds the views of view_setting_account, a merge layout inflated into the settings card (its
 * parent is the root); bind throws when a view is missing.
 */
public final class ViewSettingAccountBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BackupImageView accountAvatar;

  @NonNull
  public final TextView accountDes;

  @NonNull
  public final ImageView accountExpend;

  @NonNull
  public final SimpleTextView accountName;

  private ViewSettingAccountBinding(@NonNull View rootView, @NonNull BackupImageView accountAvatar,
      @NonNull TextView accountDes, @NonNull ImageView accountExpend,
      @NonNull SimpleTextView accountName) {
    this.rootView = rootView;
    this.accountAvatar = accountAvatar;
    this.accountDes = accountDes;
    this.accountExpend = accountExpend;
    this.accountName = accountName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingAccountBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_setting_account, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSettingAccountBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.account_avatar, R.id.account_des, R.id.account_expend, R.id.account_name};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewSettingAccountBinding(rootView, (BackupImageView) views[0],
        (TextView) views[1], (ImageView) views[2], (SimpleTextView) views[3]);
  }
}
