/*
 * Wraps the layout_feed_guide layout and holds typed references to six of its child views. Either
 * inflate overload inflates the layout and passes its root to bind. bind looks up each child by id
 * under that root and gives them all to the private constructor. A binding is returned only when
 * every lookup succeeds; otherwise bind throws, naming the first id that was not found.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;

import org.telegram.messenger.regular.R;

public final class LayoutFeedGuideBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot so the caller can place it on screen.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView channelEntered;

  @NonNull
  public final TextView channelEnteredDesc;

  @NonNull
  public final TextView channelRecommend;

  @NonNull
  public final LinearLayout closeVideoTab;

  @NonNull
  public final FakeBoldTextView guideTitle;

  @NonNull
  public final TextView selectYourVideo;

  private LayoutFeedGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView channelEntered, @NonNull TextView channelEnteredDesc,
      @NonNull TextView channelRecommend, @NonNull LinearLayout closeVideoTab,
      @NonNull FakeBoldTextView guideTitle, @NonNull TextView selectYourVideo) {
    this.rootView = rootView;
    this.channelEntered = channelEntered;
    this.channelEnteredDesc = channelEnteredDesc;
    this.channelRecommend = channelRecommend;
    this.closeVideoTab = closeVideoTab;
    this.guideTitle = guideTitle;
    this.selectYourVideo = selectYourVideo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFeedGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFeedGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent, and
    // bind needs that root. The parent is still passed so the root gets layout parameters that
    // suit it.
    View root = inflater.inflate(R.layout.layout_feed_guide, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFeedGuideBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips the constructor, while id still holds the
    // id that failed. For example, a missing close_video_tab leaves id at R.id.close_video_tab for
    // the error below.
    missingId: {
      id = R.id.channel_entered;
      TextView channelEntered = ViewBindings.findChildViewById(rootView, id);
      if (channelEntered == null) {
        break missingId;
      }

      id = R.id.channel_entered_desc;
      TextView channelEnteredDesc = ViewBindings.findChildViewById(rootView, id);
      if (channelEnteredDesc == null) {
        break missingId;
      }

      id = R.id.channel_recommend;
      TextView channelRecommend = ViewBindings.findChildViewById(rootView, id);
      if (channelRecommend == null) {
        break missingId;
      }

      id = R.id.close_video_tab;
      LinearLayout closeVideoTab = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoTab == null) {
        break missingId;
      }

      id = R.id.guide_title;
      FakeBoldTextView guideTitle = ViewBindings.findChildViewById(rootView, id);
      if (guideTitle == null) {
        break missingId;
      }

      id = R.id.select_your_video;
      TextView selectYourVideo = ViewBindings.findChildViewById(rootView, id);
      if (selectYourVideo == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new LayoutFeedGuideBinding((ConstraintLayout) rootView, channelEntered,
          channelEnteredDesc, channelRecommend, closeVideoTab, guideTitle, selectYourVideo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
