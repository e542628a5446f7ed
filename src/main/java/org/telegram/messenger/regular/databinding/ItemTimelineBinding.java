package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.explore.view.timeline.EmojiStatusSupportImageView;
import com.lanmerex.explore.view.timeline.FloatShowView;
import com.lanmerex.view.AvatarView;
import org.telegram.messenger.R;

/**
 * Holds the views of item_timeline (app.timeline.TimelineHolder): the post's header, its content
 * container, the reply preview's stub and the views, comments and save row. bind throws when a
 * view is missing.
 */
public final class ItemTimelineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView timelineAvatar;

  @NonNull
  public final TextView timelineName;

  @NonNull
  public final EmojiStatusSupportImageView timelineNameState;

  @NonNull
  public final TextView timelineDesc;

  @NonNull
  public final ImageView timelineMore;

  @NonNull
  public final FloatShowView timelineContentContainer;

  @NonNull
  public final ViewStub timelineReplayStub;

  @NonNull
  public final TextView timelineStateDesc;

  @NonNull
  public final ImageView comment;

  @NonNull
  public final TextView timelineReplyCount;

  @NonNull
  public final ImageView timelineCollect;

  private ItemTimelineBinding(@NonNull LinearLayout rootView, @NonNull AvatarView timelineAvatar, @NonNull TextView timelineName, @NonNull EmojiStatusSupportImageView timelineNameState, @NonNull TextView timelineDesc, @NonNull ImageView timelineMore, @NonNull FloatShowView timelineContentContainer, @NonNull ViewStub timelineReplayStub, @NonNull TextView timelineStateDesc, @NonNull ImageView comment, @NonNull TextView timelineReplyCount, @NonNull ImageView timelineCollect) {
    this.rootView = rootView;
    this.timelineAvatar = timelineAvatar;
    this.timelineName = timelineName;
    this.timelineNameState = timelineNameState;
    this.timelineDesc = timelineDesc;
    this.timelineMore = timelineMore;
    this.timelineContentContainer = timelineContentContainer;
    this.timelineReplayStub = timelineReplayStub;
    this.timelineStateDesc = timelineStateDesc;
    this.comment = comment;
    this.timelineReplyCount = timelineReplyCount;
    this.timelineCollect = timelineCollect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineBinding bind(@NonNull View rootView) {
    int id = R.id.timelineAvatar;
    missingId: {
      AvatarView timelineAvatar = ViewBindings.findChildViewById(rootView, id);
      if (timelineAvatar == null) break missingId;
      id = R.id.timelineName;
      TextView timelineName = ViewBindings.findChildViewById(rootView, id);
      if (timelineName == null) break missingId;
      id = R.id.timelineNameState;
      EmojiStatusSupportImageView timelineNameState = ViewBindings.findChildViewById(rootView, id);
      if (timelineNameState == null) break missingId;
      id = R.id.timelineDesc;
      TextView timelineDesc = ViewBindings.findChildViewById(rootView, id);
      if (timelineDesc == null) break missingId;
      id = R.id.timelineMore;
      ImageView timelineMore = ViewBindings.findChildViewById(rootView, id);
      if (timelineMore == null) break missingId;
      id = R.id.timelineContentContainer;
      FloatShowView timelineContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineContentContainer == null) break missingId;
      id = R.id.timelineReplayStub;
      ViewStub timelineReplayStub = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplayStub == null) break missingId;
      id = R.id.timelineStateDesc;
      TextView timelineStateDesc = ViewBindings.findChildViewById(rootView, id);
      if (timelineStateDesc == null) break missingId;
      id = R.id.comment;
      ImageView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) break missingId;
      id = R.id.timelineReplyCount;
      TextView timelineReplyCount = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyCount == null) break missingId;
      id = R.id.timelineCollect;
      ImageView timelineCollect = ViewBindings.findChildViewById(rootView, id);
      if (timelineCollect == null) break missingId;
      return new ItemTimelineBinding((LinearLayout) rootView, timelineAvatar, timelineName, timelineNameState, timelineDesc, timelineMore, timelineContentContainer, timelineReplayStub, timelineStateDesc, comment, timelineReplyCount, timelineCollect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
