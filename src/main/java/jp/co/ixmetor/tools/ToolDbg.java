/*
 * Writes info-level log lines through android.util.Log under a shared static tag, or under a given
 * non-null tag.
 */
package jp.co.ixmetor.tools;

import android.util.Log;

// デバッグログ出力クラス
public class ToolDbg {
    
    public static String mLogTag = "fmdbglog";
    
    public static void logout(String log)
    {
        Log.i(mLogTag,log);
    }
    
    public static void logout(String log,String tag)
    {
        if(tag==null) {
            logout(log);
        } else {
            Log.i(tag,log);
        }
    }
}
