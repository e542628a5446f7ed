/*
 * View binding of layout_feed_guide2 (FeedGuideView), written by hand: only the views the guide uses.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.telegram.messenger.R;

public final class LayoutFeedGuide2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final TextView selectYourVideo;
  @NonNull
  public final LinearLayout channelEntered;
  @NonNull
  public final TextView channelEnteredDesc;
  @NonNull
  public final TextView toSelectChannel;

  private LayoutFeedGuide2Binding(@NonNull LinearLayout rootView, @NonNull TextView selectYourVideo,
      @NonNull LinearLayout channelEntered, @NonNull TextView channelEnteredDesc, @NonNull TextView toSelectChannel) {
    this.rootView = rootView;
    this.selectYourVideo = selectYourVideo;
    this.channelEntered = channelEntered;
    this.channelEnteredDesc = channelEnteredDesc;
    this.toSelectChannel = toSelectChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedGuide2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_feed_guide2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedGuide2Binding bind(@NonNull View rootView) {
    return new LayoutFeedGuide2Binding((LinearLayout) rootView,
        rootView.findViewById(R.id.select_your_video),
        rootView.findViewById(R.id.channel_entered),
        rootView.findViewById(R.id.channel_entered_desc),
        rootView.findViewById(R.id.to_select_channel));
  }
}
