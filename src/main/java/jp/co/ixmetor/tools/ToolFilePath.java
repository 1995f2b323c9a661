/*
 * Static helpers for files on disk: existence tests, folder creation, single and recursive
 * deletion, copying, and splitting '/'-separated path strings into folder, name and base name.
 * Every method takes a possibly null path and answers false or null for it rather than throwing.
 * splitPath_fname builds on splitPath_lastdir.
 */
package jp.co.ixmetor.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

// ファイルパス操作クラス
public class ToolFilePath {

    public static boolean isExist(String path)
    {
        return path != null && new File(path).exists();
    }

    public static boolean isDir(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    public static boolean makeDir(String path)
    {
        boolean r = false;
        if(path != null) {
            File dir = new File(path);
            // An existing folder returns true at once, because mkdirs would report false for it.
            r = dir.isDirectory() || dir.mkdirs();
        }
        return r;
    }

    public static boolean deleteOneFile(String path)
    {
        boolean r = false;
        if(isExist(path)) {
            r = new File(path).delete();
        }
        return r;
    }

    /**
     * A folder is deleted with everything under it.
     */
    public static boolean deleteDirOrFile(String path)
    {
        boolean r = false;
        if(isExist(path)) {
            // A plain file lists as null, so the loop below runs only for folders.
            File[] list = new File(path).listFiles();
            if(list != null) {
                for(File file : list) {
                    // The children's results are not checked; if any child is still there, the
                    // final delete of the folder fails and returns false.
                    deleteDirOrFile(file.getPath());
                }
            }
            // By this point the folder's contents have been removed, so this delete can empty the
            // folder itself.
            r = new File(path).delete();
        }
        return r;
    }

    public static boolean copyFile(String src, String dst)
    {
        boolean r = false;
        if(isExist(src) && dst != null) {
            try {
                InputStream in = new FileInputStream(src);
                // The result is whatever the stream copy reports; an exception there is logged
                // below and leaves r false.
                r = Tools.inputStreamToFile(dst, in);
                in.close();
            } catch(Exception e) {
                ToolDbg.logout("copyFile " + e);
            }
        }
        return r;
    }

    public static String getSdcardPath()
    {
        return Tools.getSdcardPath();
    }

    /**
     * add is appended unless s already ends with it.
     */
    public static String addStrIfNot(String s, String add)
    {
        String r = s;
        if(s != null && add != null && !s.endsWith(add)) {
            r = s + add;
        }
        return r;
    }

    // "/a/b/c.jpg" -> "c"
    public static String splitPath_fname(String path)
    {
        String r = splitPath_lastdir(path);
        // A dot must come after the first character, so ".thumb" stays whole; "a.b.jpg" loses only
        // its last part and gives "a.b".
        if(r != null && r.lastIndexOf('.') > 0) {
            r = r.substring(0, r.lastIndexOf('.'));
        }
        return r;
    }

    // "/a/b/c.jpg" -> "/a/b"
    public static String splitPath_path(String path)
    {
        String r = null;
        if(path != null) {
            // A path with no slash gives "" rather than null, so "c.jpg" gives ""; "/c.jpg" also
            // gives "".
            r = path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/')) : "";
        }
        return r;
    }

    // "/a/b/c.jpg" -> "c.jpg", "/a/b/" -> "b"
    public static String splitPath_lastdir(String path)
    {
        String r = null;
        if(path != null) {
            // Only one trailing slash is dropped, so "/a/b//" gives "" from the last step.
            r = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            r = r.substring(r.lastIndexOf('/') + 1);
        }
        return r;
    }
}
