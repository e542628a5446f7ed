/*
 * Contract for a file list: it takes a FileInfoCallback, receives loaded, added or removed files,
 * refreshes, and follows folder changes.
 */
package app.disk.folders;

import com.lanmerex.mydisk.FileInfo;

import java.util.List;

public interface FileListListener {
    void setListener(FileInfoCallback listener);
    void onFilesLoaded(List<FileInfo> list);
    void onFileAdded(FileInfo info);
    void onFileRemoved(FileInfo info);

    void refresh();

    void onFolderChanged(String currentPath, Boolean isShared);
}
