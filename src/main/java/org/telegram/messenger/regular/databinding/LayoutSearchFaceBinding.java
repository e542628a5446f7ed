package org.telegram.messenger.regular.databinding;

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
import org.telegram.messenger.R;

/**
 * Holds the views of layout_search_face (com.lanmerex.search.SearchFaceActivity): title, the hint row and the submit row. bind throws when a view is missing.
 */
public final class LayoutSearchFaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchFaceTitle;

  @NonNull
  public final FrameLayout searchFaceEnterHitRoot;

  @NonNull
  public final TextView searchFaceEnterHit;

  @NonNull
  public final FrameLayout searchFaceSubmitRoot;

  @NonNull
  public final TextView searchFaceSubmit;

  private LayoutSearchFaceBinding(@NonNull LinearLayout rootView, @NonNull TextView searchFaceTitle, @NonNull FrameLayout searchFaceEnterHitRoot, @NonNull TextView searchFaceEnterHit, @NonNull FrameLayout searchFaceSubmitRoot, @NonNull TextView searchFaceSubmit) {
    this.rootView = rootView;
    this.searchFaceTitle = searchFaceTitle;
    this.searchFaceEnterHitRoot = searchFaceEnterHitRoot;
    this.searchFaceEnterHit = searchFaceEnterHit;
    this.searchFaceSubmitRoot = searchFaceSubmitRoot;
    this.searchFaceSubmit = searchFaceSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSearchFaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSearchFaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_search_face, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSearchFaceBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.search_face_title, R.id.search_face_enter_hit_root, R.id.search_face_enter_hit, R.id.search_face_submit_root, R.id.search_face_submit};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutSearchFaceBinding((LinearLayout) rootView, (TextView) views[0], (FrameLayout) views[1], (TextView) views[2], (FrameLayout) views[3], (TextView) views[4]);
  }
}
