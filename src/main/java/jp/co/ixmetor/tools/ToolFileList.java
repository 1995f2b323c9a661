/*
 * Lists a folder's direct entries, sorted, with dot-named entries left out unless they are asked
 * for.
 */
package jp.co.ixmetor.tools;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

// フォルダ内のファイル一覧
public class ToolFileList {

    /**
     * The direct children of dir in name order, hidden ones (".thumb", ".widget") only when
     * withHidden is set; null when dir is no folder.
     */
    public static File[] GetFileList(String dir, final boolean withHidden)
    {
        File[] r = null;
        if(dir != null) {
            // listFiles gives null when the path is not a folder or cannot be read, so null passes
            // straight through to the caller.
            r = new File(dir).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // When withHidden is set, the check stops there and every entry is kept.
                    return withHidden || !file.getName().startsWith(".");
                }
            });
            if(r != null) {
                // File ordering compares the full path strings.
                Arrays.sort(r);
            }
        }
        return r;
    }
}
