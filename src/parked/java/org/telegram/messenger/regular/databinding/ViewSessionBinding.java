/*
 * Binds the three required children of the view_session layout to typed fields. bind looks each
 * one up under the given root and throws if any is absent. inflate adds the layout into the parent
 * and then binds against the parent itself, so getRoot returns that parent.
 */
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

import org.telegram.messenger.regular.R;

/**
 * View Binding 包装具体类
 *
 */
public final class ViewSessionBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final ExploreSessionAvatarView exploreSessionAvatar;

  @NonNull
  public final TextView exploreSessionDesc;

  @NonNull
  public final FakeBoldTextView exploreSessionName;

  private ViewSessionBinding(@NonNull View rootView,
      @NonNull ExploreSessionAvatarView exploreSessionAvatar,
      @NonNull TextView exploreSessionDesc, @NonNull FakeBoldTextView exploreSessionName) {
    this.rootView = rootView;
    this.exploreSessionAvatar = exploreSessionAvatar;
    this.exploreSessionDesc = exploreSessionDesc;
    this.exploreSessionName = exploreSessionName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSessionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break leaves id holding the identifier of the
    // first view that was not found.
    missingId: {
      id = R.id.explore_session_avatar;
      ExploreSessionAvatarView exploreSessionAvatar = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionAvatar == null) {
        break missingId;
      }

      id = R.id.explore_session_desc;
      TextView exploreSessionDesc = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionDesc == null) {
        break missingId;
      }

      id = R.id.explore_session_name;
      FakeBoldTextView exploreSessionName = ViewBindings.findChildViewById(rootView, id);
      if (exploreSessionName == null) {
        break missingId;
      }

      return new ViewSessionBinding(rootView, exploreSessionAvatar, exploreSessionDesc,
          exploreSessionName);
    }
    // The numeric id is turned into its resource name so the exception names the missing view
    // readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSessionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is attached straight into it and the parent then
    // serves as the binding's root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_session, parent);
    // The parent is bound instead of a separately inflated view, so the lookups search the
    // parent's whole subtree.
    return ViewSessionBinding.bind(parent);
  }
}
