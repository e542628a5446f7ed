/*
 * Exposes the three TextViews of view_net_work_tip_strong as typed fields. inflate merges the
 * layout into a parent the caller must supply and binds that parent, so the parent serves as root.
 * bind resolves the three ids in order and throws with the resource name of the first one it
 * cannot find, so a half-built binding never escapes.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.regular.R;

public final class ViewNetWorkTipStrongBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView netTipsMobile;

  @NonNull
  public final TextView netTipsTitle;

  @NonNull
  public final TextView netTipsWifi;

  /**
   * Private; only bind creates instances, and it does so only after every lookup has succeeded.
   */
  private ViewNetWorkTipStrongBinding(@NonNull View rootView, @NonNull TextView netTipsMobile,
      @NonNull TextView netTipsTitle, @NonNull TextView netTipsWifi) {
    this.rootView = rootView;
    this.netTipsMobile = netTipsMobile;
    this.netTipsTitle = netTipsTitle;
    this.netTipsWifi = netTipsWifi;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNetWorkTipStrongBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this inflate overload attaches the views into it, so bind(parent)
    // then searches the parent's children.
    inflater.inflate(R.layout.view_net_work_tip_strong, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNetWorkTipStrongBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Because the checks run in order, if net_tips_title and net_tips_wifi are both missing, the
    // message names net_tips_title.
    missingId: {
      id = R.id.net_tips_mobile;
      // The generic result is cast to TextView on assignment, so a view that has this id but is
      // not a TextView throws ClassCastException instead of reaching the missing-id path.
      TextView netTipsMobile = ViewBindings.findChildViewById(rootView, id);
      if (netTipsMobile == null) {
        break missingId;
      }

      id = R.id.net_tips_title;
      TextView netTipsTitle = ViewBindings.findChildViewById(rootView, id);
      if (netTipsTitle == null) {
        break missingId;
      }

      id = R.id.net_tips_wifi;
      TextView netTipsWifi = ViewBindings.findChildViewById(rootView, id);
      if (netTipsWifi == null) {
        break missingId;
      }

      return new ViewNetWorkTipStrongBinding(rootView, netTipsMobile, netTipsTitle, netTipsWifi);
    }
    // id is the lookup that broke out, and getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
