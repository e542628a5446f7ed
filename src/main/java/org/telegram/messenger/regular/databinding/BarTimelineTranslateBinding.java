package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of bar_timeline_translate (TimelineTextContentView's translate bar): the button,
 * the AI icon and tip, and the count text. bind throws when a view is missing.
 */
public final class BarTimelineTranslateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView barBtnTranslate;

  @NonNull
  public final ImageView barIconAiResult;

  @NonNull
  public final TextView barTipsAiResult;

  @NonNull
  public final TextView barTipsAiCount;

  private BarTimelineTranslateBinding(@NonNull LinearLayout rootView, @NonNull TextView barBtnTranslate,
      @NonNull ImageView barIconAiResult, @NonNull TextView barTipsAiResult, @NonNull TextView barTipsAiCount) {
    this.rootView = rootView;
    this.barBtnTranslate = barBtnTranslate;
    this.barIconAiResult = barIconAiResult;
    this.barTipsAiResult = barTipsAiResult;
    this.barTipsAiCount = barTipsAiCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarTimelineTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bar_timeline_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarTimelineTranslateBinding bind(@NonNull View rootView) {
    int id = R.id.barBtnTranslate;
    missingId: {
      TextView barBtnTranslate = ViewBindings.findChildViewById(rootView, id);
      if (barBtnTranslate == null) break missingId;
      id = R.id.barIconAiResult;
      ImageView barIconAiResult = ViewBindings.findChildViewById(rootView, id);
      if (barIconAiResult == null) break missingId;
      id = R.id.barTipsAiResult;
      TextView barTipsAiResult = ViewBindings.findChildViewById(rootView, id);
      if (barTipsAiResult == null) break missingId;
      id = R.id.barTipsAiCount;
      TextView barTipsAiCount = ViewBindings.findChildViewById(rootView, id);
      if (barTipsAiCount == null) break missingId;
      return new BarTimelineTranslateBinding((LinearLayout) rootView, barBtnTranslate, barIconAiResult, barTipsAiResult, barTipsAiCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
