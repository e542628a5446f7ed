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
 * Holds the views of view_subdivision_content, a merge layout inflated into SubdivisionView (the root is that
 * parent); bind throws when a view is missing.
 */
public final class ViewSubdivisionContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView subdivisionNum;

  @NonNull
  public final TextView subdivisionTitle;

  @NonNull
  public final TextView subdivisionCount;

  @NonNull
  public final TextView subdivisionContent;

  private ViewSubdivisionContentBinding(@NonNull View rootView, @NonNull TextView subdivisionNum, @NonNull TextView subdivisionTitle, @NonNull TextView subdivisionCount, @NonNull TextView subdivisionContent) {
    this.rootView = rootView;
    this.subdivisionNum = subdivisionNum;
    this.subdivisionTitle = subdivisionTitle;
    this.subdivisionCount = subdivisionCount;
    this.subdivisionContent = subdivisionContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubdivisionContentBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_subdivision_content, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSubdivisionContentBinding bind(@NonNull View rootView) {
    TextView subdivisionNum = ViewBindings.findChildViewById(rootView, R.id.subdivision_num);
    TextView subdivisionTitle = ViewBindings.findChildViewById(rootView, R.id.subdivision_title);
    TextView subdivisionCount = ViewBindings.findChildViewById(rootView, R.id.subdivision_count);
    TextView subdivisionContent = ViewBindings.findChildViewById(rootView, R.id.subdivision_content);
    if (subdivisionNum == null || subdivisionTitle == null || subdivisionCount == null || subdivisionContent == null) {
      throw new NullPointerException("Missing required view in view_subdivision_content");
    }
    return new ViewSubdivisionContentBinding(rootView, subdivisionNum, subdivisionTitle, subdivisionCount, subdivisionContent);
  }
}
