/*
 * Binds the speed-choice layout: `inflate` attaches view_video_speed_option to a given parent, and
 * `bind` fetches five numbered option text views plus a title view by id. Lookups go in order and
 * stop at the first missing id, which is reported by resource name in an exception.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;

import java.util.Objects;

import org.telegram.messenger.regular.R;

public final class ViewVideoSpeedOptionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * The five options are distinguished only by their number; which speed each one represents is
   * set elsewhere.
   */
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

  /**
   * This is the title view, and its type differs from the plain option views.
   */
  @NonNull
  public final FakeBoldTextView videoSpeedOpName;

  private ViewVideoSpeedOptionBinding(@NonNull View rootView, @NonNull TextView videoSpeedOp1,
      @NonNull TextView videoSpeedOp2, @NonNull TextView videoSpeedOp3,
      @NonNull TextView videoSpeedOp4, @NonNull TextView videoSpeedOp5,
      @NonNull FakeBoldTextView videoSpeedOpName) {
    this.rootView = rootView;
    this.videoSpeedOp1 = videoSpeedOp1;
    this.videoSpeedOp2 = videoSpeedOp2;
    this.videoSpeedOp3 = videoSpeedOp3;
    this.videoSpeedOp4 = videoSpeedOp4;
    this.videoSpeedOp5 = videoSpeedOp5;
    this.videoSpeedOpName = videoSpeedOpName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoSpeedOptionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the inflated content is added to it and it then serves as
    // the binding root.
    Objects.requireNonNull(parent, "parent");
    // Calling this twice on one parent adds a second copy of the content.
    inflater.inflate(R.layout.view_video_speed_option, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewVideoSpeedOptionBinding bind(@NonNull View rootView) {
    // This holds the most recent id looked up, so the error path below can report exactly which
    // view was absent.
    int id;
    missingId: {
      id = R.id.video_speed_op_1;
      TextView videoSpeedOp1 = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOp1 == null) {
        break missingId;
      }

      id = R.id.video_speed_op_2;
      TextView videoSpeedOp2 = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOp2 == null) {
        break missingId;
      }

      id = R.id.video_speed_op_3;
      TextView videoSpeedOp3 = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOp3 == null) {
        break missingId;
      }

      id = R.id.video_speed_op_4;
      TextView videoSpeedOp4 = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOp4 == null) {
        break missingId;
      }

      id = R.id.video_speed_op_5;
      TextView videoSpeedOp5 = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOp5 == null) {
        break missingId;
      }

      id = R.id.video_speed_op_name;
      FakeBoldTextView videoSpeedOpName = ViewBindings.findChildViewById(rootView, id);
      if (videoSpeedOpName == null) {
        break missingId;
      }

      // All six views were found, so the binding is built with the given root.
      return new ViewVideoSpeedOptionBinding(rootView, videoSpeedOp1, videoSpeedOp2, videoSpeedOp3,
          videoSpeedOp4, videoSpeedOp5, videoSpeedOpName);
    }
    // The message includes the resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
