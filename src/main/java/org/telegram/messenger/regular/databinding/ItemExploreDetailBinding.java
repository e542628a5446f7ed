package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of item_explore_detail (a result card of SearchResultFragment and ExploreSessionAdapter). bind throws when a view is missing.
 */
public final class ItemExploreDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cardRoot;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivVerify;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final View segment;

  @NonNull
  public final ImageView ivMember;

  @NonNull
  public final TextView tvMemberCount;

  @NonNull
  public final TextView tag;

  @NonNull
  public final LinearLayout tagGroup;

  @NonNull
  public final View line;

  @NonNull
  public final TextView desc;

  private ItemExploreDetailBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout cardRoot, @NonNull ImageView ivAvatar, @NonNull TextView tvTitle, @NonNull ImageView ivVerify, @NonNull TextView tvUsername, @NonNull View segment, @NonNull ImageView ivMember, @NonNull TextView tvMemberCount, @NonNull TextView tag, @NonNull View line, @NonNull TextView desc, @NonNull LinearLayout tagGroup) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.ivAvatar = ivAvatar;
    this.tvTitle = tvTitle;
    this.ivVerify = ivVerify;
    this.tvUsername = tvUsername;
    this.segment = segment;
    this.ivMember = ivMember;
    this.tvMemberCount = tvMemberCount;
    this.tag = tag;
    this.line = line;
    this.desc = desc;
    this.tagGroup = tagGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExploreDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExploreDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_explore_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExploreDetailBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.card_root, R.id.iv_avatar, R.id.tv_title, R.id.iv_verify, R.id.tv_username, R.id.segment, R.id.iv_member, R.id.tv_member_count, R.id.tag, R.id.line, R.id.desc, R.id.tag_group};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ItemExploreDetailBinding((ConstraintLayout) rootView, (LinearLayout) views[0], (ImageView) views[1], (TextView) views[2], (ImageView) views[3], (TextView) views[4], views[5], (ImageView) views[6], (TextView) views[7], (TextView) views[8], views[9], (TextView) views[10], (LinearLayout) views[11]);
  }
}
