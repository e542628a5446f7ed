package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;
import org.telegram.ui.Components.RLottieImageView;

/**
 * Holds the views of view_ai_analyze_loading, a merge layout inflated into AiAnalyzeLoadingView (the root is that
 * parent); bind throws when a view is missing.
 */
public final class ViewAiAnalyzeLoadingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RLottieImageView loadingAnim;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final TextView loadingDes;

  @NonNull
  public final TextView refresh;

  private ViewAiAnalyzeLoadingBinding(@NonNull View rootView, @NonNull RLottieImageView loadingAnim, @NonNull TextView loadingTitle, @NonNull TextView loadingDes, @NonNull TextView refresh) {
    this.rootView = rootView;
    this.loadingAnim = loadingAnim;
    this.loadingTitle = loadingTitle;
    this.loadingDes = loadingDes;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAiAnalyzeLoadingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_ai_analyze_loading, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAiAnalyzeLoadingBinding bind(@NonNull View rootView) {
    RLottieImageView loadingAnim = ViewBindings.findChildViewById(rootView, R.id.loading_anim);
    TextView loadingTitle = ViewBindings.findChildViewById(rootView, R.id.loading_title);
    TextView loadingDes = ViewBindings.findChildViewById(rootView, R.id.loading_des);
    TextView refresh = ViewBindings.findChildViewById(rootView, R.id.refresh);
    if (loadingAnim == null || loadingTitle == null || loadingDes == null || refresh == null) {
      throw new NullPointerException("Missing required view in view_ai_analyze_loading");
    }
    return new ViewAiAnalyzeLoadingBinding(rootView, loadingAnim, loadingTitle, loadingDes, refresh);
  }
}
