package org.telegram.ui.Stories.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The story composer of an activity (one per activity and account): a full-screen page where a
 * text story is written and posted through StoriesController.postTextStory.
 */
public class StoryRecorder {

    /** The view the recorder opens from (its animation source); none means it opens from the center. */
    public static class SourceView {
    }

    private static final WeakHashMap<Activity, WeakReference<StoryRecorder>> instances = new WeakHashMap<>();

    private final Activity activity;
    private final int currentAccount;
    private Dialog dialog;
    private EditText editText;

    private StoryRecorder(Activity activity, int currentAccount) {
        this.activity = activity;
        this.currentAccount = currentAccount;
    }

    public static StoryRecorder getInstance(Activity activity, int currentAccount) {
        WeakReference<StoryRecorder> ref = instances.get(activity);
        StoryRecorder recorder = ref != null ? ref.get() : null;
        if (recorder == null || recorder.currentAccount != currentAccount) {
            recorder = new StoryRecorder(activity, currentAccount);
            instances.put(activity, new WeakReference<>(recorder));
        }
        return recorder;
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    public void open(SourceView sourceView, boolean animated) {
        if (isShown()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        int pad = AndroidUtilities.dp(16);
        layout.setPadding(pad, pad, pad, pad);
        editText = new EditText(activity);
        editText.setTextColor(Color.WHITE);
        editText.setHintTextColor(0x99ffffff);
        editText.setHint(LocaleController.getString("StoryTextHint", R.string.StoryTextHint));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        editText.setGravity(Gravity.CENTER);
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView post = new TextView(activity);
        post.setText(LocaleController.getString("PostStory", R.string.PostStory));
        post.setTextColor(Color.WHITE);
        post.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        post.setGravity(Gravity.CENTER);
        post.setPadding(pad, pad / 2, pad, pad / 2);
        post.setOnClickListener(v -> post());
        layout.addView(post, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }

    /** Posts what was written (nothing when empty) and closes. */
    public void post() {
        String text = editText != null ? editText.getText().toString().trim() : "";
        if (text.isEmpty()) {
            return;
        }
        MessagesController.getInstance(currentAccount).getStoriesController().postTextStory(text);
        close();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
