package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.R;

/** Holds the views of activity_privacy_detection, the privacy check screen. */
public final class ActivityPrivacyDetectionBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final View privacyBg;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final TextView title;
    @NonNull
    public final LottieAnimationView loadingLottie;
    @NonNull
    public final TextView tvScore;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final FrameLayout flButton;
    @NonNull
    public final LinearLayout llFix;
    @NonNull
    public final TextView fixText;
    @NonNull
    public final TextView tvFixScore;
    @NonNull
    public final LinearLayout llReturn;
    @NonNull
    public final TextView returnText;

    private ActivityPrivacyDetectionBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        privacyBg = rootView.findViewById(R.id.privacy_bg);
        ivBack = rootView.findViewById(R.id.iv_back);
        title = rootView.findViewById(R.id.title);
        loadingLottie = rootView.findViewById(R.id.loading_lottie);
        tvScore = rootView.findViewById(R.id.tv_score);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        flButton = rootView.findViewById(R.id.fl_button);
        llFix = rootView.findViewById(R.id.ll_fix);
        fixText = rootView.findViewById(R.id.fix_text);
        tvFixScore = rootView.findViewById(R.id.tv_fix_score);
        llReturn = rootView.findViewById(R.id.ll_return);
        returnText = rootView.findViewById(R.id.return_text);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPrivacyDetectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPrivacyDetectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_privacy_detection, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ActivityPrivacyDetectionBinding((FrameLayout) root);
    }
}
