package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_useful_tool, the useful tools page; bind throws when a view is missing.
 */
public final class LayoutUsefulToolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final TextView usefulTools;

  @NonNull
  public final LinearLayout llShareTips;

  @NonNull
  public final TextView tvShareTips;

  @NonNull
  public final LinearLayout llShare;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ScrollView srcContent;

  @NonNull
  public final LinearLayout llTranslate;

  @NonNull
  public final ImageView ivTranslate;

  @NonNull
  public final TextView tvTranslate;

  @NonNull
  public final LinearLayout llMessageBlock;

  @NonNull
  public final ImageView ivMessageBlock;

  @NonNull
  public final TextView tvBlockMessage;

  @NonNull
  public final LinearLayout llDownloadAcc;

  @NonNull
  public final ImageView ivDownloadAcc;

  @NonNull
  public final TextView tvDownloadAcc;

  @NonNull
  public final LinearLayout llCustomSize;

  @NonNull
  public final ImageView ivCustomSize;

  @NonNull
  public final TextView tvCustomSize;

  @NonNull
  public final LinearLayout llPrivacyDetection;

  @NonNull
  public final ImageView ivPrivacyDetection;

  @NonNull
  public final TextView tvPrivacyDetection;

  @NonNull
  public final LinearLayout llChatManager;

  @NonNull
  public final ImageView ivChatManager;

  @NonNull
  public final TextView tvChatFolders;

  @NonNull
  public final LinearLayout llVideoFlow;

  @NonNull
  public final ImageView ivVideoFlow;

  @NonNull
  public final TextView tvVideoFlow;

  @NonNull
  public final LinearLayout llChannelFlow;

  @NonNull
  public final ImageView ivChannelFlow;

  @NonNull
  public final TextView tvChannelFlow;

  @NonNull
  public final TextView fileTools;

  @NonNull
  public final LinearLayout llCloudDrive;

  @NonNull
  public final ImageView ivCloudDrive;

  @NonNull
  public final TextView tvCloudDrive;

  @NonNull
  public final LinearLayout llMusic;

  @NonNull
  public final ImageView ivMusic;

  @NonNull
  public final TextView tvMusic;

  @NonNull
  public final LinearLayout llVideoHistory;

  @NonNull
  public final ImageView ivVideoHistory;

  @NonNull
  public final TextView tvVideoHistory;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final LinearLayout llRateUs;

  @NonNull
  public final ImageView ivRateUs;

  @NonNull
  public final TextView tvRateUs;

  @NonNull
  public final LinearLayout llGroup;

  @NonNull
  public final ImageView ivGroup;

  @NonNull
  public final TextView tvLanmerexGroup;

  @NonNull
  public final LinearLayout llFunction;

  @NonNull
  public final ImageView ivFunction;

  @NonNull
  public final TextView tvNewFeature;

  @NonNull
  public final LinearLayout llPpBot;

  @NonNull
  public final ImageView ivPpBot;

  @NonNull
  public final TextView tvPpBot;

  private LayoutUsefulToolBinding(@NonNull LinearLayout rootView, RelativeLayout rlTitle, LinearLayout llBack, TextView usefulTools, LinearLayout llShareTips, TextView tvShareTips, LinearLayout llShare, ImageView ivShare, ScrollView srcContent, LinearLayout llTranslate, ImageView ivTranslate, TextView tvTranslate, LinearLayout llMessageBlock, ImageView ivMessageBlock, TextView tvBlockMessage, LinearLayout llDownloadAcc, ImageView ivDownloadAcc, TextView tvDownloadAcc, LinearLayout llCustomSize, ImageView ivCustomSize, TextView tvCustomSize, LinearLayout llPrivacyDetection, ImageView ivPrivacyDetection, TextView tvPrivacyDetection, LinearLayout llChatManager, ImageView ivChatManager, TextView tvChatFolders, LinearLayout llVideoFlow, ImageView ivVideoFlow, TextView tvVideoFlow, LinearLayout llChannelFlow, ImageView ivChannelFlow, TextView tvChannelFlow, TextView fileTools, LinearLayout llCloudDrive, ImageView ivCloudDrive, TextView tvCloudDrive, LinearLayout llMusic, ImageView ivMusic, TextView tvMusic, LinearLayout llVideoHistory, ImageView ivVideoHistory, TextView tvVideoHistory, TextView tvAbout, LinearLayout llRateUs, ImageView ivRateUs, TextView tvRateUs, LinearLayout llGroup, ImageView ivGroup, TextView tvLanmerexGroup, LinearLayout llFunction, ImageView ivFunction, TextView tvNewFeature, LinearLayout llPpBot, ImageView ivPpBot, TextView tvPpBot) {
    this.rootView = rootView;
    this.rlTitle = rlTitle;
    this.llBack = llBack;
    this.usefulTools = usefulTools;
    this.llShareTips = llShareTips;
    this.tvShareTips = tvShareTips;
    this.llShare = llShare;
    this.ivShare = ivShare;
    this.srcContent = srcContent;
    this.llTranslate = llTranslate;
    this.ivTranslate = ivTranslate;
    this.tvTranslate = tvTranslate;
    this.llMessageBlock = llMessageBlock;
    this.ivMessageBlock = ivMessageBlock;
    this.tvBlockMessage = tvBlockMessage;
    this.llDownloadAcc = llDownloadAcc;
    this.ivDownloadAcc = ivDownloadAcc;
    this.tvDownloadAcc = tvDownloadAcc;
    this.llCustomSize = llCustomSize;
    this.ivCustomSize = ivCustomSize;
    this.tvCustomSize = tvCustomSize;
    this.llPrivacyDetection = llPrivacyDetection;
    this.ivPrivacyDetection = ivPrivacyDetection;
    this.tvPrivacyDetection = tvPrivacyDetection;
    this.llChatManager = llChatManager;
    this.ivChatManager = ivChatManager;
    this.tvChatFolders = tvChatFolders;
    this.llVideoFlow = llVideoFlow;
    this.ivVideoFlow = ivVideoFlow;
    this.tvVideoFlow = tvVideoFlow;
    this.llChannelFlow = llChannelFlow;
    this.ivChannelFlow = ivChannelFlow;
    this.tvChannelFlow = tvChannelFlow;
    this.fileTools = fileTools;
    this.llCloudDrive = llCloudDrive;
    this.ivCloudDrive = ivCloudDrive;
    this.tvCloudDrive = tvCloudDrive;
    this.llMusic = llMusic;
    this.ivMusic = ivMusic;
    this.tvMusic = tvMusic;
    this.llVideoHistory = llVideoHistory;
    this.ivVideoHistory = ivVideoHistory;
    this.tvVideoHistory = tvVideoHistory;
    this.tvAbout = tvAbout;
    this.llRateUs = llRateUs;
    this.ivRateUs = ivRateUs;
    this.tvRateUs = tvRateUs;
    this.llGroup = llGroup;
    this.ivGroup = ivGroup;
    this.tvLanmerexGroup = tvLanmerexGroup;
    this.llFunction = llFunction;
    this.ivFunction = ivFunction;
    this.tvNewFeature = tvNewFeature;
    this.llPpBot = llPpBot;
    this.ivPpBot = ivPpBot;
    this.tvPpBot = tvPpBot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUsefulToolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_useful_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUsefulToolBinding bind(@NonNull View rootView) {
    RelativeLayout rlTitle = find(rootView, R.id.rl_title);
    LinearLayout llBack = find(rootView, R.id.ll_back);
    TextView usefulTools = find(rootView, R.id.useful_tools);
    LinearLayout llShareTips = find(rootView, R.id.ll_share_tips);
    TextView tvShareTips = find(rootView, R.id.tv_share_tips);
    LinearLayout llShare = find(rootView, R.id.ll_share);
    ImageView ivShare = find(rootView, R.id.iv_share);
    ScrollView srcContent = find(rootView, R.id.src_content);
    LinearLayout llTranslate = find(rootView, R.id.ll_translate);
    ImageView ivTranslate = find(rootView, R.id.iv_translate);
    TextView tvTranslate = find(rootView, R.id.tv_translate);
    LinearLayout llMessageBlock = find(rootView, R.id.ll_message_block);
    ImageView ivMessageBlock = find(rootView, R.id.iv_message_block);
    TextView tvBlockMessage = find(rootView, R.id.tv_block_message);
    LinearLayout llDownloadAcc = find(rootView, R.id.ll_download_acc);
    ImageView ivDownloadAcc = find(rootView, R.id.iv_download_acc);
    TextView tvDownloadAcc = find(rootView, R.id.tv_download_acc);
    LinearLayout llCustomSize = find(rootView, R.id.ll_custom_size);
    ImageView ivCustomSize = find(rootView, R.id.iv_custom_size);
    TextView tvCustomSize = find(rootView, R.id.tv_custom_size);
    LinearLayout llPrivacyDetection = find(rootView, R.id.ll_privacy_detection);
    ImageView ivPrivacyDetection = find(rootView, R.id.iv_privacy_detection);
    TextView tvPrivacyDetection = find(rootView, R.id.tv_privacy_detection);
    LinearLayout llChatManager = find(rootView, R.id.ll_chat_manager);
    ImageView ivChatManager = find(rootView, R.id.iv_chat_manager);
    TextView tvChatFolders = find(rootView, R.id.tv_chat_folders);
    LinearLayout llVideoFlow = find(rootView, R.id.ll_video_flow);
    ImageView ivVideoFlow = find(rootView, R.id.iv_video_flow);
    TextView tvVideoFlow = find(rootView, R.id.tv_video_flow);
    LinearLayout llChannelFlow = find(rootView, R.id.ll_channel_flow);
    ImageView ivChannelFlow = find(rootView, R.id.iv_channel_flow);
    TextView tvChannelFlow = find(rootView, R.id.tv_channel_flow);
    TextView fileTools = find(rootView, R.id.file_tools);
    LinearLayout llCloudDrive = find(rootView, R.id.ll_cloud_drive);
    ImageView ivCloudDrive = find(rootView, R.id.iv_cloud_drive);
    TextView tvCloudDrive = find(rootView, R.id.tv_cloud_drive);
    LinearLayout llMusic = find(rootView, R.id.ll_music);
    ImageView ivMusic = find(rootView, R.id.iv_music);
    TextView tvMusic = find(rootView, R.id.tv_music);
    LinearLayout llVideoHistory = find(rootView, R.id.ll_video_history);
    ImageView ivVideoHistory = find(rootView, R.id.iv_video_history);
    TextView tvVideoHistory = find(rootView, R.id.tv_video_history);
    TextView tvAbout = find(rootView, R.id.tv_about);
    LinearLayout llRateUs = find(rootView, R.id.ll_rate_us);
    ImageView ivRateUs = find(rootView, R.id.iv_rate_us);
    TextView tvRateUs = find(rootView, R.id.tv_rate_us);
    LinearLayout llGroup = find(rootView, R.id.ll_group);
    ImageView ivGroup = find(rootView, R.id.iv_group);
    TextView tvLanmerexGroup = find(rootView, R.id.tv_lanmerex_group);
    LinearLayout llFunction = find(rootView, R.id.ll_function);
    ImageView ivFunction = find(rootView, R.id.iv_function);
    TextView tvNewFeature = find(rootView, R.id.tv_new_feature);
    LinearLayout llPpBot = find(rootView, R.id.ll_pp_bot);
    ImageView ivPpBot = find(rootView, R.id.iv_pp_bot);
    TextView tvPpBot = find(rootView, R.id.tv_pp_bot);
    return new LayoutUsefulToolBinding((LinearLayout) rootView, rlTitle, llBack, usefulTools, llShareTips, tvShareTips, llShare, ivShare, srcContent, llTranslate, ivTranslate, tvTranslate, llMessageBlock, ivMessageBlock, tvBlockMessage, llDownloadAcc, ivDownloadAcc, tvDownloadAcc, llCustomSize, ivCustomSize, tvCustomSize, llPrivacyDetection, ivPrivacyDetection, tvPrivacyDetection, llChatManager, ivChatManager, tvChatFolders, llVideoFlow, ivVideoFlow, tvVideoFlow, llChannelFlow, ivChannelFlow, tvChannelFlow, fileTools, llCloudDrive, ivCloudDrive, tvCloudDrive, llMusic, ivMusic, tvMusic, llVideoHistory, ivVideoHistory, tvVideoHistory, tvAbout, llRateUs, ivRateUs, tvRateUs, llGroup, ivGroup, tvLanmerexGroup, llFunction, ivFunction, tvNewFeature, llPpBot, ivPpBot, tvPpBot);
  }

  private static <T extends View> T find(View rootView, int id) {
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
