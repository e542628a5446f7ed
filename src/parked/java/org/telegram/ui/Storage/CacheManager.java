/*
 * Scans the account's cache directories, groups each cached file under the dialog recorded for it
 * in the file path database, and publishes the result as a CacheModel plus a list of diff-able
 * rows in itemInners. loadDialogEntities walks the folders on the file database queue, then loads
 * missing users and chats on the storage queue, then on the UI thread folds unresolved dialogs
 * into one entry and hands the model to setCacheModel, which rebuilds the rows and fires the
 * callback. deleteCacheByDialogId runs that load first, then finds the row for the dialog and
 * passes it to cleanupDialogFiles. That method adjusts the model and the running total, then
 * deletes the files on the file loader queue. A single shared instance holds cacheModel,
 * itemInners and totalSize.
 */
package org.telegram.ui.Storage;

import android.text.TextUtils;
import android.util.LongSparseArray;

import java.util.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.ui.ToastHelper;

import app.message.media.MessageMediaUtilsKt;
import app.util.Callback;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.FilePathDatabase;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.CacheControlActivity;
import org.telegram.ui.Components.ListView.AdapterWithDiffUtils;

public class CacheManager {

    /**
     * File categories used as keys in the model and in each dialog's entitiesByType;
     * cleanupDialogFiles relies on them covering indices 0 through 7.
     */
    public static final int TYPE_PHOTOS = 0;
    public static final int TYPE_VIDEOS = 1;
    public static final int TYPE_DOCUMENTS = 2;
    public static final int TYPE_MUSIC = 3;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_ANIMATED_STICKERS_CACHE = 5;
    public static final int TYPE_OTHER = 6;
    public static final int TYPE_STORIES = 7;

    public CacheModel cacheModel;
    private static volatile CacheManager mCacheManager;
    /**
     * Only ever decreased, in cleanupDialogFiles; the freed amount shown to the user is the
     * before/after difference, so the starting value does not change the toast.
     */
    private long totalSize = -1;
    /**
     * One row per dialog entity, rebuilt by setCacheModel and searched linearly by
     * getItemInnerByDialogId.
     */
    public ArrayList<CacheManager.ItemInner> itemInners = new ArrayList<>();

    /**
     * Row wrapper: view type 1 carries a dialog's entities, view type 2 a single file, which is
     * what equals distinguishes on.
     */
    private class ItemInner extends AdapterWithDiffUtils.Item {
        CacheControlActivity.DialogFileEntities entities;
        CacheModel.FileInfo file;
        public ItemInner(int viewType ,CacheControlActivity.DialogFileEntities entities) {
            super(viewType, true);
            this.entities = entities;
        }
        public ItemInner(int viewType , CacheModel.FileInfo file) {
            super(viewType, true);
            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ItemInner itemInner = (ItemInner) o;
            if (viewType != itemInner.viewType) return false;
            if (viewType == 1 && this.entities != null && itemInner.entities != null) {
                return entities.dialogId == itemInner.entities.dialogId;
            }
            if (viewType == 2 && this.file != null && itemInner.file != null) {
                return Objects.equals(this.file.file, itemInner.file.file);
            }
            return false;
        }
    }

    /**
     * Gathers every per-type file of the dialog and removes its sizes from both the dialog and the
     * manager totals. It then adds any files selected in the given model, notifies the model for
     * each file, reports the freed size, drops the database rows, cancels loads and deletes the
     * files in the background.
     */
    private void cleanupDialogFiles(CacheControlActivity.DialogFileEntities entities, CacheModel cacheModel) {
        HashSet<CacheModel.FileInfo> filesToRemove = new HashSet<>();
        // This local snapshot shadows the field; for example a field of 500 reduced by 200 and 50
        // ends at 250, and the toast reports 500 - 250 = 250 freed.
        long totalSize = this.totalSize;
        for (int i = 0; i < 8; i++) {
            CacheControlActivity.FileEntities fileEntities = entities.entitiesByType.get(i);
            if (fileEntities != null) {
                filesToRemove.addAll(fileEntities.files);
                entities.totalSize -= fileEntities.totalSize;
                this.totalSize -= fileEntities.totalSize;
                // Deleting each emptied type lets the size check below find the dialog empty once
                // all eight keys are gone, so it is removed from the model.
                entities.entitiesByType.delete(i);
            }
        }
        if (entities.entitiesByType.size() == 0) {
            this.cacheModel.remove(entities);
        }
        // The HashSet check keeps a selected file that was already collected from being subtracted
        // twice; selected files are taken from the whole model, not only from this dialog.
        if (cacheModel != null) {
            for (CacheModel.FileInfo fileInfo : cacheModel.selectedFiles) {
                if (!filesToRemove.contains(fileInfo)) {
                    this.totalSize -= fileInfo.size;
                    filesToRemove.add(fileInfo);
                    entities.removeFile(fileInfo);
                }
            }
        }
        for (CacheModel.FileInfo fileInfo : filesToRemove) {
            this.cacheModel.onFileDeleted(fileInfo);
        }
        ToastHelper.showToast(LocaleController.formatString("CacheWasCleared", R.string.CacheWasCleared, AndroidUtilities.formatFileSize(totalSize - this.totalSize)));
        // Copied into a list that the database call and the background task share.
        ArrayList<CacheModel.FileInfo> fileInfos = new ArrayList<>(filesToRemove);
        getFileLoader().getFileDatabase().removeFiles(fileInfos);
        // Loads are cancelled before the delete task is queued.
        getFileLoader().cancelLoadAllFiles();
        // Physical deletion runs on the file loader queue; only after every file is deleted does
        // the UI thread ask the loader to recheck current downloads.
        getFileLoader().getFileLoaderQueue().postRunnable(() -> {
            for (int i = 0; i < fileInfos.size(); i++) {
                fileInfos.get(i).file.delete();
            }
            AndroidUtilities.runOnUIThread(() -> {
                FileLoader.getInstance(UserConfig.selectedAccount).checkCurrentDownloadsFiles();
            });
        });
    }


    /**
     * Dialog id given to every entity whose user or chat still cannot be resolved after loading,
     * so they all collapse into one row.
     */
    public static final long UNKNOWN_CHATS_DIALOG_ID = Long.MAX_VALUE;

    /**
     * Double-checked locking on a volatile field; the local copy avoids a second volatile read
     * once the instance exists.
     */
    public static CacheManager getInstance() {
        CacheManager cacheManager = mCacheManager;
        if (cacheManager == null) {
            synchronized (CacheManager.class) {
                cacheManager = mCacheManager;
                if (cacheManager == null) {
                    cacheManager = mCacheManager = new CacheManager();
                }
            }
        }
        return cacheManager;
    }

    /**
     * Always rescans before looking up the dialog. If the dialog has no cached files, or it was
     * folded into the unknown entry, no row is found and nothing is deleted; errors are ignored.
     */
    public void deleteCacheByDialogId(long dialogId) {
        loadDialogEntities(new Callback() {
            @Override
            public void success(Object data) {
                // The untyped callback method casts and calls the Boolean overload below, which
                // overload resolution picks as the more specific one.
                success((Boolean) data);
            }

            public void success(Boolean data) {
                ItemInner itemInner = getItemInnerByDialogId(dialogId);
                if (itemInner != null) {
                    cleanupDialogFiles(itemInner.entities, cacheModel);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    /**
     * Returns the category of the first directory whose path occurs in the given path, so the
     * order of checks decides the result; a null or unmatched path gives TYPE_OTHER.
     */
    private int getTypeByPath(String path) {
        if (pathContains(path, 6)) {
            return TYPE_STORIES;
        }
        if (pathContains(path, 0)) {
            return TYPE_PHOTOS;
        }
        if (pathContains(path, 100)) {
            return TYPE_PHOTOS;
        }
        if (pathContains(path, 2)) {
            return TYPE_VIDEOS;
        }
        if (pathContains(path, 101)) {
            return TYPE_VIDEOS;
        }
        return TYPE_OTHER;
    }


    private boolean pathContains(String path, int type) {
        // A null path or a directory key with no directory counts as no match.
        if (path == null || FileLoader.checkDirectory(type) == null) {
            return false;
        }
        return path.contains(FileLoader.checkDirectory(type).getAbsolutePath());
    }

    private void sort(ArrayList<CacheControlActivity.DialogFileEntities> dialogFileEntities) {
        // Sorts by size, largest first; it compares rather than subtracts, so large long sizes
        // cannot overflow into a wrong sign.
        Collections.sort(dialogFileEntities, (o1, o2) -> {
            if (o2.totalSize > o1.totalSize) {
                return 1;
            } else if (o2.totalSize < o1.totalSize) {
                return -1;
            } else {
                return 0;
            }
        });
    }

    public FileLoader getFileLoader() {
        // Resolved anew on each call, so it follows the account selected at that moment.
        return FileLoader.getInstance(AccountInstance.getInstance(UserConfig.selectedAccount).getCurrentAccount());
    }

    /**
     * Depth-first walk that skips .nomedia files and returns quietly on a null folder or an
     * unreadable listing. The passed type is overridden to TYPE_MUSIC for .mp3 or .m4a names and
     * to TYPE_STORIES for message type 23 with a non-zero size. For example, song.mp3 in a
     * documents folder with no database record becomes music, gets no dialog group, and is still
     * added to the model under music.
     */
    public void fillDialogsEntitiesRecursive(File fromFolder, int type, LongSparseArray<CacheControlActivity.DialogFileEntities> dialogsEntities, CacheModel model) {
        if (fromFolder == null) {
            return;
        }
        File[] enFiles = fromFolder.listFiles();
        if (enFiles == null) {
            return;
        }
        for (File file : enFiles) {
            if (file.isDirectory()) {
                fillDialogsEntitiesRecursive(file, type, dialogsEntities, model);
            } else {
                if (file.getName().equals(".nomedia")) {
                    continue;
                }
                // One database lookup per file; with no record, the dialog and message fields keep
                // whatever the FileInfo constructor set.
                FilePathDatabase.FileMeta fileMeta = getFileLoader().getFileDatabase().getFileDialogId(file, null);
                int type2 = type;
                if (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".m4a")) {
                    type2 = TYPE_MUSIC;
                }
                CacheModel.FileInfo fileInfo = new CacheModel.FileInfo(file);
                fileInfo.size = file.length();
                if (fileMeta != null) {
                    fileInfo.dialogId = fileMeta.dialogId;
                    fileInfo.messageId = fileMeta.messageId;
                    fileInfo.messageType = fileMeta.messageType;
                    if (fileMeta.messageType == 23 && fileInfo.size > 0) {
                        type2 = TYPE_STORIES;
                    }
                }
                fileInfo.type = type2;
                // Only files with a non-zero dialog id are grouped, and each dialog's entry is
                // created on first use.
                if (fileInfo.dialogId != 0) {
                    CacheControlActivity.DialogFileEntities dialogEntities = dialogsEntities.get(fileInfo.dialogId, null);
                    if (dialogEntities == null) {
                        dialogEntities = new CacheControlActivity.DialogFileEntities(fileInfo.dialogId);
                        dialogsEntities.put(fileInfo.dialogId, dialogEntities);
                    }
                    dialogEntities.addFile(fileInfo, type2);
                }
                // TYPE_OTHER files stay out of the model's category lists but still count toward
                // their dialog's totals.
                if (model != null && type2 != TYPE_OTHER) {
                    model.add(type2, fileInfo);
                }
            }
        }
    }

    public CacheModel getCacheModel() {
        return cacheModel;
    }

    public void loadDialogEntities(Callback callback) {
        // The database is made ready before the scan because every file lookup depends on it.
        // Directory keys 4 and 6 are both scanned as TYPE_OTHER, so their files become stories
        // only through the message type check.
        getFileLoader().getFileDatabase().getQueue().postRunnable((() -> {
            getFileLoader().getFileDatabase().ensureDatabaseCreated();
            CacheModel dialogFileEntitiesCacheModel = new CacheModel(false);
            final LongSparseArray<CacheControlActivity.DialogFileEntities> dialogsEntities = new LongSparseArray<>();
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(4), TYPE_OTHER, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(0), TYPE_PHOTOS, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(100), TYPE_PHOTOS, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(2), TYPE_VIDEOS, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(101), TYPE_VIDEOS, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(1), TYPE_VOICE, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(6), TYPE_OTHER, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(3), TYPE_DOCUMENTS, dialogsEntities, dialogFileEntitiesCacheModel);
            fillDialogsEntitiesRecursive(FileLoader.checkDirectory(5), TYPE_DOCUMENTS, dialogsEntities, dialogFileEntitiesCacheModel);
            ArrayList<CacheControlActivity.DialogFileEntities> entities = new ArrayList<>();
            ArrayList<Long> usersToLoad = new ArrayList<>();
            ArrayList<Long> chatsToLoad = new ArrayList<>();
            // Gathers every dialog and queues those not held in memory for loading; positive ids
            // are treated as users and all others as chats.
            for (int a = 0; a < dialogsEntities.size(); a++) {
                CacheControlActivity.DialogFileEntities dialogFileEntities = dialogsEntities.valueAt(a);
                entities.add(dialogFileEntities);
                if (MessageMediaUtilsKt.getCurrentMessagesController().getUserOrChat(entities.get(a).dialogId) == null) {
                    if (dialogFileEntities.dialogId > 0) {
                        usersToLoad.add(dialogFileEntities.dialogId);
                    } else {
                        chatsToLoad.add(dialogFileEntities.dialogId);
                    }
                }
            }
            dialogFileEntitiesCacheModel.sortBySize();
            // Users and chats are read on the storage queue; a failure is logged and leaves that
            // list partly or fully empty, which later makes those dialogs count as unknown.
            MessageMediaUtilsKt.getMessagesStorage2().getStorageQueue().postRunnable(() -> {
                ArrayList<TLRPC.User> users = new ArrayList<>();
                ArrayList<TLRPC.Chat> chats = new ArrayList<>();
                if (!usersToLoad.isEmpty()) {
                    try {
                        MessageMediaUtilsKt.getMessagesStorage2().getUsersInternal(usersToLoad, users);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
                if (!chatsToLoad.isEmpty()) {
                    try {
                        MessageMediaUtilsKt.getMessagesStorage2().getChatsInternal(TextUtils.join(",", chatsToLoad), chats);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
                // Entries with zero or negative size are dropped; j is stepped back so the element
                // that shifts into the freed slot is still checked.
                for (int j = 0; j < entities.size(); j++) {
                    CacheControlActivity.DialogFileEntities entity = entities.get(j);
                    if (entity.totalSize <= 0) {
                        entities.remove(j);
                        j--;
                    }
                }
                sort(entities);
                // After the loaded users and chats are stored, any entity still unresolved takes
                // UNKNOWN_CHATS_DIALOG_ID. The first one becomes the shared entry and later ones
                // are merged into it and removed. For example, unknown entities of 30 and 10
                // become a single entry of 40, and the list is re-sorted because that entry grew.
                AndroidUtilities.runOnUIThread(() -> {
                    MessageMediaUtilsKt.getCurrentMessagesController().putUsers(users, true);
                    MessageMediaUtilsKt.getCurrentMessagesController().putChats(chats, true);
                    CacheControlActivity.DialogFileEntities other = null;
                    for (int j1 = 0; j1 < entities.size(); j1++) {
                        CacheControlActivity.DialogFileEntities entity = entities.get(j1);
                        boolean needResort2 = false;
                        if (MessageMediaUtilsKt.getCurrentMessagesController().getUserOrChat(entity.dialogId) == null) {
                            entity.dialogId = UNKNOWN_CHATS_DIALOG_ID;
                            if (other != null) {
                                other.merge(entity);
                                entities.remove(j1);
                                j1--;
                                needResort2 = true;
                            } else {
                                other = entity;
                            }
                            if (needResort2) {
                                sort(entities);
                            }
                        }
                    }
                    dialogFileEntitiesCacheModel.setEntities(entities);
                    // Runs on the UI thread, so the model and rows are replaced on the same thread
                    // that reads them.
                    setCacheModel(dialogFileEntitiesCacheModel, callback);
                });
            });
        }));
    }

    /**
     * Replaces the model and rebuilds one view-type-1 row per entity; a null model leaves the rows
     * empty. The callback always gets true.
     */
    public void setCacheModel(CacheModel cacheModel, Callback callback) {
        this.cacheModel = cacheModel;
        itemInners.clear();
        if (cacheModel != null) {
            for (int i = 0; i < cacheModel.entities.size(); i++) {
                ItemInner itemInner = new ItemInner(1, cacheModel.entities.get(i));
                itemInners.add(itemInner);
            }
        }
        callback.success(true);
    }

    public void setItemInners(ArrayList<ItemInner> itemInners) {
        this.itemInners = itemInners;
    }

    public ArrayList<ItemInner> getItemInners() {
        return itemInners;
    }

    /**
     * Returns the first row whose entities carry the given dialog id, or null when the list is
     * empty or nothing matches.
     */
    public CacheManager.ItemInner getItemInnerByDialogId(long dialogId) {
        if (itemInners != null && itemInners.size() > 0) {
            for (int i = 0; i < itemInners.size(); i++) {
                CacheManager.ItemInner itemInner = itemInners.get(i);
                if (itemInner != null && itemInner.entities != null) {
                    if (dialogId == itemInner.entities.dialogId) {
                        return itemInner;
                    }
                }
            }
        }
        return null;
    }
}
