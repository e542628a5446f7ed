package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import org.telegram.messenger.R;

/** Holds the views of layout_pretranslate_loading, the pre-send translation progress. */
public final class LayoutPretranslateLoadingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout loadingGroup;
    @NonNull
    public final LottieAnimationView loadingIcon;
    @NonNull
    public final LottieAnimationView loadingEndIcon;
    @NonNull
    public final TextView loadingText;
    @NonNull
    public final TextView aiTips;

    private LayoutPretranslateLoadingBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        loadingGroup = rootView.findViewById(R.id.loading_group);
        loadingIcon = rootView.findViewById(R.id.loading_icon);
        loadingEndIcon = rootView.findViewById(R.id.loading_end_icon);
        loadingText = rootView.findViewById(R.id.loading_text);
        aiTips = rootView.findViewById(R.id.ai_tips);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutPretranslateLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_pretranslate_loading, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new LayoutPretranslateLoadingBinding((FrameLayout) root);
    }
}
