/*
 * Holds direct references to every view of the settings fragment layout, so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods or hands an already inflated root to bind. Both paths end in bind, which looks up each
 * child by resource id in a fixed order and only then calls the private constructor. If any
 * required child is missing, bind throws instead of returning a partly filled object, and all
 * fields are final and set once.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.explore.view.BannerView;
import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.TextIconCell;

import org.telegram.messenger.regular.R;
import org.telegram.ui.Components.RLottieImageView;

import skin.support.widget.SkinCompatImageView;

/**
 * Implements ViewBinding so generic code can ask for the root through getRoot without knowing the
 * view types of this layout.
 */
public final class LayoutFragmentSettingBinding implements ViewBinding {
  /**
   * The inflated layout root. It is kept private and exposed only through getRoot, which narrows
   * the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is one descendant of the root, matched to its resource id in bind and
   * non-null once construction has succeeded.
   */
  @NonNull
  public final TextIconCell about;

  @NonNull
  public final RecyclerView accountRecycler;

  @NonNull
  public final FrameLayout avatarContainer;

  @NonNull
  public final RLottieImageView btDarkTheme;

  @NonNull
  public final View emptyView;

  @NonNull
  public final TextIconCell feedback;

  @NonNull
  public final TextIconCell filters;

  @NonNull
  public final TextIconCell inviteFriends;

  @NonNull
  public final SkinCompatImageView ivArrow;

  @NonNull
  public final TextIconCell language;

  @NonNull
  public final View line;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final FakeBoldTextView nickName;

  @NonNull
  public final TextIconCell savedMessages;

  @NonNull
  public final TextIconCell settings;

  /**
   * A ConstraintLayout nested somewhere below the root, separate from rootView, because it is
   * found by id like the other children and the lookup never matches the root itself.
   */
  @NonNull
  public final ConstraintLayout settingsItemContainer;

  @NonNull
  public final BannerView lanmerexBanner;

  @NonNull
  public final TextIconCell lanmerexChannel;

  @NonNull
  public final TextIconCell lanmerexOfficalGroup;

  @NonNull
  public final TextIconCell lanmerexSettings;

  @NonNull
  public final TextView userName;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null before calling it.
   */
  private LayoutFragmentSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextIconCell about, @NonNull RecyclerView accountRecycler,
      @NonNull FrameLayout avatarContainer, @NonNull RLottieImageView btDarkTheme,
      @NonNull View emptyView, @NonNull TextIconCell feedback, @NonNull TextIconCell filters,
      @NonNull TextIconCell inviteFriends, @NonNull SkinCompatImageView ivArrow,
      @NonNull TextIconCell language, @NonNull View line, @NonNull View line2, @NonNull View line3,
      @NonNull FakeBoldTextView nickName, @NonNull TextIconCell savedMessages,
      @NonNull TextIconCell settings, @NonNull ConstraintLayout settingsItemContainer,
      @NonNull BannerView lanmerexBanner, @NonNull TextIconCell lanmerexChannel,
      @NonNull TextIconCell lanmerexOfficalGroup, @NonNull TextIconCell lanmerexSettings,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.about = about;
    this.accountRecycler = accountRecycler;
    this.avatarContainer = avatarContainer;
    this.btDarkTheme = btDarkTheme;
    this.emptyView = emptyView;
    this.feedback = feedback;
    this.filters = filters;
    this.inviteFriends = inviteFriends;
    this.ivArrow = ivArrow;
    this.language = language;
    this.line = line;
    this.line2 = line2;
    this.line3 = line3;
    this.nickName = nickName;
    this.savedMessages = savedMessages;
    this.settings = settings;
    this.settingsItemContainer = settingsItemContainer;
    this.lanmerexBanner = lanmerexBanner;
    this.lanmerexChannel = lanmerexChannel;
    this.lanmerexOfficalGroup = lanmerexOfficalGroup;
    this.lanmerexSettings = lanmerexSettings;
    this.userName = userName;
  }

  /**
   * Returns the same root object that was passed to bind; it is attached to a parent only if
   * inflate was asked to attach it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container to build layout params for the root from,
    // and the caller must provide them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand below; inflating with attach
    // true would return the parent, and bind would then run on the parent instead of this layout's
    // root.
    View root = inflater.inflate(R.layout.layout_fragment_setting, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all twenty-two children in the order written and stops at the first one not found. If
   * both about and feedback are absent, id is still R.id.about when the block is left, so the
   * message names that resource only.
   */
  @NonNull
  public static LayoutFragmentSettingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Leaving this labeled block with break skips the return and falls through to the throw below;
    // the end of the block is reached only after every lookup has succeeded.
    missingId: {
      id = R.id.about;
      // findChildViewById searches the root's descendants, and its generic result is assigned
      // straight to the declared type, so a view of another class under this id throws
      // ClassCastException here rather than the missing-view error.
      TextIconCell about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.account_recycler;
      RecyclerView accountRecycler = ViewBindings.findChildViewById(rootView, id);
      if (accountRecycler == null) {
        break missingId;
      }

      id = R.id.avatar_container;
      FrameLayout avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.bt_dark_theme;
      RLottieImageView btDarkTheme = ViewBindings.findChildViewById(rootView, id);
      if (btDarkTheme == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextIconCell feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.filters;
      TextIconCell filters = ViewBindings.findChildViewById(rootView, id);
      if (filters == null) {
        break missingId;
      }

      id = R.id.inviteFriends;
      TextIconCell inviteFriends = ViewBindings.findChildViewById(rootView, id);
      if (inviteFriends == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      SkinCompatImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.language;
      TextIconCell language = ViewBindings.findChildViewById(rootView, id);
      if (language == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.nickName;
      FakeBoldTextView nickName = ViewBindings.findChildViewById(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.savedMessages;
      TextIconCell savedMessages = ViewBindings.findChildViewById(rootView, id);
      if (savedMessages == null) {
        break missingId;
      }

      id = R.id.settings;
      TextIconCell settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_item_container;
      ConstraintLayout settingsItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsItemContainer == null) {
        break missingId;
      }

      id = R.id.lanmerexBanner;
      BannerView lanmerexBanner = ViewBindings.findChildViewById(rootView, id);
      if (lanmerexBanner == null) {
        break missingId;
      }

      id = R.id.lanmerexChannel;
      TextIconCell lanmerexChannel = ViewBindings.findChildViewById(rootView, id);
      if (lanmerexChannel == null) {
        break missingId;
      }

      id = R.id.lanmerexOfficalGroup;
      TextIconCell lanmerexOfficalGroup = ViewBindings.findChildViewById(rootView, id);
      if (lanmerexOfficalGroup == null) {
        break missingId;
      }

      id = R.id.lanmerex_settings;
      TextIconCell lanmerexSettings = ViewBindings.findChildViewById(rootView, id);
      if (lanmerexSettings == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a different root type throws
      // ClassCastException even when all children were found.
      return new LayoutFragmentSettingBinding((ConstraintLayout) rootView, about, accountRecycler,
          avatarContainer, btDarkTheme, emptyView, feedback, filters, inviteFriends, ivArrow,
          language, line, line2, line3, nickName, savedMessages, settings, settingsItemContainer,
          lanmerexBanner, lanmerexChannel, lanmerexOfficalGroup, lanmerexSettings, userName);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a mismatched layout fail at bind time, before any caller dereferences a
    // field declared @NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
