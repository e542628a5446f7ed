/*
 * Inflates layout_recent_play and exposes its root and seven child views as final fields, each
 * found once by id. inflate always inflates without attaching, adds the root to the parent only
 * when asked, and then hands the root to bind. bind looks up the children in a fixed order. It
 * either builds the binding or throws a NullPointerException naming the first id it cannot find,
 * so a returned binding never holds a null view.
 */
package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;

import org.telegram.messenger.R;

public final class LayoutRecentPlayBinding implements ViewBinding {
  /**
   * bind casts the view it receives to ConstraintLayout, so the root of the layout must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each child field is filled from the id of the matching name, and bind reaches the constructor
   * only after finding all seven.
   */
  @NonNull
  public final ImageView icNoPlayHistory;

  @NonNull
  public final LinearLayout moreGroup;

  @NonNull
  public final ConstraintLayout noHistoryGroup;

  @NonNull
  public final FakeBoldTextView playHistory;

  @NonNull
  public final ImageView playHistoryArrow;

  @NonNull
  public final RecyclerView playHistoryRecycle;

  @NonNull
  public final TextView textNoHistory;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private LayoutRecentPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icNoPlayHistory, @NonNull LinearLayout moreGroup,
      @NonNull ConstraintLayout noHistoryGroup, @NonNull FakeBoldTextView playHistory,
      @NonNull ImageView playHistoryArrow, @NonNull RecyclerView playHistoryRecycle,
      @NonNull TextView textNoHistory) {
    this.rootView = rootView;
    this.icNoPlayHistory = icNoPlayHistory;
    this.moreGroup = moreGroup;
    this.noHistoryGroup = noHistoryGroup;
    this.playHistory = playHistory;
    this.playHistoryArrow = playHistoryArrow;
    this.playHistoryRecycle = playHistoryRecycle;
    this.textNoHistory = textNoHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach, so the root gets no parent layout params.
   */
  @NonNull
  public static LayoutRecentPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses the parent only for layout params while inflating; the root is added to it afterwards
   * when attachToParent is true, and in that case the parent must not be null.
   */
  @NonNull
  public static LayoutRecentPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_recent_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRecentPlayBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out with its id for the error.
    int id;
    // id always holds the last id tried, so after a break it names the missing view; lookups run
    // in field order, from ic_no_play_history to text_no_history.
    missingId: {
      id = R.id.ic_no_play_history;
      ImageView icNoPlayHistory = ViewBindings.findChildViewById(rootView, id);
      if (icNoPlayHistory == null) {
        break missingId;
      }

      id = R.id.more_group;
      LinearLayout moreGroup = ViewBindings.findChildViewById(rootView, id);
      if (moreGroup == null) {
        break missingId;
      }

      id = R.id.no_history_group;
      ConstraintLayout noHistoryGroup = ViewBindings.findChildViewById(rootView, id);
      if (noHistoryGroup == null) {
        break missingId;
      }

      id = R.id.playHistory;
      FakeBoldTextView playHistory = ViewBindings.findChildViewById(rootView, id);
      if (playHistory == null) {
        break missingId;
      }

      id = R.id.playHistory_arrow;
      ImageView playHistoryArrow = ViewBindings.findChildViewById(rootView, id);
      if (playHistoryArrow == null) {
        break missingId;
      }

      id = R.id.play_history_recycle;
      RecyclerView playHistoryRecycle = ViewBindings.findChildViewById(rootView, id);
      if (playHistoryRecycle == null) {
        break missingId;
      }

      id = R.id.text_no_history;
      TextView textNoHistory = ViewBindings.findChildViewById(rootView, id);
      if (textNoHistory == null) {
        break missingId;
      }

      return new LayoutRecentPlayBinding((ConstraintLayout) rootView, icNoPlayHistory, moreGroup,
          noHistoryGroup, playHistory, playHistoryArrow, playHistoryRecycle, textNoHistory);
    }
    // Turns the numeric id into its resource name, which ends in id/more_group when that child is
    // the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
