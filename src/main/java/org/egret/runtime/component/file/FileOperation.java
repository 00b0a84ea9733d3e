/*
 * Deletes files and folders recursively; a folder's contents go first, since a folder must be
 * empty before it can be deleted.
 */
package org.egret.runtime.component.file;

import java.io.File;

public class FileOperation {

    /**
     * Deletes a file, or a folder with all that it holds.
     */
    public static void deleteFile(File file) {
        // null for a plain file or an unreadable folder, which skips the loop; delete failures are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
