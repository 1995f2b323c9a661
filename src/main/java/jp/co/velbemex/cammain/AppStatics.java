/*
 * Gathers the app's fixed values: identifier codes for modes, parts, settings screens, item kinds
 * and license types, plus colors, sizes, class and package names, file names and account settings
 * for external services. Within each group of int codes every value is distinct, but declaration
 * order sometimes differs from numeric order. Members set from literals or other constants are
 * compile-time constants that Java copies into every class that uses them, so changing one means
 * rebuilding those classes.
 */
package jp.co.velbemex.cammain;

import android.graphics.Color;

/**
 ***********************************************************************************************************************
 *		アプリ固定定数管理クラス
 ***********************************************************************************************************************
 **/
public class AppStatics {
	public static final String  DOMAIN_NAME			= "jp.co.velbemex";										// ドメイン名
	public static final String  APPKEYSTR_L			= "presetcam";											// バイナリ版アプリ区別用文字列(小文字)
	public static final String  APPKEYSTR			= "PresetCam";											// バイナリ版アプリ区別用文字列
	public static final int     APPMODE_UNKNOWN     = 0;													// アプリ動作モード: 未定義
	public static final int     APPMODE_MAIN        = 10;													// アプリ動作モード: カメラ起動中
	public static final int     APPMODE_EDITIMAGE   = 20;													// アプリ動作モード: 画像編集
	public static final int     APPPARTS_UNKNOWN    = 0;													// アプリパーツ種別: 未定義
	public static final int     APPPARTS_APP        = 10;													// アプリパーツ種別: アプリ
	public static final int     APPPARTS_FRAME      = 20;													// アプリパーツ種別: フレーム機能
	public static final int     APPPARTS_FILTER     = 30;													// アプリパーツ種別: フィルタ機能
	public static final int     APPPARTS_FUNCTION   = 50;													// アプリパーツ種別: 撮影機能
	/**
	 * Evaluates to 53, three above APPPARTS_FUNCTION, so it moves if that base changes.
	 */
	public static final int     APPPARTS_FUNCTION_PRESET = (APPPARTS_FUNCTION + 3);						// アプリパーツ種別: 撮影機能(プリセット機能)
	/**
	 * MARKETURL is built from this name, so changing it also changes the market search.
	 */
	public static final String  APPCLASS_NAME		= ("jp.co.velbemex.android.presetcamera");				// パッケージ判断用アプリ専用クラス名称
	public static final String  APPNAME				= "Preset camera";										// アプリ名称
	public static final int     EXECUTEDTYPE_UNKNOWN = 0;													// アプリからの呼び出し区分
	public static final int     EXECUTEDTYPE_NORMAL = 1;													// アプリからの呼び出し区分
	public static final int     EXECUTEDTYPE_WIDGET = 2;													// アプリからの呼び出し区分
	public static final int     EXECUTEDTYPE_INTENT = 3;													// アプリからの呼び出し区分
	/**
	 * As a compile-time constant, code that tests it can have the unused branch dropped by the
	 * compiler, so toggling it takes effect only after those classes are rebuilt.
	 */
	public static final boolean ENABLE_EVERNOTE    = true;													// Evernote連携有効
	public static final String  MARKETURL	        = "market://search?q=" + APPCLASS_NAME;					// market遷移URL
	public static final String  ADMOB_PUBLISHERCODE	= "YOUR_ADMOB_PUBLISHER_ID";							// AdMob用パブリッシャーコード
	/**
	 * Holds the same text as the initial AppSettings.mDataPath_Root but is not linked to it;
	 * reassigning that field at run time leaves this unchanged.
	 */
	public static final String  FOLDER_NAME_ROOT	= "VELBEMEX";												// ルートフォルダ名
	/**
	 * Colors here are ARGB ints with alpha in the top byte, where 0xff means opaque.
	 */
	public static final int	    SETTINGVIEW_BACKCOLOR	   = 0xffffffff;									// 設定画面背景色
	public static final int		SETTINGVIEW_TEXTCOLOR	   = 0xff1e1e1e;									// 設定画面文字色
	public static final int		SETTINGVIEW_TITLE_BACKCOLOR = 0xff012d7d;								// 設定画面 title 背景色
	public static final int		SETTINGVIEW_TITLE_TEXTCOLOR = 0xffffffff;								// 設定画面 title 文字色
	/**
	 * Color.rgb gives an opaque color. Because it is a method call, this value is computed when
	 * the class initializes and is not copied into other classes.
	 */
	public static final int		PREVIEW_BACKCOLOR          = Color.rgb(57,57,57);	                  		// プレビュー画面の背景色
	public static final float   SETTINGSCREEN_SIZERATE	   = 0.65f;
	/**
	 * Widget class names are plain strings, so renaming or moving those classes does not update
	 * them, unlike the checked class literal in MAINACTIVITYCLASS.
	 */
	public static final String  WIDGETCLASSNAME11	= "jp.co.velbemex.cammain.ThisAppWidgetProviderSize11";	// Widget用クラス名
	public static final String  WIDGETCLASSNAME12	= "jp.co.velbemex.cammain.ThisAppWidgetProviderSize12";	// Widget用クラス名
	public static final String  WIDGETCLASSNAME21	= "jp.co.velbemex.cammain.ThisAppWidgetProviderSize21";	// Widget用クラス名
	public static final String  WIDGETCLASSNAME22	= "jp.co.velbemex.cammain.ThisAppWidgetProviderSize22";	// Widget用クラス名
	public static final Class<?> MAINACTIVITYCLASS   = CamActivity.class;									// メインアクティビティのクラスを指定
	/**
	 * Together with the height, 1280 by 720, a 16:9 ratio.
	 */
	public static final int     FRAMEBASESIZE_WIDTH = 1280;
	public static final int     FRAMEBASESIZE_HEIGHT = 720;
	/**
	 * Like PREVIEW_BACKCOLOR, this is computed by a method call: opaque, with red and green 77 and
	 * blue 255.
	 */
	public static final int	FRAMESELECTVIEW_SELCOLOR      = android.graphics.Color.argb(255, 77, 77, 255);	// 選択時フレーム色(フレームエリア)
	/**
	 * -1 as an ARGB int is 0xffffffff, which is opaque white.
	 */
	public static final int	FRAMESELECTVIEW_TEXTCOLOR     = -1;												// フレーム選択画面の文字色
	public static final int ID_ACTIVITY_PICEDIT = 123;
	public static final int ID_PACKAGECHECK = 321;
	// 設定画面種別
	public static final int SETTINGTYPE_UNKNOWN           = 0;												// 設定画面種別: 未定義
	/**
	 * Codes are spaced in tens with gaps, and some are declared out of numeric order (edit frame
	 * 70 before new frame 50), so group membership comes from the names, not from ranges.
	 */
	public static final int SETTINGTYPE_TOP               = 10;												// 設定画面種別: 最上位
	public static final int SETTINGTYPE_SELECT_PRISET     = 20;												// 設定画面種別: プリセット選択
	public static final int SETTINGTYPE_EDIT_PRISET       = 30;												// 設定画面種別: プリセット編集
	public static final int SETTINGTYPE_ENUM_FRAME        = 40;												// 設定画面種別: フレーム選択
	public static final int SETTINGTYPE_EDIT_FRAME        = 70;												// 設定画面種別: フレーム編集
	public static final int SETTINGTYPE_ENUM_NEW_FRAME    = 50;												// 設定画面種別: フレーム新規追加
	public static final int SETTINGTYPE_ENUM_FILTER       = 100;											// 設定画面種別: フィルタ選択
	public static final int SETTINGTYPE_EDIT_FILTER       = 120;											// 設定画面種別: フィルタ編集
	public static final int SETTINGTYPE_ENUM_NEW_FILTER   = 110;											// 設定画面種別: フィルタ新規追加
	public static final int SETTINGTYPE_IMAGEEDIT_FOLDERLIST = 300;											// 設定画面種別: 画像編集  フォルダ一覧
	public static final int SETTINGTYPE_IMAGEEDIT_FILELIST   = 310;											// 設定画面種別: 画像編集  ファイル一覧
	public static final int SETTINGTYPE_IMAGEEDIT_PRISET     = 320;											// 設定画面種別: 画像編集  プリセット
	// 項目種別
	public static final int ITEMTYPE_UNKNOWN               = 0;
	//----- 一覧表示に関する連番 -----
	public static final int ITEMTYPE_TITLE                 = 1;
	/**
	 * Item codes from every section share one number space and are all distinct; e.g. account
	 * items 11 to 13 sit between list codes 10 and 20.
	 */
	public static final int ITEMTYPE_PRISET                = 10;
	public static final int ITEMTYPE_ONE_PRISET            = 20;
	public static final int ITEMTYPE_NEW_PRISET            = 21;
	public static final int ITEMTYPE_FRAME_CURRENT         = 50;
	public static final int ITEMTYPE_FRAME_NEW             = 51;
	public static final int ITEMTYPE_FRAME_TEMPLATE        = 90;
	public static final int ITEMTYPE_FILTER_CURRENT        = 55;
	public static final int ITEMTYPE_FILTER_NEW            = 56;
	//----- アカウント -----
	public static final int ITEMTYPE_ACCOUNT_EVERNOTE      = 11;
	public static final int ITEMTYPE_ACCOUNT_DROPBOX      = 12;
	public static final int ITEMTYPE_MARKET                = 13;
	//----- プリセットに関するパラメータアイテム -----
	public static final int ITEMTYPE_PRISET_PARAM_NAME            = 30;
	public static final int ITEMTYPE_PRISET_PARAM_PICTURESIZE     = 31;
	public static final int ITEMTYPE_PRISET_PARAM_NAMEINGRULE     = 32;
	public static final int ITEMTYPE_PRISET_PARAM_FRAME           = 33;
	public static final int ITEMTYPE_PRISET_PARAM_FILTER          = 35;
	public static final int ITEMTYPE_PRISET_PARAM_EVERNOTE        = 37;
	public static final int ITEMTYPE_PRISET_PARAM_DROPBOX        = 38;
	public static final int ITEMTYPE_PRISET_PARAM_THUMB        = 39;
	//----- フレームに関するパラメータアイテム -----
	public static final int ITEMTYPE_FRAME_PARAM_TEXT             = 73;
	public static final int ITEMTYPE_FRAME_PARAM_TEXTCOLOR        = 74;
	public static final int ITEMTYPE_FRAME_PARAM_SHADOWTEXTCOLOR  = 75;
	public static final int ITEMTYPE_FRAME_PARAM_TEXTSIZE         = 77;
	//----- 画像編集系パラメータ -----
	public static final int ITEMTYPE_FOLDER                = 302;
	public static final int ITEMTYPE_UPFOLDER              = 303;
	public static final int ITEMTYPE_FILE                  = 304;
	public static final int ITEMTYPE_ONE_PRISET_EDIT       = 330;
	//----- アプリ課金種別 -----
	public static final int LICENSE_TYPE_UNKNOWN		   = 0;
	/**
	 * Declared out of order; the numeric values are 0, 10, 100, 200, 300 and 500, all distinct.
	 */
	public static final int LICENSE_TYPE_FILTER_PACK	   = 500;
	public static final int LICENSE_TYPE_FREE			   = 10;
	public static final int LICENSE_TYPE_FRAME_PACK_COOL   = 300;
	public static final int LICENSE_TYPE_FRAME_PACK_CUTE   = 200;
	public static final int LICENSE_TYPE_LICENSE_KEY	   = 100;
	/**
	 * Each package name starts with APPCLASS_NAME plus a suffix but is written out in full, so
	 * changing APPCLASS_NAME does not change these.
	 */
	public static final String PACKAGENAME_FRAME_PACK_COOL = "jp.co.velbemex.android.presetcamera.framepackcool";
	public static final String PACKAGENAME_FRAME_PACK_CUTE = "jp.co.velbemex.android.presetcamera.framepackcute";
	public static final String PACKAGENAME_FILTER_PACK = "jp.co.velbemex.android.presetcamera.filterpack";
	public static final String PACKAGENAME_LICENSE_KEY = "jp.co.velbemex.android.presetcamera.licensekey";
	// ----- リスト項目種別 -----
	public static final int	LISTITEMTYPE_UNKNOWN		= 0;
	/**
	 * The list item codes skip 16 and 19, and every value is distinct.
	 */
	public static final int	LISTITEMTYPE_TITLE			= 1;
	public static final int	LISTITEMTYPE_SIMPLETEXT		= 10;
	public static final int	LISTITEMTYPE_IMAGE_TEXT_RADIO		= 11;
	public static final int	LISTITEMTYPE_TEXT_TEXT		= 12;
	public static final int	LISTITEMTYPE_TEXT_CHECK		= 13;
	public static final int	LISTITEMTYPE_TEXT_IMAGE		= 14;
	public static final int	LISTITEMTYPE_IMAGE_TEXT		= 15;
	public static final int LISTITEMTYPE_FRAMESELECTOR = 17;
	public static final int LISTITEMTYPE_TEXT_COLOR = 18;
	public static final int LISTITEMTYPE_IMAGE_TEXT_CHECK = 20;
	public static final int LISTITEMTYPE_VOID		   	= 50;
	// Evernote連携用情報
	public static final String EVERNOTE_HOST = "www.evernote.com";
	/**
	 * Joined at compile time into one string. The app name is written out literally rather than
	 * taken from APPNAME, as it is in EVERNOTE_TAG and DROPBOX_SAVEDIRNAME, so renaming the app
	 * means editing each one.
	 */
	public static final String EVERNOTE_USER_AGENT_APP = "SampleVendor"+"/"+"Preset camera"+" (Android)";
	public static final String EVERNOTE_CONSUMER_KEY = "YOUR_EVERNOTE_CONSUMER_KEY";
	public static final String EVERNOTE_CONSUMER_SECRET = "YOUR_EVERNOTE_CONSUMER_SECRET";
	//タグ名
	public static final String EVERNOTE_TAG = "Preset camera";


	// ファイル名
	public static final String  FILENAME_PROFILE = "profile.dat";
	/**
	 * Plain file names with no folder part.
	 */
	public static final String  FILENAME_PROFILE_TMP = "profiletmp.dat";
	public static final String  FILENAME_WIGPROFILE = "wig.dat";
	//Dropbox認証情報
	public static final String DROPBOX_CONSUMER_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String DROPBOX_CONSUMER_SECRET = "YOUR_DROPBOX_APP_SECRET";
	public static final String DROPBOX_SAVEDIRNAME = "Preset camera";

}
