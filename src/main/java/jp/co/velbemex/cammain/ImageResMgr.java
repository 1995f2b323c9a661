/*
 * Holds the AppData reference passed to its constructor, and nothing else.
 */
package jp.co.velbemex.cammain;

public class ImageResMgr {
	public AppData mAppData = null;

	public ImageResMgr(AppData appdata) {
		mAppData = appdata;
	}
}
