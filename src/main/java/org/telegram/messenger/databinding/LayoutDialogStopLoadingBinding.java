package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanmerex.view.StopLoadingView;

import org.telegram.messenger.R;

/** Holds the views of layout_dialog_stop_loading, the window of StopLoadingDialog. */
public final class LayoutDialogStopLoadingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final StopLoadingView stopLoading;

    private LayoutDialogStopLoadingBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        stopLoading = rootView.findViewById(R.id.stop_loading);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDialogStopLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_dialog_stop_loading, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new LayoutDialogStopLoadingBinding((FrameLayout) root);
    }
}
