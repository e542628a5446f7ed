package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.view.SwitchView;
import org.telegram.messenger.R;

/**
 * Holds the views of fragment_bandwidth_setting (BandwidthSettingFragment): the speed title, the
 * slider's container, the tip under it and the two network switches. bind throws when a view is
 * missing.
 */
public final class FragmentBandwidthSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout layoutSetting;

  @NonNull
  public final TextView speedRateTitle;

  @NonNull
  public final FrameLayout speddSliderContainer;

  @NonNull
  public final TextView speedRateText;

  @NonNull
  public final SwitchView netDownloadContinue;

  @NonNull
  public final SwitchView wifiDownloadContinue;

  private FragmentBandwidthSettingBinding(@NonNull ScrollView rootView, @NonNull LinearLayout layoutSetting, @NonNull TextView speedRateTitle, @NonNull FrameLayout speddSliderContainer, @NonNull TextView speedRateText, @NonNull SwitchView netDownloadContinue, @NonNull SwitchView wifiDownloadContinue) {
    this.rootView = rootView;
    this.layoutSetting = layoutSetting;
    this.speedRateTitle = speedRateTitle;
    this.speddSliderContainer = speddSliderContainer;
    this.speedRateText = speedRateText;
    this.netDownloadContinue = netDownloadContinue;
    this.wifiDownloadContinue = wifiDownloadContinue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBandwidthSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bandwidth_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBandwidthSettingBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.layout_setting, R.id.speed_rate_title, R.id.spedd_slider_container, R.id.speed_rate_text, R.id.net_download_continue, R.id.wifi_download_continue};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new FragmentBandwidthSettingBinding((ScrollView) rootView, (LinearLayout) views[0], (TextView) views[1], (FrameLayout) views[2], (TextView) views[3], (SwitchView) views[4], (SwitchView) views[5]);
  }
}
