/*
 * Declares how a file list is driven: registering a FileSelector callback, changing its FileInfo
 * entries and choosing a folder.
 */
package filemanager;

import com.lanmerex.mydisk.FileInfo;

import java.util.List;

public interface FileListController{
    void setCallback(FileSelector callback);

    void addFile(FileInfo info);

    void removeFile(FileInfo info);

    void setFiles(List<FileInfo> list);

    void clearFiles();

    void setFolder(String path,Boolean getSharedFiles);
}
