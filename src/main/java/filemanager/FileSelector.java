/*
 * Declares a callback that receives chosen files, reports path and selection state, and handles
 * file actions.
 */
package filemanager;

import com.lanmerex.mydisk.FileInfo;

public interface FileSelector{
    void onFileSelected(FileInfo value);

    String getPath();

    boolean isSelected();

    Boolean isChecked();

    boolean canSelect(FileInfo info);

    void onFileAction(String path, String action, Boolean canSelect, Boolean reLoad);
}
