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
import org.telegram.ui.Components.BackupImageView;

/**
 * Holds the views of item_timeline_empty (TimelineEmptyHolder): the sticker and its container,
 * the title, the select button and the guide link. bind throws when a view is missing.
 */
public final class ItemTimelineEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout timelineEmptyImageContainer;

  @NonNull
  public final BackupImageView timelineEmptyImage;

  @NonNull
  public final TextView timelineEmptyTitle;

  @NonNull
  public final TextView timelineEmptyBtn;

  @NonNull
  public final TextView timelineEmptyGuide;

  private ItemTimelineEmptyBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout timelineEmptyImageContainer,
      @NonNull BackupImageView timelineEmptyImage, @NonNull TextView timelineEmptyTitle,
      @NonNull TextView timelineEmptyBtn, @NonNull TextView timelineEmptyGuide) {
    this.rootView = rootView;
    this.timelineEmptyImageContainer = timelineEmptyImageContainer;
    this.timelineEmptyImage = timelineEmptyImage;
    this.timelineEmptyTitle = timelineEmptyTitle;
    this.timelineEmptyBtn = timelineEmptyBtn;
    this.timelineEmptyGuide = timelineEmptyGuide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_timeline_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineEmptyBinding bind(@NonNull View rootView) {
    int id = R.id.timelineEmptyImageContainer;
    missingId: {
      FrameLayout timelineEmptyImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (timelineEmptyImageContainer == null) break missingId;
      id = R.id.timelineEmptyImage;
      BackupImageView timelineEmptyImage = ViewBindings.findChildViewById(rootView, id);
      if (timelineEmptyImage == null) break missingId;
      id = R.id.timelineEmptyTitle;
      TextView timelineEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (timelineEmptyTitle == null) break missingId;
      id = R.id.timelineEmptyBtn;
      TextView timelineEmptyBtn = ViewBindings.findChildViewById(rootView, id);
      if (timelineEmptyBtn == null) break missingId;
      id = R.id.timelineEmptyGuide;
      TextView timelineEmptyGuide = ViewBindings.findChildViewById(rootView, id);
      if (timelineEmptyGuide == null) break missingId;
      return new ItemTimelineEmptyBinding((LinearLayout) rootView, timelineEmptyImageContainer, timelineEmptyImage,
          timelineEmptyTitle, timelineEmptyBtn, timelineEmptyGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
