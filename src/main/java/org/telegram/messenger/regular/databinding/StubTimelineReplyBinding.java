package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.explore.view.timeline.EmojiStatusSupportImageView;
import com.lanmerex.explore.view.timeline.TimelineTextContentView;
import com.lanmerex.view.AvatarView;
import org.telegram.messenger.R;

/**
 * Holds the views of stub_timeline_reply (TimelineReplyView): the sender row, the text card and
 * the content container. bind throws when a view is missing.
 */
public final class StubTimelineReplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AvatarView timelineReplyAvatar;

  @NonNull
  public final TextView timelineReplyName;

  @NonNull
  public final EmojiStatusSupportImageView timelineReplyNameState;

  @NonNull
  public final TextView timelineReplyDesc;

  @NonNull
  public final TimelineTextContentView timelineReplyText;

  @NonNull
  public final LinearLayout timelineReplyContentContainer;

  private StubTimelineReplyBinding(@NonNull LinearLayout rootView, @NonNull AvatarView timelineReplyAvatar,
      @NonNull TextView timelineReplyName, @NonNull EmojiStatusSupportImageView timelineReplyNameState,
      @NonNull TextView timelineReplyDesc, @NonNull TimelineTextContentView timelineReplyText,
      @NonNull LinearLayout timelineReplyContentContainer) {
    this.rootView = rootView;
    this.timelineReplyAvatar = timelineReplyAvatar;
    this.timelineReplyName = timelineReplyName;
    this.timelineReplyNameState = timelineReplyNameState;
    this.timelineReplyDesc = timelineReplyDesc;
    this.timelineReplyText = timelineReplyText;
    this.timelineReplyContentContainer = timelineReplyContentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StubTimelineReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stub_timeline_reply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StubTimelineReplyBinding bind(@NonNull View rootView) {
    int id = R.id.timelineReplyAvatar;
    missingId: {
      AvatarView timelineReplyAvatar = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyAvatar == null) break missingId;
      id = R.id.timelineReplyName;
      TextView timelineReplyName = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyName == null) break missingId;
      id = R.id.timelineReplyNameState;
      EmojiStatusSupportImageView timelineReplyNameState = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyNameState == null) break missingId;
      id = R.id.timelineReplyDesc;
      TextView timelineReplyDesc = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyDesc == null) break missingId;
      id = R.id.timelineReplyText;
      TimelineTextContentView timelineReplyText = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyText == null) break missingId;
      id = R.id.timelineReplyContentContainer;
      LinearLayout timelineReplyContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineReplyContentContainer == null) break missingId;
      return new StubTimelineReplyBinding((LinearLayout) rootView, timelineReplyAvatar, timelineReplyName,
          timelineReplyNameState, timelineReplyDesc, timelineReplyText, timelineReplyContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
