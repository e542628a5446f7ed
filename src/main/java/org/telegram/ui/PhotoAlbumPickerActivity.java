/*
 * Picks photos from the device's gallery: a grid of the images in the media store, newest first.
 * With one photo allowed (setMaxSelectedPhotos(1, ...)) a tap picks it at once; otherwise taps
 * toggle a selection that the done button sends. The delegate gets the picked files' paths.
 */
package org.telegram.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

public class PhotoAlbumPickerActivity extends BaseFragment {

    /** Any photo or video to send. */
    public static final int SELECT_TYPE_ALL = 0;
    /** One picture to read a QR code from. */
    public static final int SELECT_TYPE_QR = 10;

    public interface PhotoAlbumPickerActivityDelegate {
        void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate);

        void startPhotoSelectActivity();
    }

    private static final int DONE = 1;

    private final int selectType;
    private int maxSelectedPhotos = -1;
    private boolean allowSearchImages = true;
    private PhotoAlbumPickerActivityDelegate delegate;
    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;

    public PhotoAlbumPickerActivity(int selectType, boolean allowGifs, boolean allowCaption, ChatActivity chatActivity) {
        this.selectType = selectType;
    }

    /** How many photos may be picked (-1 or 0: any number). */
    public void setMaxSelectedPhotos(int value, boolean order) {
        maxSelectedPhotos = value;
    }

    public void setAllowSearchImages(boolean value) {
        allowSearchImages = value;
    }

    public void setDelegate(PhotoAlbumPickerActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.Gallery));
        if (maxSelectedPhotos != 1) {
            actionBar.createMenu().addItem(DONE, R.drawable.ic_ab_done);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    sendSelected();
                }
            }
        });
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        listView = new RecyclerView(context);
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.setAdapter(new Adapter());
        frame.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText(LocaleController.getString(R.string.NoPhotos));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        emptyView.setGravity(Gravity.CENTER);
        frame.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        loadPhotos();
        return fragmentView = frame;
    }

    /** Reads the media store's images (newest first) off the UI thread. */
    private void loadPhotos() {
        final Context context = getParentActivity();
        if (context == null) return;
        Utilities.globalQueue.postRunnable(() -> {
            ArrayList<String> paths = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) paths.add(path);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            AndroidUtilities.runOnUIThread(() -> {
                photos.clear();
                photos.addAll(paths);
                if (listView != null && listView.getAdapter() != null) listView.getAdapter().notifyDataSetChanged();
                if (emptyView != null) emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void onPhotoClick(String path) {
        if (maxSelectedPhotos == 1) {
            selected.clear();
            selected.add(path);
            sendSelected();
            return;
        }
        if (!selected.remove(path) && (maxSelectedPhotos <= 0 || selected.size() < maxSelectedPhotos)) {
            selected.add(path);
        }
        if (listView != null && listView.getAdapter() != null) listView.getAdapter().notifyDataSetChanged();
    }

    private void sendSelected() {
        if (selected.isEmpty()) return;
        ArrayList<SendMessagesHelper.SendingMediaInfo> infos = new ArrayList<>();
        for (String path : selected) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = path;
            infos.add(info);
        }
        PhotoAlbumPickerActivityDelegate d = delegate;
        finishFragment();
        if (d != null) d.didSelectPhotos(infos, true, 0);
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : AndroidUtilities.dp(100);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            return new RecyclerView.ViewHolder(image) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String path = photos.get(position);
            ImageView image = (ImageView) holder.itemView;
            Bitmap thumb = ImageLoader.loadBitmap(path, null, AndroidUtilities.dp(120), AndroidUtilities.dp(120), false);
            image.setImageBitmap(thumb);
            image.setAlpha(selected.contains(path) ? 0.6f : 1f);
            image.setOnClickListener(v -> onPhotoClick(path));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
