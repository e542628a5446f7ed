package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of view_score_dialog (ScoreDialog): the card, its title, five stars and the
 * confirm button; bind throws when a view is missing.
 */
public final class ViewScoreDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout scoreContentRoot;

  @NonNull
  public final TextView scoreTitle;

  @NonNull
  public final ImageView scoreStar0;

  @NonNull
  public final ImageView scoreStar1;

  @NonNull
  public final ImageView scoreStar2;

  @NonNull
  public final ImageView scoreStar3;

  @NonNull
  public final ImageView scoreStar4;

  @NonNull
  public final TextView scoreSure;

  private ViewScoreDialogBinding(@NonNull FrameLayout rootView, View[] views) {
    this.rootView = rootView;
    this.scoreContentRoot = (LinearLayout) views[0];
    this.scoreTitle = (TextView) views[1];
    this.scoreStar0 = (ImageView) views[2];
    this.scoreStar1 = (ImageView) views[3];
    this.scoreStar2 = (ImageView) views[4];
    this.scoreStar3 = (ImageView) views[5];
    this.scoreStar4 = (ImageView) views[6];
    this.scoreSure = (TextView) views[7];
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScoreDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_score_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScoreDialogBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.score_content_root, R.id.score_title, R.id.score_star_0, R.id.score_star_1,
        R.id.score_star_2, R.id.score_star_3, R.id.score_star_4, R.id.score_sure};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewScoreDialogBinding((FrameLayout) rootView, views);
  }
}
