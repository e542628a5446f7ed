package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.StopLoadingView;

import org.telegram.messenger.R;

/**
 * Holds the views of fragment_qr_code_login_loading (LoginLoadingDialog): the loading group, the
 * stop prompt and the timed-out text. bind throws when a view is missing.
 */
public final class FragmentQrCodeLoginLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View groupLoading;

  @NonNull
  public final StopLoadingView stopLoading;

  @NonNull
  public final View groupTimeOut;

  private FragmentQrCodeLoginLoadingBinding(@NonNull FrameLayout rootView, @NonNull View groupLoading,
      @NonNull StopLoadingView stopLoading, @NonNull View groupTimeOut) {
    this.rootView = rootView;
    this.groupLoading = groupLoading;
    this.stopLoading = stopLoading;
    this.groupTimeOut = groupTimeOut;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrCodeLoginLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_qr_code_login_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrCodeLoginLoadingBinding bind(@NonNull View rootView) {
    int id = R.id.group_loading;
    View loading = ViewBindings.findChildViewById(rootView, id);
    if (loading != null) {
      id = R.id.stop_loading;
      StopLoadingView stop = ViewBindings.findChildViewById(rootView, id);
      if (stop != null) {
        id = R.id.group_time_out;
        View timeOut = ViewBindings.findChildViewById(rootView, id);
        if (timeOut != null) {
          return new FragmentQrCodeLoginLoadingBinding((FrameLayout) rootView, loading, stop, timeOut);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
