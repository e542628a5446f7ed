/*
 * Storage usage: how much the media folders hold (photos, videos, documents, music, voice
 * messages and other cached files), counted on a background queue. The kinds can be ticked and
 * Clear Cache deletes their files (after asking), then counts again.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CacheControlActivity extends UniversalFragment {

    /** documentsMusicType of the size and clean helpers: every file, documents but music, or music only. */
    public static final int FILES_ALL = 0;
    public static final int FILES_DOCUMENTS = 1;
    public static final int FILES_MUSIC = 2;

    private static final String[] MUSIC_EXTENSIONS = {".mp3", ".m4a", ".ogg", ".opus", ".flac", ".wav", ".aac"};

    /** The kinds listed: their titles, folders (MEDIA_DIR_*) and which files of those folders count. */
    private static final int[] TITLES = {R.string.LocalPhotoCache, R.string.LocalVideoCache, R.string.LocalDocumentCache,
            R.string.LocalMusicCache, R.string.LocalAudioCache, R.string.LocalMiscellaneousCache};
    private static final int[][] DIRS = {{FileLoader.MEDIA_DIR_IMAGE, FileLoader.MEDIA_DIR_IMAGE_PUBLIC},
            {FileLoader.MEDIA_DIR_VIDEO, FileLoader.MEDIA_DIR_VIDEO_PUBLIC}, {FileLoader.MEDIA_DIR_DOCUMENT, FileLoader.MEDIA_DIR_FILES},
            {FileLoader.MEDIA_DIR_DOCUMENT}, {FileLoader.MEDIA_DIR_AUDIO}, {FileLoader.MEDIA_DIR_CACHE}};
    private static final int[] FILE_TYPES = {FILES_ALL, FILES_ALL, FILES_DOCUMENTS, FILES_MUSIC, FILES_ALL, FILES_ALL};

    private static final int ID_KIND = 10;
    private static final int ID_CLEAR = 1;

    private final long[] sizes = new long[TITLES.length];
    private final boolean[] selected = {true, true, true, true, true, true};
    private boolean calculating = true;

    private static boolean isMusic(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : MUSIC_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static boolean counts(File file, int documentsMusicType) {
        return documentsMusicType == FILES_ALL || (documentsMusicType == FILES_MUSIC) == isMusic(file);
    }

    /** The bytes the folder holds (sub-folders included), only the files of documentsMusicType. */
    public static long getDirectorySizePublic(File dir, int documentsMusicType) {
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                size += getDirectorySizePublic(file, documentsMusicType);
            } else if (counts(file, documentsMusicType)) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Deletes the folder's files of documentsMusicType (sub-folders included, the folders stay).
     * deleted, when given, counts the files removed in its first slot; onProgress hears the part
     * done (0 to 1) after each top-level entry.
     */
    public static void cleanDirJava(String path, int documentsMusicType, int[] deleted, Utilities.Callback<Float> onProgress) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            if (onProgress != null) {
                onProgress.run(1f);
            }
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                cleanDirJava(file.getAbsolutePath(), documentsMusicType, deleted, null);
            } else if (counts(file, documentsMusicType) && file.delete() && deleted != null) {
                deleted[0]++;
            }
            if (onProgress != null) {
                onProgress.run((i + 1) / (float) files.length);
            }
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        calculateSizes();
        return true;
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new CacheControlItemClickListener(this));
        return view;
    }

    private void calculateSizes() {
        calculating = true;
        Utilities.globalQueue.postRunnable(() -> {
            long[] result = new long[TITLES.length];
            for (int kind = 0; kind < TITLES.length; kind++) {
                for (int dir : DIRS[kind]) {
                    result[kind] += getDirectorySizePublic(FileLoader.checkDirectory(dir), FILE_TYPES[kind]);
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                System.arraycopy(result, 0, sizes, 0, sizes.length);
                calculating = false;
                if (listView != null) {
                    listView.adapter.update(true);
                }
            });
        });
    }

    /** The list's taps, routed here by CacheControlItemClickListener. */
    public static void onListItemClick(CacheControlActivity activity, View view, int position, float x, float y) {
        onItemClick(activity, view, position, x, y);
    }

    /** The list's taps, routed here by CacheControlClickListener. */
    public static void onItemClick(CacheControlActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new CacheControlThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void onThemeDescriptionColorSet(CacheControlActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }

    private long selectedSize() {
        long size = 0;
        for (int kind = 0; kind < sizes.length; kind++) {
            if (selected[kind]) {
                size += sizes[kind];
            }
        }
        return size;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.StorageUsage);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (calculating) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.CalculatingSize)));
            return;
        }
        long total = 0;
        for (long size : sizes) {
            total += size;
        }
        items.add(UItem.asHeader(LocaleController.formatString(R.string.StorageUsed, AndroidUtilities.formatFileSize(total))));
        for (int kind = 0; kind < TITLES.length; kind++) {
            items.add(UItem.asCheck(ID_KIND + kind, LocaleController.getString(TITLES[kind]) + " · " + AndroidUtilities.formatFileSize(sizes[kind]))
                    .setChecked(selected[kind]));
        }
        items.add(UItem.asShadow(null));
        UItem clear = UItem.asButton(ID_CLEAR, LocaleController.getString(R.string.ClearMediaCache));
        clear.subtext = AndroidUtilities.formatFileSize(selectedSize());
        items.add(clear);
        items.add(UItem.asShadow(LocaleController.getString(R.string.LocalCacheInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id >= ID_KIND && item.id < ID_KIND + TITLES.length) {
            selected[item.id - ID_KIND] = !selected[item.id - ID_KIND];
            listView.adapter.update(true);
        } else if (item.id == ID_CLEAR && !calculating && selectedSize() > 0 && getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.ClearMediaCache));
            builder.setMessage(LocaleController.formatString(R.string.ClearMediaCacheQuestion, AndroidUtilities.formatFileSize(selectedSize())));
            builder.setPositiveButton(LocaleController.getString(R.string.ClearMediaCache), (dialog, which) -> clearSelected());
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            SessionsActivity.showRedDialog(this, builder);
        }
    }

    private void clearSelected() {
        boolean[] kinds = selected.clone();
        calculating = true;
        listView.adapter.update(true);
        Utilities.globalQueue.postRunnable(() -> {
            for (int kind = 0; kind < kinds.length; kind++) {
                if (kinds[kind]) {
                    for (int dir : DIRS[kind]) {
                        cleanDirJava(FileLoader.checkDirectory(dir).getAbsolutePath(), FILE_TYPES[kind], null, null);
                    }
                }
            }
            AndroidUtilities.runOnUIThread(this::calculateSizes);
        });
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
