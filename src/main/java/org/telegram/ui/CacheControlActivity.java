/*
 * Storage usage: how much the media folders hold (photos, videos, documents, music, voice
 * messages and other cached files), counted on a background queue. The kinds can be ticked and
 * Clear Cache deletes their files (after asking; the header follows the progress), then counts
 * again. The Keep Media slider sets how long downloaded files stay ("keep_media" days in
 * SharedConfig's preferences): files older than that are removed before the folders are counted.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import animator.FactorAnimator;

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
    private static final int ID_KEEP_MEDIA_EXCEPTIONS = 20;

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
            removeOldMedia();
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
            items.add(UItem.asHeader(clearing ? LocaleController.formatString(R.string.ClearingCache, Math.round(clearProgress * 100))
                    : LocaleController.getString(R.string.CalculatingSize)));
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
        addKeepMediaRows(items);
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
        } else if (item.id >= ID_KEEP_MEDIA_EXCEPTIONS && item.id < ID_KEEP_MEDIA_EXCEPTIONS + 3) {
            presentFragment(new CacheChatsExceptionsFragment(item.id - ID_KEEP_MEDIA_EXCEPTIONS));
        }
    }

    private void clearSelected() {
        boolean[] kinds = selected.clone();
        calculating = true;
        clearing = true;
        clearProgress = 0;
        clearAnimator = new FactorAnimator(ANIMATOR_CLEAR, new CacheControlFactorListener(this), CubicBezierInterpolator.EASE_OUT, 200);
        listView.adapter.update(true);
        int folders = 0;
        for (int kind = 0; kind < kinds.length; kind++) {
            folders += kinds[kind] ? DIRS[kind].length : 0;
        }
        int total = folders;
        Utilities.globalQueue.postRunnable(() -> {
            int done = 0;
            for (int kind = 0; kind < kinds.length; kind++) {
                if (kinds[kind]) {
                    for (int dir : DIRS[kind]) {
                        int before = done++;
                        cleanDirJava(FileLoader.checkDirectory(dir).getAbsolutePath(), FILE_TYPES[kind], null,
                                part -> AndroidUtilities.runOnUIThread(() -> clearAnimator.animateTo((before + part) / total)));
                    }
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                clearing = false;
                calculateSizes();
            });
        });
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /** The keep-media stops: days a downloaded file stays (KEEP_MEDIA_FOREVER: it is never removed). */
    public static final int KEEP_MEDIA_FOREVER = Integer.MAX_VALUE;
    public static final int[] KEEP_MEDIA_DAYS = {1, 7, 30, KEEP_MEDIA_FOREVER};
    private static final int[] KEEP_MEDIA_TITLES = {R.string.KeepMediaDay, R.string.KeepMediaWeek, R.string.KeepMediaMonth, R.string.KeepMediaForever};

    private static final int ANIMATOR_CLEAR = 0;

    private SlideChooseView keepMediaSlider;
    private FactorAnimator clearAnimator;
    private boolean clearing;
    private float clearProgress;

    public static int getKeepMediaDays() {
        return SharedConfig.getPreferences().getInt("keep_media", KEEP_MEDIA_FOREVER);
    }

    public static void setKeepMediaDays(int days) {
        SharedConfig.getPreferences().edit().putInt("keep_media", days).apply();
    }

    /** Deletes the files in the media folders last changed before the keep-media period. */
    private static void removeOldMedia() {
        int days = getKeepMediaDays();
        if (days == KEEP_MEDIA_FOREVER) {
            return;
        }
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (int[] dirs : DIRS) {
            for (int dir : dirs) {
                removeOlder(FileLoader.checkDirectory(dir), before);
            }
        }
    }

    private static void removeOlder(File dir, long before) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                removeOlder(file, before);
            } else if (file.lastModified() < before) {
                file.delete();
            }
        }
    }

    private void addKeepMediaRows(ArrayList<UItem> items) {
        if (keepMediaSlider == null) {
            keepMediaSlider = new SlideChooseView(getParentActivity());
            keepMediaSlider.setCallback(new CacheControlSlideCallback());
        }
        String[] labels = new String[KEEP_MEDIA_DAYS.length];
        int selectedStop = KEEP_MEDIA_DAYS.length - 1;
        for (int i = 0; i < KEEP_MEDIA_DAYS.length; i++) {
            labels[i] = LocaleController.getString(KEEP_MEDIA_TITLES[i]);
            if (KEEP_MEDIA_DAYS[i] == getKeepMediaDays()) {
                selectedStop = i;
            }
        }
        keepMediaSlider.setOptions(selectedStop, labels);
        items.add(UItem.asHeader(LocaleController.getString(R.string.KeepMedia)));
        items.add(UItem.asCustom(keepMediaSlider));
        items.add(UItem.asShadow(LocaleController.getString(R.string.KeepMediaInfo)));
        // each kind's keep-media exceptions (CacheChatsExceptionsFragment)
        int[] kinds = {R.string.NotificationsPrivateChats, R.string.NotificationsGroups, R.string.NotificationsChannels};
        for (int type = 0; type < kinds.length; type++) {
            items.add(UItem.asButton(ID_KEEP_MEDIA_EXCEPTIONS + type, LocaleController.getString(kinds[type])));
        }
        items.add(UItem.asShadow(null));
    }

    /** A step of the clear-progress animation (CacheControlFactorListener): the header shows the part done. */
    public static void onFactorChanged(CacheControlActivity activity, int id, float factor, float fraction, FactorAnimator animator) {
        if (id == ANIMATOR_CLEAR) {
            activity.clearProgress = factor;
            if (activity.clearing && activity.listView != null) {
                activity.listView.adapter.update(false);
            }
        }
    }

    /** The clear-progress step as CacheControlFactorCallback (the other version of the listener) reports it. */
    public static void onSecondaryFactorChanged(CacheControlActivity activity, int id, float factor, float fraction, FactorAnimator animator) {
        onFactorChanged(activity, id, factor, fraction, animator);
    }

    /** The keep-media slider's hooks: each sets and saves the keep-media period of the chosen stop. */
    public static class ListAdapter {

        /** The slider the screen shows (CacheControlSlideCallback): index into KEEP_MEDIA_DAYS. */
        public static void onSlideOptionSelected(int index) {
            if (index >= 0 && index < KEEP_MEDIA_DAYS.length) {
                setKeepMediaDays(KEEP_MEDIA_DAYS[index]);
            }
        }

        public static void onOptionSelected(int index) {
            onSlideOptionSelected(index);
        }

        /** A slider over its own list of periods (days as Integer). */
        public static void onListOptionSelected(ArrayList list, int index) {
            if (list != null && index >= 0 && index < list.size() && list.get(index) instanceof Integer) {
                setKeepMediaDays((Integer) list.get(index));
            }
        }

        public static void onListSlideOptionSelected(ArrayList list, int index) {
            onListOptionSelected(list, index);
        }
    }
}
