package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of bottom_sheet_qrcode_login (QrCodeBottomSheet): the close button, the QR code
 * and its logo. bind throws when a view is missing.
 */
public final class BottomSheetQrcodeLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final ImageView qrcodeLogo;

  private BottomSheetQrcodeLoginBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
      @NonNull ImageView qrcode, @NonNull ImageView qrcodeLogo) {
    this.rootView = rootView;
    this.close = close;
    this.qrcode = qrcode;
    this.qrcodeLogo = qrcodeLogo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetQrcodeLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_qrcode_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetQrcodeLoginBinding bind(@NonNull View rootView) {
    int id = R.id.close;
    ImageView close = ViewBindings.findChildViewById(rootView, id);
    if (close != null) {
      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode != null) {
        id = R.id.qrcode_logo;
        ImageView logo = ViewBindings.findChildViewById(rootView, id);
        if (logo != null) {
          return new BottomSheetQrcodeLoginBinding((FrameLayout) rootView, close, qrcode, logo);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
