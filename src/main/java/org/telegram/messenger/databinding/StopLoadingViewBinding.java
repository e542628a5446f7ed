package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.telegram.messenger.R;

/** Holds the views of stop_loading_view, the stop-or-wait card. */
public final class StopLoadingViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final FrameLayout stopLoadingContentRoot;
    @NonNull
    public final ImageView viewIcon;
    @NonNull
    public final TextView stopLoadingTitle;
    @NonNull
    public final TextView stopLoadingDesc;
    @NonNull
    public final TextView cancel;
    @NonNull
    public final TextView confirm;

    private StopLoadingViewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        stopLoadingContentRoot = rootView.findViewById(R.id.stop_loading_content_root);
        viewIcon = rootView.findViewById(R.id.view_icon);
        stopLoadingTitle = rootView.findViewById(R.id.stop_loading_title);
        stopLoadingDesc = rootView.findViewById(R.id.stop_loading_desc);
        cancel = rootView.findViewById(R.id.cancel);
        confirm = rootView.findViewById(R.id.confirm);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static StopLoadingViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.stop_loading_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new StopLoadingViewBinding((FrameLayout) root);
    }
}
