/*
 * Binds the ScrollView-rooted layout_video_setting layout to 26 typed child fields. The
 * one-argument inflate delegates to the three-argument one with no parent. That one inflates
 * unattached, adds the root to the parent only when asked, and hands it to bind. bind resolves
 * each id in field order, casting each found view to its field's type. Only once all 26 succeed
 * does it cast the root to ScrollView and build the binding. The first id it cannot find stops the
 * search with an exception naming it.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.explore.view.SelectShowView;
import com.lanmerex.view.CheckContentView;
import com.lanmerex.view.CheckView;
import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.SwitchView;
import com.lanmerex.view.widget.SettingTitleView;

import org.telegram.messenger.regular.R;
import org.telegram.ui.Components.SlideChooseView;

/**
 * Instances cannot change once built: every field is final and is set exactly once by the private
 * constructor.
 */
public final class LayoutVideoSettingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout cacheClearConfigRoot;

  @NonNull
  public final FrameLayout cacheClearConfigRootBg;

  @NonNull
  public final SlideChooseView cacheClearConfigSizeChoose;

  @NonNull
  public final TextView cacheClearConfigSizeDes;

  @NonNull
  public final TextView cacheClearConfigSizeTitle;

  @NonNull
  public final CheckContentView cacheClearConfigTime;

  @NonNull
  public final SwitchView cacheClearSwitch;

  @NonNull
  public final LinearLayout cacheSetting;

  @NonNull
  public final TextView cacheSettingBtn;

  @NonNull
  public final FakeBoldTextView cacheSettingBtnDes;

  @NonNull
  public final ImageView cacheSettingBtnRefesh;

  @NonNull
  public final SettingTitleView cacheSettingTitle;

  @NonNull
  public final SettingTitleView networkSettingTitle;

  @NonNull
  public final SwitchView networkVideoHeader;

  @NonNull
  public final SwitchView networkWifiVideoHeader;

  @NonNull
  public final CheckView playModelLooper;

  @NonNull
  public final CheckView playModelNext;

  @NonNull
  public final SettingTitleView playModelSettingTitle;

  @NonNull
  public final FakeBoldTextView selectSettingBtn;

  @NonNull
  public final SelectShowView selectSettingGroup;

  @NonNull
  public final LinearLayout selectSettingRoot;

  @NonNull
  public final SettingTitleView selectSettingTitle;

  @NonNull
  public final SwitchView thriftCloseVideo;

  @NonNull
  public final TextView thriftTips;

  @NonNull
  public final SwitchView voiceSetting;

  @NonNull
  public final SettingTitleView voiceSettingTitle;

  /**
   * Parameter order matches field order and the argument order in bind, so adding a view means
   * updating the field, this signature and the bind call together.
   */
  private LayoutVideoSettingBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout cacheClearConfigRoot, @NonNull FrameLayout cacheClearConfigRootBg,
      @NonNull SlideChooseView cacheClearConfigSizeChoose, @NonNull TextView cacheClearConfigSizeDes,
      @NonNull TextView cacheClearConfigSizeTitle, @NonNull CheckContentView cacheClearConfigTime,
      @NonNull SwitchView cacheClearSwitch, @NonNull LinearLayout cacheSetting,
      @NonNull TextView cacheSettingBtn, @NonNull FakeBoldTextView cacheSettingBtnDes,
      @NonNull ImageView cacheSettingBtnRefesh, @NonNull SettingTitleView cacheSettingTitle,
      @NonNull SettingTitleView networkSettingTitle, @NonNull SwitchView networkVideoHeader,
      @NonNull SwitchView networkWifiVideoHeader, @NonNull CheckView playModelLooper,
      @NonNull CheckView playModelNext, @NonNull SettingTitleView playModelSettingTitle,
      @NonNull FakeBoldTextView selectSettingBtn, @NonNull SelectShowView selectSettingGroup,
      @NonNull LinearLayout selectSettingRoot, @NonNull SettingTitleView selectSettingTitle,
      @NonNull SwitchView thriftCloseVideo, @NonNull TextView thriftTips,
      @NonNull SwitchView voiceSetting, @NonNull SettingTitleView voiceSettingTitle) {
    this.rootView = rootView;
    this.cacheClearConfigRoot = cacheClearConfigRoot;
    this.cacheClearConfigRootBg = cacheClearConfigRootBg;
    this.cacheClearConfigSizeChoose = cacheClearConfigSizeChoose;
    this.cacheClearConfigSizeDes = cacheClearConfigSizeDes;
    this.cacheClearConfigSizeTitle = cacheClearConfigSizeTitle;
    this.cacheClearConfigTime = cacheClearConfigTime;
    this.cacheClearSwitch = cacheClearSwitch;
    this.cacheSetting = cacheSetting;
    this.cacheSettingBtn = cacheSettingBtn;
    this.cacheSettingBtnDes = cacheSettingBtnDes;
    this.cacheSettingBtnRefesh = cacheSettingBtnRefesh;
    this.cacheSettingTitle = cacheSettingTitle;
    this.networkSettingTitle = networkSettingTitle;
    this.networkVideoHeader = networkVideoHeader;
    this.networkWifiVideoHeader = networkWifiVideoHeader;
    this.playModelLooper = playModelLooper;
    this.playModelNext = playModelNext;
    this.playModelSettingTitle = playModelSettingTitle;
    this.selectSettingBtn = selectSettingBtn;
    this.selectSettingGroup = selectSettingGroup;
    this.selectSettingRoot = selectSettingRoot;
    this.selectSettingTitle = selectSettingTitle;
    this.thriftCloseVideo = thriftCloseVideo;
    this.thriftTips = thriftTips;
    this.voiceSetting = voiceSetting;
    this.voiceSettingTitle = voiceSettingTitle;
  }

  /**
   * Overrides ViewBinding.getRoot with a covariant ScrollView return, so callers need no cast to
   * use the scroll container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to derive layout params from, so the root's
   * layout_ attributes are not applied and the caller must place it.
   */
  @NonNull
  public static LayoutVideoSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so that parent only shapes the root's layout params;
    // attaching happens through the explicit addView below.
    View root = inflater.inflate(R.layout.layout_video_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind always receives the inflated root, never parent, so the lookups cover only this
    // layout's views.
    return bind(root);
  }

  /**
   * Accepts any view whose children hold all 26 ids, but the final cast also requires the view
   * itself to be a ScrollView.
   */
  @NonNull
  public static LayoutVideoSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, so if both cacheSetting and voiceSetting are absent, the
    // exception names cacheSetting, the earlier one.
    missingId: {
      id = R.id.cacheClearConfigRoot;
      // The generic return is cast to the variable's type on assignment, so a view found under
      // this id but of another class throws ClassCastException instead of taking the missing-id
      // path.
      ConstraintLayout cacheClearConfigRoot = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigRoot == null) {
        break missingId;
      }

      id = R.id.cacheClearConfigRootBg;
      FrameLayout cacheClearConfigRootBg = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigRootBg == null) {
        break missingId;
      }

      id = R.id.cacheClearConfigSizeChoose;
      SlideChooseView cacheClearConfigSizeChoose = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigSizeChoose == null) {
        break missingId;
      }

      id = R.id.cacheClearConfigSizeDes;
      TextView cacheClearConfigSizeDes = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigSizeDes == null) {
        break missingId;
      }

      id = R.id.cacheClearConfigSizeTitle;
      TextView cacheClearConfigSizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigSizeTitle == null) {
        break missingId;
      }

      id = R.id.cacheClearConfigTime;
      CheckContentView cacheClearConfigTime = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearConfigTime == null) {
        break missingId;
      }

      id = R.id.cacheClearSwitch;
      SwitchView cacheClearSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cacheClearSwitch == null) {
        break missingId;
      }

      // Every lookup searches from rootView, not from this LinearLayout, so cacheSettingBtn and
      // the views that follow only need to sit somewhere under the root, not inside cacheSetting.
      id = R.id.cacheSetting;
      LinearLayout cacheSetting = ViewBindings.findChildViewById(rootView, id);
      if (cacheSetting == null) {
        break missingId;
      }

      id = R.id.cacheSettingBtn;
      TextView cacheSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (cacheSettingBtn == null) {
        break missingId;
      }

      id = R.id.cacheSettingBtnDes;
      FakeBoldTextView cacheSettingBtnDes = ViewBindings.findChildViewById(rootView, id);
      if (cacheSettingBtnDes == null) {
        break missingId;
      }

      id = R.id.cacheSettingBtnRefesh;
      ImageView cacheSettingBtnRefesh = ViewBindings.findChildViewById(rootView, id);
      if (cacheSettingBtnRefesh == null) {
        break missingId;
      }

      id = R.id.cacheSettingTitle;
      SettingTitleView cacheSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (cacheSettingTitle == null) {
        break missingId;
      }

      id = R.id.networkSettingTitle;
      SettingTitleView networkSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (networkSettingTitle == null) {
        break missingId;
      }

      // networkVideoHeader and networkWifiVideoHeader share the SwitchView type, so if their ids
      // were swapped in the layout, nothing here would fail; each field simply gets whichever view
      // carries its id.
      id = R.id.networkVideoHeader;
      SwitchView networkVideoHeader = ViewBindings.findChildViewById(rootView, id);
      if (networkVideoHeader == null) {
        break missingId;
      }

      id = R.id.networkWifiVideoHeader;
      SwitchView networkWifiVideoHeader = ViewBindings.findChildViewById(rootView, id);
      if (networkWifiVideoHeader == null) {
        break missingId;
      }

      // The same holds for the two CheckView fields: only the id decides which view lands in
      // playModelLooper and which in playModelNext.
      id = R.id.playModelLooper;
      CheckView playModelLooper = ViewBindings.findChildViewById(rootView, id);
      if (playModelLooper == null) {
        break missingId;
      }

      id = R.id.playModelNext;
      CheckView playModelNext = ViewBindings.findChildViewById(rootView, id);
      if (playModelNext == null) {
        break missingId;
      }

      id = R.id.playModelSettingTitle;
      SettingTitleView playModelSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (playModelSettingTitle == null) {
        break missingId;
      }

      id = R.id.selectSettingBtn;
      FakeBoldTextView selectSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingBtn == null) {
        break missingId;
      }

      // selectSettingGroup is the only SelectShowView; a view with this id of any other class
      // fails at this assignment.
      id = R.id.selectSettingGroup;
      SelectShowView selectSettingGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingGroup == null) {
        break missingId;
      }

      id = R.id.selectSettingRoot;
      LinearLayout selectSettingRoot = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingRoot == null) {
        break missingId;
      }

      id = R.id.selectSettingTitle;
      SettingTitleView selectSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectSettingTitle == null) {
        break missingId;
      }

      id = R.id.thriftCloseVideo;
      SwitchView thriftCloseVideo = ViewBindings.findChildViewById(rootView, id);
      if (thriftCloseVideo == null) {
        break missingId;
      }

      id = R.id.thriftTips;
      TextView thriftTips = ViewBindings.findChildViewById(rootView, id);
      if (thriftTips == null) {
        break missingId;
      }

      id = R.id.voiceSetting;
      SwitchView voiceSetting = ViewBindings.findChildViewById(rootView, id);
      if (voiceSetting == null) {
        break missingId;
      }

      // This is the last required lookup; falling through past it means all 26 child views were
      // found.
      id = R.id.voiceSettingTitle;
      SettingTitleView voiceSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (voiceSettingTitle == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a ScrollView and also lacks
      // a child reports the missing child first. If all children are present, the wrong root type
      // surfaces here as ClassCastException.
      return new LayoutVideoSettingBinding((ScrollView) rootView, cacheClearConfigRoot,
          cacheClearConfigRootBg, cacheClearConfigSizeChoose, cacheClearConfigSizeDes,
          cacheClearConfigSizeTitle, cacheClearConfigTime, cacheClearSwitch, cacheSetting,
          cacheSettingBtn, cacheSettingBtnDes, cacheSettingBtnRefesh, cacheSettingTitle,
          networkSettingTitle, networkVideoHeader, networkWifiVideoHeader, playModelLooper,
          playModelNext, playModelSettingTitle, selectSettingBtn, selectSettingGroup,
          selectSettingRoot, selectSettingTitle, thriftCloseVideo, thriftTips, voiceSetting,
          voiceSettingTitle);
    }
    // getResourceName yields the full name in package:type/entry form, so a failed thriftTips
    // lookup gives a message ending in id/thriftTips.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException whose message is the fixed prefix with the
    // resource name appended by concat.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
