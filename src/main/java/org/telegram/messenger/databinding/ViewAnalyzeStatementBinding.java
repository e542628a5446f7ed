package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of view_analyze_statement, a merge layout inflated into AnalyzeStatementView (the root is that
 * parent); bind throws when a view is missing.
 */
public final class ViewAnalyzeStatementBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView analyzeTips;

  @NonNull
  public final LinearLayout analyzeArrowContainer;

  @NonNull
  public final TextView analyzeArrowText;

  private ViewAnalyzeStatementBinding(@NonNull View rootView, @NonNull TextView analyzeTips, @NonNull LinearLayout analyzeArrowContainer, @NonNull TextView analyzeArrowText) {
    this.rootView = rootView;
    this.analyzeTips = analyzeTips;
    this.analyzeArrowContainer = analyzeArrowContainer;
    this.analyzeArrowText = analyzeArrowText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAnalyzeStatementBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_analyze_statement, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAnalyzeStatementBinding bind(@NonNull View rootView) {
    TextView analyzeTips = ViewBindings.findChildViewById(rootView, R.id.analyze_tips);
    LinearLayout analyzeArrowContainer = ViewBindings.findChildViewById(rootView, R.id.analyze_arrow_container);
    TextView analyzeArrowText = ViewBindings.findChildViewById(rootView, R.id.analyze_arrow_text);
    if (analyzeTips == null || analyzeArrowContainer == null || analyzeArrowText == null) {
      throw new NullPointerException("Missing required view in view_analyze_statement");
    }
    return new ViewAnalyzeStatementBinding(rootView, analyzeTips, analyzeArrowContainer, analyzeArrowText);
  }
}
