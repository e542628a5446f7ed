package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_intro_page (one intro page): the animation in its container, the
 * title and the message. bind throws when a view is missing.
 */
public final class LayoutIntroPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout lottieAnimContainer;

  @NonNull
  public final LottieAnimationView lottieAnim;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView message;

  private LayoutIntroPageBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout lottieAnimContainer,
      @NonNull LottieAnimationView lottieAnim, @NonNull TextView title, @NonNull TextView message) {
    this.rootView = rootView;
    this.lottieAnimContainer = lottieAnimContainer;
    this.lottieAnim = lottieAnim;
    this.title = title;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIntroPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_intro_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIntroPageBinding bind(@NonNull View rootView) {
    int id = R.id.lottie_anim_container;
    FrameLayout container = ViewBindings.findChildViewById(rootView, id);
    if (container != null) {
      id = R.id.lottie_anim;
      LottieAnimationView anim = ViewBindings.findChildViewById(rootView, id);
      if (anim != null) {
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
          id = R.id.message;
          TextView message = ViewBindings.findChildViewById(rootView, id);
          if (message != null) {
            return new LayoutIntroPageBinding((LinearLayout) rootView, container, anim, title, message);
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
