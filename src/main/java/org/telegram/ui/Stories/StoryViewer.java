package org.telegram.ui.Stories;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

/**
 * The full-screen story viewer kept on a fragment (BaseFragment.lastStoryViewer). Only what the
 * home screen asks of it is here: whether it is on screen, and an activity result for it. open()
 * shows the stories of the given peers full screen from one of them; a tap shows the next story
 * (marking it seen), past a peer's last story the next peer, past the last peer it asks the place
 * provider for more and closes.
 */
public class StoryViewer {

    private boolean isShowing;

    public boolean isShown() {
        return isShowing;
    }

    /** A result of an activity the viewer started; the viewer starts none yet, so it takes none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private final BaseFragment fragment;
    private Dialog dialog;
    private TextView nameView;
    private TextView captionView;
    private final ArrayList<Long> peerIds = new ArrayList<>();
    private int peerIndex;
    private int storyIndex;
    private StoriesListPlaceProvider placeProvider;
    private Runnable onAnimationReady;

    public StoryViewer(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Runs the action once the viewer's opening is laid out (at once when it is already up). */
    public void doOnAnimationReady(Runnable action) {
        if (isShowing) {
            action.run();
        } else {
            onAnimationReady = action;
        }
    }

    private StoriesController controller() {
        return MessagesController.getInstance(fragment.getCurrentAccount()).getStoriesController();
    }

    public void open(Context context, TL_stories.StoryItem storyItem, ArrayList<Long> peerIds, int position,
                     TL_stories.PeerStories peerStories, Runnable onClose, StoriesListPlaceProvider placeProvider, boolean reversed) {
        if (context == null || peerIds == null || peerIds.isEmpty()) {
            return;
        }
        this.peerIds.clear();
        this.peerIds.addAll(peerIds);
        this.placeProvider = placeProvider;
        peerIndex = Math.max(0, Math.min(position, peerIds.size() - 1));
        storyIndex = firstUnseenIndex(peerIds.get(peerIndex));
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.BLACK);
            int pad = AndroidUtilities.dp(16);
            layout.setPadding(pad, pad, pad, pad);
            nameView = new TextView(context);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            layout.addView(nameView);
            captionView = new TextView(context);
            captionView.setTextColor(Color.WHITE);
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            captionView.setGravity(Gravity.CENTER);
            layout.addView(captionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            layout.setOnClickListener(v -> next());
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            dialog.setOnDismissListener(d -> {
                isShowing = false;
                dialog = null;
                if (onClose != null) {
                    onClose.run();
                }
                // the drawer's story page holds only this viewer: it closes with it
                if (fragment instanceof com.lanmerex.story.StoryViewerFragment && !fragment.isFinishing()) {
                    fragment.finishFragment();
                }
            });
        }
        fragment.lastStoryViewer = this;
        bind();
        dialog.show();
        isShowing = true;
        if (onAnimationReady != null) {
            Runnable action = onAnimationReady;
            onAnimationReady = null;
            dialog.getWindow().getDecorView().post(action);
        }
    }

    private int firstUnseenIndex(long dialogId) {
        TL_stories.PeerStories peerStories = controller().getStories(dialogId);
        if (peerStories == null || !(peerStories instanceof TL_stories.TL_peerStories)) {
            return 0;
        }
        int maxRead = ((TL_stories.TL_peerStories) peerStories).max_read_id;
        for (int i = 0; i < peerStories.stories.size(); i++) {
            if (peerStories.stories.get(i).id > maxRead) {
                return i;
            }
        }
        return 0;
    }

    /** The peer and story on screen now, or null when the viewer is closed. */
    public long getCurrentPeer() {
        return isShowing ? peerIds.get(peerIndex) : 0;
    }

    public TL_stories.StoryItem getCurrentStory() {
        TL_stories.PeerStories peerStories = controller().getStories(peerIds.get(peerIndex));
        if (peerStories == null || storyIndex >= peerStories.stories.size()) {
            return null;
        }
        return peerStories.stories.get(storyIndex);
    }

    private void bind() {
        long dialogId = peerIds.get(peerIndex);
        TLRPC.User user = MessagesController.getInstance(fragment.getCurrentAccount()).getUser(dialogId);
        nameView.setText(user != null ? UserObject.getUserName(user) : String.valueOf(dialogId));
        TL_stories.StoryItem item = getCurrentStory();
        captionView.setText(item != null ? item.caption : "");
        if (item != null) {
            controller().markStoryAsRead(dialogId, item);
        }
    }

    /** The next story, then the next peer; past the last one more are asked for and the viewer closes. */
    public void next() {
        TL_stories.PeerStories peerStories = controller().getStories(peerIds.get(peerIndex));
        if (peerStories != null && storyIndex + 1 < peerStories.stories.size()) {
            storyIndex++;
            bind();
            return;
        }
        if (peerIndex + 1 < peerIds.size()) {
            peerIndex++;
            storyIndex = firstUnseenIndex(peerIds.get(peerIndex));
            bind();
            return;
        }
        if (placeProvider != null) {
            placeProvider.loadNext(true);
        }
        close();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
        isShowing = false;
    }
}
