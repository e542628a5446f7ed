/*
 * Callback that a file list uses to check readiness and opening rights, report a chosen file and
 * update a file.
 */
package app.disk.folders;

import com.lanmerex.mydisk.FileInfo;

public interface FileInfoCallback {
    boolean isReady();
    Boolean getEnabled();
    boolean canOpen(FileInfo info);
    void onFileSelected(FileInfo info);

    String getPath();

    void updateFile(String name,String path,Boolean isFolder,Boolean flag);
}
