package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of view_summary_content, a merge layout inflated into SummaryCardView (the root is that
 * parent); bind throws when a view is missing.
 */
public final class ViewSummaryContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView summaryTitle;

  @NonNull
  public final TextView summaryCount;

  @NonNull
  public final TextView summaryContent;

  private ViewSummaryContentBinding(@NonNull View rootView, @NonNull TextView summaryTitle, @NonNull TextView summaryCount, @NonNull TextView summaryContent) {
    this.rootView = rootView;
    this.summaryTitle = summaryTitle;
    this.summaryCount = summaryCount;
    this.summaryContent = summaryContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSummaryContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_summary_content, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSummaryContentBinding bind(@NonNull View rootView) {
    TextView summaryTitle = ViewBindings.findChildViewById(rootView, R.id.summary_title);
    TextView summaryCount = ViewBindings.findChildViewById(rootView, R.id.summary_count);
    TextView summaryContent = ViewBindings.findChildViewById(rootView, R.id.summary_content);
    if (summaryTitle == null || summaryCount == null || summaryContent == null) {
      throw new NullPointerException("Missing required view in view_summary_content");
    }
    return new ViewSummaryContentBinding(rootView, summaryTitle, summaryCount, summaryContent);
  }
}
