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
import com.lanmerex.view.SwitchView;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RadioButton;

/**
 * Holds the views of layout_download_path_setting (DownloadPathSettingActivity): the three folder
 * rows with their radio buttons, texts and paths, and the two network switches. bind throws when a
 * view is missing.
 */
public final class LayoutDownloadPathSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout clContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout rlAskForever;

  @NonNull
  public final RadioButton askCheckButton;

  @NonNull
  public final TextView tvAskForever;

  @NonNull
  public final LinearLayout rlPublicFolder;

  @NonNull
  public final RadioButton publicCheckButton;

  @NonNull
  public final TextView tvPublicFolder;

  @NonNull
  public final TextView tvPublicPath;

  @NonNull
  public final LinearLayout rlSecretFolder;

  @NonNull
  public final RadioButton secretCheckButton;

  @NonNull
  public final TextView tvSecretFolder;

  @NonNull
  public final TextView tvSecretPath;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final SwitchView netDownloadContinue;

  @NonNull
  public final SwitchView wifiDownloadContinue;

  private LayoutDownloadPathSettingBinding(@NonNull ScrollView rootView, @NonNull LinearLayout clContent, @NonNull TextView tvTitle, @NonNull LinearLayout rlAskForever, @NonNull RadioButton askCheckButton, @NonNull TextView tvAskForever, @NonNull LinearLayout rlPublicFolder, @NonNull RadioButton publicCheckButton, @NonNull TextView tvPublicFolder, @NonNull TextView tvPublicPath, @NonNull LinearLayout rlSecretFolder, @NonNull RadioButton secretCheckButton, @NonNull TextView tvSecretFolder, @NonNull TextView tvSecretPath, @NonNull TextView tvTips, @NonNull TextView tvDesc, @NonNull SwitchView netDownloadContinue, @NonNull SwitchView wifiDownloadContinue) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.tvTitle = tvTitle;
    this.rlAskForever = rlAskForever;
    this.askCheckButton = askCheckButton;
    this.tvAskForever = tvAskForever;
    this.rlPublicFolder = rlPublicFolder;
    this.publicCheckButton = publicCheckButton;
    this.tvPublicFolder = tvPublicFolder;
    this.tvPublicPath = tvPublicPath;
    this.rlSecretFolder = rlSecretFolder;
    this.secretCheckButton = secretCheckButton;
    this.tvSecretFolder = tvSecretFolder;
    this.tvSecretPath = tvSecretPath;
    this.tvTips = tvTips;
    this.tvDesc = tvDesc;
    this.netDownloadContinue = netDownloadContinue;
    this.wifiDownloadContinue = wifiDownloadContinue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDownloadPathSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_download_path_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDownloadPathSettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.cl_content, R.id.tv_title, R.id.rl_ask_forever, R.id.ask_check_button, R.id.tv_ask_forever, R.id.rl_public_folder, R.id.public_check_button, R.id.tv_public_folder, R.id.tv_public_path, R.id.rl_secret_folder, R.id.secret_check_button, R.id.tv_secret_folder, R.id.tv_secret_path, R.id.tv_tips, R.id.tv_desc, R.id.net_download_continue, R.id.wifi_download_continue};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutDownloadPathSettingBinding((ScrollView) rootView, (LinearLayout) views[0], (TextView) views[1], (LinearLayout) views[2], (RadioButton) views[3], (TextView) views[4], (LinearLayout) views[5], (RadioButton) views[6], (TextView) views[7], (TextView) views[8], (LinearLayout) views[9], (RadioButton) views[10], (TextView) views[11], (TextView) views[12], (TextView) views[13], (TextView) views[14], (SwitchView) views[15], (SwitchView) views[16]);
  }
}
