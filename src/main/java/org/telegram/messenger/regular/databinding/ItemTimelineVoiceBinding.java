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
 * Holds the views of item_timeline_voice (TimelineVoiceView): play icon, title and time label. bind throws when a view is missing.
 */
public final class ItemTimelineVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconPlay;

  @NonNull
  public final TextView musicTitle;

  @NonNull
  public final TextView voiceTime;

  private ItemTimelineVoiceBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconPlay, @NonNull TextView musicTitle, @NonNull TextView voiceTime) {
    this.rootView = rootView;
    this.iconPlay = iconPlay;
    this.musicTitle = musicTitle;
    this.voiceTime = voiceTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_timeline_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineVoiceBinding bind(@NonNull View rootView) {
    int id = R.id.iconPlay;
    missingId: {
      ImageView iconPlay = ViewBindings.findChildViewById(rootView, id);
      if (iconPlay == null) break missingId;
      id = R.id.musicTitle;
      TextView musicTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicTitle == null) break missingId;
      id = R.id.voiceTime;
      TextView voiceTime = ViewBindings.findChildViewById(rootView, id);
      if (voiceTime == null) break missingId;
      return new ItemTimelineVoiceBinding((LinearLayout) rootView, iconPlay, musicTitle, voiceTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
