package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import org.telegram.messenger.R;

/**
 * Holds the views of view_video_speed_option (a merge layout: its views go into the parent, a
 * VideoSpeedSettingView): the title and the five speed options. bind throws when a view is missing.
 */
public final class ViewVideoSpeedOptionBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView videoSpeedOpName;
  @NonNull
  public final TextView videoSpeedOp1;
  @NonNull
  public final TextView videoSpeedOp2;
  @NonNull
  public final TextView videoSpeedOp3;
  @NonNull
  public final TextView videoSpeedOp4;
  @NonNull
  public final TextView videoSpeedOp5;

  private ViewVideoSpeedOptionBinding(@NonNull View rootView) {
    this.rootView = rootView;
    videoSpeedOpName = rootView.findViewById(R.id.videoSpeedOpName);
    videoSpeedOp1 = rootView.findViewById(R.id.videoSpeedOp1);
    videoSpeedOp2 = rootView.findViewById(R.id.videoSpeedOp2);
    videoSpeedOp3 = rootView.findViewById(R.id.videoSpeedOp3);
    videoSpeedOp4 = rootView.findViewById(R.id.videoSpeedOp4);
    videoSpeedOp5 = rootView.findViewById(R.id.videoSpeedOp5);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoSpeedOptionBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_video_speed_option, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoSpeedOptionBinding bind(@NonNull View rootView) {
    for (int id : new int[]{R.id.videoSpeedOpName, R.id.videoSpeedOp1, R.id.videoSpeedOp2, R.id.videoSpeedOp3, R.id.videoSpeedOp4, R.id.videoSpeedOp5}) {
      if (rootView.findViewById(id) == null) {
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
      }
    }
    return new ViewVideoSpeedOptionBinding(rootView);
  }
}
