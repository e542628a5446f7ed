package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lanmerex.explore.view.ExploreSessionAvatarView;
import com.lanmerex.view.FakeBoldTextView;
import org.telegram.messenger.R;

/**
 * Holds the views of view_session2 (a merge layout) inside an explore session card
 * (app.explore.ui.SessionView). bind throws when a view is missing.
 */
public final class ViewSession2Binding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final ExploreSessionAvatarView exploreSessionAvatar;

  @NonNull
  public final FakeBoldTextView exploreSessionName;

  @NonNull
  public final TextView exploreSessionDesc;

  private ViewSession2Binding(@NonNull ViewGroup rootView,
      @NonNull ExploreSessionAvatarView exploreSessionAvatar,
      @NonNull FakeBoldTextView exploreSessionName, @NonNull TextView exploreSessionDesc) {
    this.rootView = rootView;
    this.exploreSessionAvatar = exploreSessionAvatar;
    this.exploreSessionName = exploreSessionName;
    this.exploreSessionDesc = exploreSessionDesc;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** Inflates the layout's views straight into parent (the card) and binds them. */
  @NonNull
  public static ViewSession2Binding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_session2, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewSession2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.explore_session_avatar;
      ExploreSessionAvatarView exploreSessionAvatar = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionAvatar == null) {
        break missingId;
      }
      id = R.id.explore_session_name;
      FakeBoldTextView exploreSessionName = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionName == null) {
        break missingId;
      }
      id = R.id.explore_session_desc;
      TextView exploreSessionDesc = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionDesc == null) {
        break missingId;
      }
      return new ViewSession2Binding((ViewGroup) rootView, exploreSessionAvatar, exploreSessionName,
          exploreSessionDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
