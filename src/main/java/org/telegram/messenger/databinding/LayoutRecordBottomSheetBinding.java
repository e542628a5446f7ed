package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.R;

/**
 * Holds the views of layout_record_bottom_sheet (RecordBottomDialog, the chat composer's record
 * sheet): the tips, the cancel, lock and voice-to-text zones and the hold-to-record button. bind
 * throws when a view is missing.
 */
public final class LayoutRecordBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout root;
  @NonNull
  public final com.lanmerex.record.RecordTimeTipView centerTip;
  @NonNull
  public final com.lanmerex.record.RecordWaveTipView centerTipRecordFinish;
  @NonNull
  public final TextView leftTip;
  @NonNull
  public final com.lanmerex.record.RecordTextTipView rightTip;
  @NonNull
  public final TextView voiceToTextFailureTips;
  @NonNull
  public final ImageView voiceCancel;
  @NonNull
  public final TextView voiceCancelDesc;
  @NonNull
  public final TextView cancelVoice2;
  @NonNull
  public final ImageView lockVoice;
  @NonNull
  public final TextView keepRecordDesc;
  @NonNull
  public final ImageView btOnce;
  @NonNull
  public final LottieAnimationView voiceToText;
  @NonNull
  public final TextView voiceToTextDesc;
  @NonNull
  public final TextView voice2textTips;
  @NonNull
  public final TextView sendOrigVoice;
  @NonNull
  public final ImageView bottomVoice;
  @NonNull
  public final TextView bottomVoiceDesc;
  @NonNull
  public final TextView send;

  private LayoutRecordBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.root = rootView;
    this.centerTip = (com.lanmerex.record.RecordTimeTipView) views[0];
    this.centerTipRecordFinish = (com.lanmerex.record.RecordWaveTipView) views[1];
    this.leftTip = (TextView) views[2];
    this.rightTip = (com.lanmerex.record.RecordTextTipView) views[3];
    this.voiceToTextFailureTips = (TextView) views[4];
    this.voiceCancel = (ImageView) views[5];
    this.voiceCancelDesc = (TextView) views[6];
    this.cancelVoice2 = (TextView) views[7];
    this.lockVoice = (ImageView) views[8];
    this.keepRecordDesc = (TextView) views[9];
    this.btOnce = (ImageView) views[10];
    this.voiceToText = (LottieAnimationView) views[11];
    this.voiceToTextDesc = (TextView) views[12];
    this.voice2textTips = (TextView) views[13];
    this.sendOrigVoice = (TextView) views[14];
    this.bottomVoice = (ImageView) views[15];
    this.bottomVoiceDesc = (TextView) views[16];
    this.send = (TextView) views[17];
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRecordBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_record_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  private static final int[] IDS = {
      R.id.center_tip,
      R.id.center_tip_record_finish,
      R.id.left_tip,
      R.id.right_tip,
      R.id.voice_to_text_failure_tips,
      R.id.voice_cancel,
      R.id.voice_cancel_desc,
      R.id.cancel_voice2,
      R.id.lock_voice,
      R.id.keep_record_desc,
      R.id.bt_once,
      R.id.voice_to_text,
      R.id.voice_to_text_desc,
      R.id.voice2text_tips,
      R.id.send_orig_voice,
      R.id.bottom_voice,
      R.id.bottom_voice_desc,
      R.id.send
  };

  @NonNull
  public static LayoutRecordBottomSheetBinding bind(@NonNull View rootView) {
    View[] views = new View[IDS.length];
    for (int k = 0; k < IDS.length; k++) {
      views[k] = ViewBindings.findChildViewById(rootView, IDS[k]);
      if (views[k] == null) {
        String missingId = rootView.getResources().getResourceName(IDS[k]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutRecordBottomSheetBinding((ConstraintLayout) rootView, views);
  }
}
