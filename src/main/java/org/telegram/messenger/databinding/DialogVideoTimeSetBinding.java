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

import com.lanmerex.view.LeftCheckBoxRightTextView;

import org.telegram.messenger.R;

/** Holds the views of dialog_video_time_set, the keep-time chooser of the video cache. */
public final class DialogVideoTimeSetBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout optionRoot;
    @NonNull
    public final TextView recordPeriod;
    @NonNull
    public final LeftCheckBoxRightTextView optino1;
    @NonNull
    public final LeftCheckBoxRightTextView optino2;
    @NonNull
    public final LeftCheckBoxRightTextView optino3;
    @NonNull
    public final LeftCheckBoxRightTextView optino4;
    @NonNull
    public final TextView cancel;
    @NonNull
    public final TextView confirm;

    private DialogVideoTimeSetBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        optionRoot = rootView.findViewById(R.id.option_root);
        recordPeriod = rootView.findViewById(R.id.record_period);
        optino1 = rootView.findViewById(R.id.optino1);
        optino2 = rootView.findViewById(R.id.optino2);
        optino3 = rootView.findViewById(R.id.optino3);
        optino4 = rootView.findViewById(R.id.optino4);
        cancel = rootView.findViewById(R.id.cancel);
        confirm = rootView.findViewById(R.id.confirm);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogVideoTimeSetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_video_time_set, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new DialogVideoTimeSetBinding((FrameLayout) root);
    }
}
