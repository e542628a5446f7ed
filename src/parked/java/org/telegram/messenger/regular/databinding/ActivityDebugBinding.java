/*
 * Binds the debug screen's inflated layout to typed fields, so callers reach each control without
 * their own lookups. A caller either inflates the layout through one of the two inflate methods or
 * passes an already inflated view to bind. Both paths end in bind, which looks up every required
 * child by id in a fixed order and stops at the first one that is absent. The private constructor
 * runs only when every lookup succeeds, and it stores the root and each child in final fields that
 * stay fixed for the life of the binding. A missing child surfaces as a NullPointerException that
 * names that id's resource name.
 */
package org.telegram.messenger.regular.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerex.view.FakeBoldTextView;
import com.lanmerex.view.SwitchView;

import org.telegram.messenger.regular.R;

/**
 * Instances come only from bind, because the constructor is private, so a binding that exists
 * always holds a non-null view for every field.
 */
public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers see the root under the ViewBinding
   * contract rather than as a field.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnCancelAuthTask;

  @NonNull
  public final TextView btnCheckAuthInfo;

  @NonNull
  public final TextView btnCleanVersion;

  @NonNull
  public final TextView btnClearAppid;

  @NonNull
  public final TextView btnClearChatGroup;

  @NonNull
  public final TextView btnClearGuide;

  @NonNull
  public final TextView btnClearRiskAccountRecords;

  @NonNull
  public final TextView btnGetToken;

  @NonNull
  public final TextView btnKill;

  @NonNull
  public final TextView btnLoadAuthInfo;

  @NonNull
  public final TextView btnLoadBotInfo;

  @NonNull
  public final TextView btnRecentDialog;

  @NonNull
  public final TextView btnResetAuthInfo;

  @NonNull
  public final TextView btnResetBotInfo;

  @NonNull
  public final TextView btnResetEvravioState;

  @NonNull
  public final TextView clearMusicProvider;

  @NonNull
  public final TextView createTestPlaylist;

  /**
   * Typed with a custom SwitchView rather than a framework widget. If the layout declares a
   * different class under this id, bind fails with a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final SwitchView debugSimplifiedChineseUserSwitch;

  @NonNull
  public final TextView deleteGuideCache;

  @NonNull
  public final TextView deleteMusicMessage;

  @NonNull
  public final TextView deleteScoreCache;

  @NonNull
  public final TextView disableVideoFlow;

  /**
   * The only CheckBox among the bound children. Its id is written in camel case, so its R constant
   * is envCheckBox rather than an underscore form.
   */
  @NonNull
  public final CheckBox envCheckBox;

  @NonNull
  public final TextView getChannelName;

  @NonNull
  public final TextView resetConfig;

  @NonNull
  public final SwitchView themeAutoSwitch;

  /**
   * Bound with the concrete FakeBoldTextView type, so callers can use that class's own methods
   * without casting.
   */
  @NonNull
  public final FakeBoldTextView tips;

  /**
   * Only assigns fields. Every argument has already been checked for null in bind, and this
   * constructor does no validation of its own.
   */
  private ActivityDebugBinding(@NonNull ScrollView rootView, @NonNull TextView btnCancelAuthTask,
      @NonNull TextView btnCheckAuthInfo, @NonNull TextView btnCleanVersion,
      @NonNull TextView btnClearAppid, @NonNull TextView btnClearChatGroup,
      @NonNull TextView btnClearGuide, @NonNull TextView btnClearRiskAccountRecords,
      @NonNull TextView btnGetToken, @NonNull TextView btnKill, @NonNull TextView btnLoadAuthInfo,
      @NonNull TextView btnLoadBotInfo, @NonNull TextView btnRecentDialog,
      @NonNull TextView btnResetAuthInfo, @NonNull TextView btnResetBotInfo,
      @NonNull TextView btnResetEvravioState, @NonNull TextView clearMusicProvider,
      @NonNull TextView createTestPlaylist, @NonNull SwitchView debugSimplifiedChineseUserSwitch,
      @NonNull TextView deleteGuideCache, @NonNull TextView deleteMusicMessage,
      @NonNull TextView deleteScoreCache, @NonNull TextView disableVideoFlow,
      @NonNull CheckBox envCheckBox, @NonNull TextView getChannelName, @NonNull TextView resetConfig,
      @NonNull SwitchView themeAutoSwitch, @NonNull FakeBoldTextView tips) {
    this.rootView = rootView;
    this.btnCancelAuthTask = btnCancelAuthTask;
    this.btnCheckAuthInfo = btnCheckAuthInfo;
    this.btnCleanVersion = btnCleanVersion;
    this.btnClearAppid = btnClearAppid;
    this.btnClearChatGroup = btnClearChatGroup;
    this.btnClearGuide = btnClearGuide;
    this.btnClearRiskAccountRecords = btnClearRiskAccountRecords;
    this.btnGetToken = btnGetToken;
    this.btnKill = btnKill;
    this.btnLoadAuthInfo = btnLoadAuthInfo;
    this.btnLoadBotInfo = btnLoadBotInfo;
    this.btnRecentDialog = btnRecentDialog;
    this.btnResetAuthInfo = btnResetAuthInfo;
    this.btnResetBotInfo = btnResetBotInfo;
    this.btnResetEvravioState = btnResetEvravioState;
    this.clearMusicProvider = clearMusicProvider;
    this.createTestPlaylist = createTestPlaylist;
    this.debugSimplifiedChineseUserSwitch = debugSimplifiedChineseUserSwitch;
    this.deleteGuideCache = deleteGuideCache;
    this.deleteMusicMessage = deleteMusicMessage;
    this.deleteScoreCache = deleteScoreCache;
    this.disableVideoFlow = disableVideoFlow;
    this.envCheckBox = envCheckBox;
    this.getChannelName = getChannelName;
    this.resetConfig = resetConfig;
    this.themeAutoSwitch = themeAutoSwitch;
    this.tips = tips;
  }

  /**
   * Satisfies ViewBinding with a narrowed return type, so callers get the ScrollView without a
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form for a layout that has no parent yet. It passes a null parent and false, so
   * the parent is never touched.
   */
  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false. That way inflate returns the layout's own root
    // instead of the parent, and bind receives the view it expects. Attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // Attaching is done by hand after inflation, so that the returned root stays the inflated view
    // whichever flag the caller passes.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also wrap a view inflated elsewhere, for example by an activity. The view must contain
   * every id below and must itself be a ScrollView.
   */
  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block. Control then falls through to the error
    // path with id still holding the last id tried, so the message names exactly the first missing
    // view.
    missingId: {
      // Lookups search the children of rootView by id. Their order only decides which missing id
      // gets reported when several are absent; it does not change the result when all are present.
      id = R.id.btn_cancel_auth_task;
      TextView btnCancelAuthTask = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelAuthTask == null) {
        break missingId;
      }

      id = R.id.btn_check_auth_info;
      TextView btnCheckAuthInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAuthInfo == null) {
        break missingId;
      }

      id = R.id.btn_clean_version;
      TextView btnCleanVersion = ViewBindings.findChildViewById(rootView, id);
      if (btnCleanVersion == null) {
        break missingId;
      }

      id = R.id.btn_clear_appid;
      TextView btnClearAppid = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAppid == null) {
        break missingId;
      }

      id = R.id.btn_clear_chat_group;
      TextView btnClearChatGroup = ViewBindings.findChildViewById(rootView, id);
      if (btnClearChatGroup == null) {
        break missingId;
      }

      id = R.id.btn_clear_guide;
      TextView btnClearGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnClearGuide == null) {
        break missingId;
      }

      id = R.id.btn_clear_risk_account_records;
      TextView btnClearRiskAccountRecords = ViewBindings.findChildViewById(rootView, id);
      if (btnClearRiskAccountRecords == null) {
        break missingId;
      }

      id = R.id.btn_get_token;
      TextView btnGetToken = ViewBindings.findChildViewById(rootView, id);
      if (btnGetToken == null) {
        break missingId;
      }

      id = R.id.btn_kill;
      TextView btnKill = ViewBindings.findChildViewById(rootView, id);
      if (btnKill == null) {
        break missingId;
      }

      id = R.id.btn_load_auth_info;
      TextView btnLoadAuthInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadAuthInfo == null) {
        break missingId;
      }

      id = R.id.btn_load_bot_info;
      TextView btnLoadBotInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadBotInfo == null) {
        break missingId;
      }

      id = R.id.btn_recent_dialog;
      TextView btnRecentDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnRecentDialog == null) {
        break missingId;
      }

      id = R.id.btn_reset_auth_info;
      TextView btnResetAuthInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnResetAuthInfo == null) {
        break missingId;
      }

      id = R.id.btn_reset_bot_info;
      TextView btnResetBotInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnResetBotInfo == null) {
        break missingId;
      }

      id = R.id.btn_reset_evravio_state;
      TextView btnResetEvravioState = ViewBindings.findChildViewById(rootView, id);
      if (btnResetEvravioState == null) {
        break missingId;
      }

      id = R.id.clear_music_provider;
      TextView clearMusicProvider = ViewBindings.findChildViewById(rootView, id);
      if (clearMusicProvider == null) {
        break missingId;
      }

      id = R.id.create_test_playlist;
      TextView createTestPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (createTestPlaylist == null) {
        break missingId;
      }

      // The lookup's generic return type is inferred from the variable, so no explicit cast
      // appears. A view of the wrong class under this id still fails at this assignment.
      id = R.id.debug_simplified_chinese_user_switch;
      SwitchView debugSimplifiedChineseUserSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugSimplifiedChineseUserSwitch == null) {
        break missingId;
      }

      id = R.id.delete_guide_cache;
      TextView deleteGuideCache = ViewBindings.findChildViewById(rootView, id);
      if (deleteGuideCache == null) {
        break missingId;
      }

      id = R.id.delete_music_message;
      TextView deleteMusicMessage = ViewBindings.findChildViewById(rootView, id);
      if (deleteMusicMessage == null) {
        break missingId;
      }

      id = R.id.delete_score_cache;
      TextView deleteScoreCache = ViewBindings.findChildViewById(rootView, id);
      if (deleteScoreCache == null) {
        break missingId;
      }

      id = R.id.disable_video_flow;
      TextView disableVideoFlow = ViewBindings.findChildViewById(rootView, id);
      if (disableVideoFlow == null) {
        break missingId;
      }

      id = R.id.envCheckBox;
      CheckBox envCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (envCheckBox == null) {
        break missingId;
      }

      id = R.id.get_channel_name;
      TextView getChannelName = ViewBindings.findChildViewById(rootView, id);
      if (getChannelName == null) {
        break missingId;
      }

      id = R.id.reset_config;
      TextView resetConfig = ViewBindings.findChildViewById(rootView, id);
      if (resetConfig == null) {
        break missingId;
      }

      id = R.id.theme_auto_switch;
      SwitchView themeAutoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (themeAutoSwitch == null) {
        break missingId;
      }

      id = R.id.tips;
      FakeBoldTextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The cast runs only after all children are found. If the root is not a ScrollView, this
      // throws a ClassCastException rather than the missing-view error.
      return new ActivityDebugBinding((ScrollView) rootView, btnCancelAuthTask, btnCheckAuthInfo,
          btnCleanVersion, btnClearAppid, btnClearChatGroup, btnClearGuide,
          btnClearRiskAccountRecords, btnGetToken, btnKill, btnLoadAuthInfo, btnLoadBotInfo,
          btnRecentDialog, btnResetAuthInfo, btnResetBotInfo, btnResetEvravioState,
          clearMusicProvider, createTestPlaylist, debugSimplifiedChineseUserSwitch,
          deleteGuideCache, deleteMusicMessage, deleteScoreCache, disableVideoFlow, envCheckBox,
          getChannelName, resetConfig, themeAutoSwitch, tips);
    }
    // Converts the numeric id into its package-qualified resource name, so the message identifies
    // the view by name instead of by an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reaching this line means the labeled block was left early. A return inside the block is the
    // only way for bind to succeed, so no path gets here with every view found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
