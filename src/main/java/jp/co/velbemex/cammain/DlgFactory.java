/*
 * Builds and shows the app's modal AlertDialogs over the camera activity held in AppData:
 * messages, text and account input, single-choice and submenu lists, frame and effect template
 * grids with or without tabs, an RGB color picker, effect parameter sliders, a three-button choice
 * and a version screen. Most show methods first refuse while mShowingDlg is set, reset the shared
 * mDlgParams, mDlgType and mOnCloseListener, and attach button and cancel handlers. They then
 * record whether the camera preview is running and call setCamPreviewStart(false), and only after
 * that create and show the dialog. The handlers run later and read those shared fields at click
 * time. They call releasePreviewState to restart a preview that was running, write results into
 * mDlgParams and report them through OnCloseListener.onClose. showMsgDlg stands apart: it keeps
 * its own listener in mOnCloseListener2 and touches neither the busy flag nor the preview.
 */
package jp.co.velbemex.cammain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.presetcamera.R;
import jp.co.ixmetor.tools.DrawBtn;
import jp.co.ixmetor.tools.ToolDbg;

/**
 * One instance acts as the app's dialog host. The shared fields below describe a single open
 * dialog, so a guarded show call made while mShowingDlg is true returns false instead of replacing
 * that dialog's state.
 */
public class DlgFactory{

  /**
   * Kinds passed as in_type to showDlg and echoed back as the first onClose argument. showDlg's
   * switch builds eight of them; DLGTYPE_COLORSELECT and DLGTYPE_SHOWMSG_THREEBUTTON are set by
   * their own methods, and an in_type matching no case leaves isValid false so showDlg returns
   * false.
   */
  public static final int DLGTYPE_UNKNOWN       = 0;
  public static final int DLGTYPE_INPUTTEXT     = 10;
  public static final int DLGTYPE_SELECTSINGLE  = 20;
  public static final int DLGTYPE_SHOWMSG_OK    = 3;
  public static final int DLGTYPE_SHOWMSG_OKCANCEL   = 5;
  public static final int DLGTYPE_INPUTTEXT_LIST = 30;
  public static final int DLGTYPE_ACCOUNT = 40;
  public static final int DLGTYPE_COLORSELECT = 50;
  public static final int DLGTYPE_FRAMESELECT = 70;
  public static final int DLGTYPE_SUBMENU = 80;
  public static final int DLGTYPE_SHOWMSG_THREEBUTTON = 100;

  /**
   * Outcome codes written to DlgParams.mResultMultiState by showDlg_threestate: RESULT_YES from
   * the positive button, RESULT_NO from the neutral one, RESULT_CANCEL from the negative one.
   * DlgParams.init stores 0, which equals RESULT_UNKNOWN, so 0 means no button has written an
   * outcome yet.
   */
  public static final int RESULT_UNKNOWN = 0;//プログラムなどで指定不可
  public static final int RESULT_YES     = 10;
  public static final int RESULT_NO      = 20;
  public static final int RESULT_CANCEL  = 30;

  /**
   * Text colors for the tab buttons of showDlg_tabList. The selected tab uses the nearly opaque
   * dark BTNCOLOR_NORMAL for all three of its text states, every other tab uses the translucent
   * grey BTNCOLOR_DISABLE, and the tab click handler swaps them.
   */
  private static final int BTNCOLOR_NORMAL    = Color.argb(237, 7, 7, 7);
  private static final int BTNCOLOR_DISABLE   = Color.argb(200, 100, 100, 100);

  /**
   * Supplies the activity, the camera object, strings, frame data and display metrics; each
   * showDlg method and showMsgDlg returns false when it or its mCamActivity is null.
   */
  public AppData mAppData = null; // メインアプリ情報

  /**
   * Becomes true only after create() and show() both succeed. Button handlers, cancel handlers,
   * template taps and closeDlg set it back to false, and while it is true the guarded show methods
   * do nothing.
   */
  private boolean mShowingDlg = false; // 表示中か
  /**
   * Holds the dialog built by the last successful show. Close handlers drop the reference once the
   * dialog goes away, and closeDlg dismisses through it.
   */
  private AlertDialog mAlertDialog = null; // 表示中のダイアログ
  /**
   * Input boxes of the open dialog, indexed like the boxes on screen. Its length of 2 matches the
   * largest numTextInput (2, for DLGTYPE_ACCOUNT), and the OK handler reads the typed text back
   * from here.
   */
  private EditText[] mEditTextList = new EditText[2]; // 表示中のダイアログに含まれる入力ボックス
  private ListView mListView = null; // 表示中のダイアログに含まれるセレクトリスト
  /**
   * Count of boxes built by the last showDlg call; the OK handler rebuilds mStrList for
   * DLGTYPE_ACCOUNT only when this is 2.
   */
  private int mNumTextInput = 1; // 表示中のダイアログに含まれる入力ボックスの数
  /**
   * The handlers read this field when clicked rather than capturing it, so it must hold the open
   * dialog's kind from show until close. showDlg assigns it only after the handlers are attached.
   */
  private int mDlgType = DLGTYPE_UNKNOWN; // 現在表示中のダイアログ種別 DLGTYPE_xxx

  /**
   * Whether the camera preview was running when the current dialog opened, as stored by
   * updatePreviewState; releasePreviewState restarts the preview only when it is true.
   */
  private boolean mPreviewAtDlgShow = false; // ダイアログ表示時のプレビュー状態

  // クローズ時に選択結果を返すためのハンドラ
  public DlgParams mDlgParams = new DlgParams();// 現在表示中のダイアログパラメータ
  public DlgParams mDlgParamsInit = new DlgParams();

  /**
   * Listener for every dialog except the one from showMsgDlg. Each other show method assigns it,
   * so a callback reaches whichever listener the most recent call installed.
   */
  public OnCloseListener mOnCloseListener = null;
  /**
   * Separate listener used only by showMsgDlg, so a message dialog can report without replacing
   * mOnCloseListener of a dialog already open.
   */
  public OnCloseListener mOnCloseListener2 = null;

  /**
   * Clears the tab-button bitmap cache so showDlg_tabList decodes each image on first use.
   * mBtnBmpList is declared further down, but Java runs all field initializers before the
   * constructor body, so the array already exists here.
   */
  public DlgFactory(AppData in_AppData) {
    mAppData = in_AppData;

    for(int i=0; i<mBtnBmpList.length; i++)
      mBtnBmpList[i] = null;
  }


  /*
   *  ダイアログクローズ
   */
  public void closeDlg(){
    // Dismisses only when a dialog is recorded as showing; any exception from dismiss is swallowed
    // and the state is reset either way. Unlike the dialog's own buttons, this path calls no close
    // listener and does not call releasePreviewState.
    if(mShowingDlg == true && mAlertDialog != null){
      try{
        mAlertDialog.dismiss();
      }catch(Exception e){}
    }
    mShowingDlg = false;
    mAlertDialog = null;
  }


  /*
   *  情報表示のみのダイアログを起動
   */
  public boolean showDlg(String in_title, String in_msg){
    // Message with an OK button only, no params and no listener, built through the
    // DLGTYPE_SHOWMSG_OK case of the full showDlg.
    return showDlg(DLGTYPE_SHOWMSG_OK, in_title, in_msg, null, null);
  }


  /*
   *  ダイアログ起動
   *  in_type : DLGTYPE_xxx
   *  in_title : ダイアログのタイトル
   *  in_msg : ダイアログに表示するメッセージ
   *  in_dlgParams: ダイアログ起動パラメータ
   *  in_listener : ボタンを押下したとき、もしくはダイアログがキャンセル時のコールバック
   */
  public boolean showDlg(int in_type, String in_title, String in_msg, DlgParams in_dlgParams, OnCloseListener in_listener){
    // Returns true only when the dialog was both created and shown.
    boolean retFlg = false;
    // A dialog already up blocks the call before any shared field is touched, so the open dialog's
    // state stays intact.
    if(mShowingDlg == true){
      return retFlg;
    }

    // 変数初期化
    for(int i = 0; i < mEditTextList.length; i++)
      mEditTextList[i] = null;

    // From here on the shared state belongs to this call, and it stays reset even if a later check
    // returns false.
    mAlertDialog = null;
    mListView    = null;
    mDlgType     = DLGTYPE_UNKNOWN;
    mOnCloseListener = null;
    // Only the listed fields are copied into the shared params. mStrList, mTitleList and
    // mMaxTextLength are read straight from in_dlgParams while the views are built, and reach the
    // listener only if a handler writes them. mDlgType is copied here only when in_dlgParams is
    // given; the list and frame handlers set it again before calling onClose.
    mDlgParams.init();
    if(in_dlgParams!=null){
      mDlgParams.mCurrentIndex = in_dlgParams.mCurrentIndex; // 選択値
      mDlgParams.mText = in_dlgParams.mText; // テキストのデフォルト値
      mDlgParams.mDlgType = in_type;
      mDlgParams.mDlgSubType = in_dlgParams.mDlgSubType; // サブタイプ
      mDlgParams.mUserParam = in_dlgParams.mUserParam; // ユーザー定義のパラメータ
      mDlgParams.mUserStrParam = in_dlgParams.mUserStrParam; // ユーザー定義のパラメータ
    }

    // アプリ情報チェック
    if(mAppData==null){
      // When AppData or its activity is missing the call fails here, after the shared state above
      // has already been reset.
      return retFlg;
    }

    // 親アクティビティチェック
    Activity activity = mAppData.mCamActivity;
    if(activity==null){
      return retFlg;
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    if(in_title!=null)
      builder.setTitle(in_title);

    // Feature switches filled in by the type switch below. Each later block builds its part only
    // when its switch is on, in a fixed order: message, scroll view, frame grid, input boxes,
    // choice list, list view, buttons.
    boolean isValid = false; // ダイアログを起動できるか
    boolean usePositiveBtn = false; // 実行ボタンを使用するか
    boolean useNegativeBtn = false; // キャンセルボタンを使用するか
    boolean useVLayout = false; // 縦のレイアウトを使用するか
    boolean useEditText = false; // 入力ボックスを使用するか
    boolean useSglChoiceList = false; // 単選択リストを使用するか
    boolean useSglChoiceList_radio = false; // ラジオボタン付きか否か
    boolean useListView = false; // リストビューを使用するか
    boolean useFrameSelect = false; // フレーム選択ビューを使用するか
    boolean useScrollView = false; // スクロールビューを使用するか
    int     numTextInput = 1; // 入力ボックス個数
    // INPUTTEXT_LIST, ACCOUNT, SELECTSINGLE and SUBMENU stay invalid when in_dlgParams or its
    // mStrList is null, and FRAMESELECT needs in_dlgParams for its subtype. For example,
    // DLGTYPE_SUBMENU with null params makes showDlg return false.
    switch(in_type){
    case DLGTYPE_SHOWMSG_OK:
      isValid = true;
      usePositiveBtn = true;
      useVLayout = true;
      useEditText = false;
      useSglChoiceList = false;
      useListView = false;
      useNegativeBtn = false;
      break;
    case DLGTYPE_SHOWMSG_OKCANCEL:
      isValid = true;
      usePositiveBtn = true;
      useVLayout = true;
      useEditText = false;
      useSglChoiceList = false;
      useListView = false;
      useNegativeBtn = true;
      break;
    case DLGTYPE_INPUTTEXT:
      isValid = true;
      usePositiveBtn = true;
      useVLayout = true;
      useEditText = true;
      useSglChoiceList = false;
      useListView = false;
      useNegativeBtn = true;
      break;
    case DLGTYPE_INPUTTEXT_LIST:
      if(in_dlgParams!=null)
        if(in_dlgParams.mStrList != null)
          isValid = true;
      usePositiveBtn = true;
      useVLayout = true;
      useEditText = true;
      useSglChoiceList = false;
      useListView = true;
      useNegativeBtn = true;
      break;
    // Two boxes, index 0 plain text and index 1 password. The list must be present: its first two
    // entries prefill the boxes, and on OK it is replaced by the typed values.
    case DLGTYPE_ACCOUNT:
      if(in_dlgParams!=null)
        if(in_dlgParams.mStrList != null)
          isValid = true;

      usePositiveBtn = true;
      useVLayout = true;
      useEditText = true;
      useSglChoiceList = false;
      useListView = false;
      useNegativeBtn = true;
      numTextInput = 2;
      break;
    // The choice list is set on the builder only when no vertical layout exists, so this type
    // keeps useVLayout false. A tap on an item closes the dialog, and there is no OK button.
    case DLGTYPE_SELECTSINGLE:
    {
      if(in_dlgParams!=null)
        if(in_dlgParams.mStrList != null)
          isValid = true;

      usePositiveBtn = false;
      useEditText = false;
      useSglChoiceList = true;
      useSglChoiceList_radio = true;
      useListView = false;
      useNegativeBtn = true;
      useVLayout = false;
      break;
    }
    // Shows a grid of templates inside a scroll view. in_dlgParams is required because its
    // mDlgSubType picks the template set, and a tap in the grid closes the dialog, so no buttons
    // are added.
    case DLGTYPE_FRAMESELECT:
    {
      if(in_dlgParams!=null)
        isValid = true;

      usePositiveBtn = false;
      useEditText = false;
      useSglChoiceList = false;
      useListView = false;
      useNegativeBtn = false;
      useVLayout = true;
      useFrameSelect = true;
      useScrollView = true;
      break;
    }
    // Same as DLGTYPE_SELECTSINGLE but shown as plain items without radio marks.
    case DLGTYPE_SUBMENU:
    {
      if(in_dlgParams!=null)
        if(in_dlgParams.mStrList != null)
          isValid = true;

      usePositiveBtn = false;
      useEditText = false;
      useSglChoiceList = true;
      useSglChoiceList_radio = false;
      useListView = false;
      useNegativeBtn = true;
      useVLayout = false;
      break;
    }
    }

    // An invalid request leaves mOnCloseListener null and mDlgType DLGTYPE_UNKNOWN from the reset
    // above.
    if(isValid==false)
      return retFlg;

    mNumTextInput = numTextInput;
    LinearLayout layoutMain = null;
    ScrollView   scrollView1= null;

    // Message and input boxes stack in this vertical layout. in_msg is used only here, so the
    // types without a vertical layout (SELECTSINGLE, SUBMENU) show no message.
    if(useVLayout == true){
      //--------------------------------------
      // ダイアログ内コンテンツを縦レイアウトに
      //--------------------------------------
      layoutMain = new LinearLayout(activity);
      layoutMain.setOrientation(LinearLayout.VERTICAL);
      layoutMain.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lparamMain =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lparamMain.setMargins(5, 5, 5, 5);
      layoutMain.setLayoutParams(lparamMain);
      builder.setView(layoutMain);

      //--------------------------------------
      // メッセージ
      //--------------------------------------
      if(in_msg!=null){
        TextView textView_msg=new TextView(activity);
        textView_msg.setText(in_msg);
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        lp.setMargins(5, 5, 5, 5);
        textView_msg.setLayoutParams(lp);
        layoutMain.addView(textView_msg);
      }
    }

    // Only DLGTYPE_FRAMESELECT turns this on; because that type also uses the vertical layout, the
    // scroll view sits under the message inside layoutMain.
    if(useScrollView){
      //--------------------------------------
      // スクロールビューあり
      //--------------------------------------
      scrollView1 = new ScrollView(activity);
      LinearLayout.LayoutParams lparamMain =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.FILL_PARENT
      );
      lparamMain.setMargins(0, 0, 0, 0);
      scrollView1.setLayoutParams(lparamMain);

      if(layoutMain==null)
        builder.setView(scrollView1);
      else
        layoutMain.addView(scrollView1);
    }

    // scrollView1 is non-null here because DLGTYPE_FRAMESELECT, the only type with useFrameSelect,
    // also sets useScrollView.
    if(useFrameSelect){
      //--------------------------------------
      // フレーム選択ビューあり
      //--------------------------------------
      LinearLayout layoutSub = new LinearLayout(activity);
      layoutSub.setOrientation(LinearLayout.VERTICAL);
      layoutSub.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lparamMain =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lparamMain.setMargins(0, 0, 0, 0);
      layoutSub.setLayoutParams(lparamMain);
      scrollView1.addView(layoutSub);

      // Subtype AppStatics.APPPARTS_FRAME shows mFrameTemplateData_frame; any other subtype shows
      // mFrameTemplateData_effect.
      FrameTemplateData frameTemplateData=
          (in_dlgParams.mDlgSubType==AppStatics.APPPARTS_FRAME) ?
          mAppData.mFrameTemplateData_frame:
          mAppData.mFrameTemplateData_effect;
      FrameTemplateView frameTemplateView =
          new FrameTemplateView(activity, mAppData, frameTemplateData);
      // The grid is laid out for the client width taken in portrait orientation.
      frameTemplateView.initCtrl(mAppData.getClientWidth_as_portrate());
      // A tap in the grid closes the dialog. It restarts the preview if needed, clears the busy
      // flag, and reports the tapped index as mCurrentIndex with isOK true before dismissing.
      frameTemplateView.mOnClickListener =
          new FrameTemplateView.OnClickListener(){
          public int onClose(int in_currentIndex, int in_subType){
            releasePreviewState();
            mShowingDlg = false;
            if(mOnCloseListener!=null){
              mDlgParams.mDlgType = mDlgType;
              mDlgParams.mCurrentIndex = in_currentIndex;

              mOnCloseListener.onClose(mDlgType, mDlgParams, true);
              
              mAlertDialog.dismiss();
            }
            mAlertDialog = null;
            return 0;
          }
      };
      ToolDbg.logout("mBlockWidth="+frameTemplateView.mBlockWidth);
      ToolDbg.logout("mBlockHeight="+frameTemplateView.mBlockHeight);

      layoutSub.addView(frameTemplateView);
    }

    // Each box may get a title line above it from mTitleList[i]; when mTitleList is given it needs
    // at least numTextInput entries. layoutMain is non-null here for every type that has input
    // boxes.
    if(useEditText){
      //--------------------------------------
      // 入力ボックスあり
      //--------------------------------------
      for(int i = 0; i < numTextInput; i++){
        if(layoutMain!=null){
          if(in_dlgParams!=null){
            if(in_dlgParams.mTitleList!=null){
              if(in_dlgParams.mTitleList[i]!=null){
                TextView textView_ti=new TextView(activity);
                textView_ti.setText(in_dlgParams.mTitleList[i]);
                LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                lp.setMargins(1, 1, 1, 1);
                textView_ti.setLayoutParams(lp);
                layoutMain.addView(textView_ti);
              }
            }
          }
        }
        EditText editText_input = new EditText(activity);
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        editText_input.setLayoutParams(lp);
        lp.setMargins(3, 0, 3, 0);

        // 入力モード=テキスト
        switch(i){
        // 通常入力
        case 0:
          // Box 0 takes plain text and box 1 masks its input as a password; other indexes keep the
          // default input type.
          editText_input.setInputType(InputType.TYPE_CLASS_TEXT);
          break;
        // パスワード用
        case 1:
          editText_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          break;
        default:
          break;
        }

        // テキスト最大文字数
        int numMaxLength = 100;
        // The length cap defaults to 100 characters and is replaced only by a positive
        // mMaxTextLength. For example, 20 gives LengthFilter(20), while 0 or a negative value
        // keeps 100.
        if(in_dlgParams != null)
          if(in_dlgParams.mMaxTextLength > 0)
            numMaxLength = in_dlgParams.mMaxTextLength;

        InputFilter[] filterList = {
            new LengthFilter(numMaxLength) // 最大文字数
        };
        editText_input.setFilters(filterList);
        editText_input.setMaxLines(1);

        // テキストのデフォルト値
        if(numTextInput<=1){
          // A single box is prefilled from mText when it is non-null.
          if(in_dlgParams != null)
            if(in_dlgParams.mText != null)
              editText_input.setText(in_dlgParams.mText);
        }else{
          // With two boxes each one is prefilled from mStrList[i], so for DLGTYPE_ACCOUNT the list
          // needs at least two entries; a null entry leaves that box empty.
          if(in_dlgParams != null)
            if(in_dlgParams.mStrList != null)
              if(in_dlgParams.mStrList[i] != null)
                editText_input.setText(in_dlgParams.mStrList[i]);
        }
        
        if(layoutMain==null)
          builder.setView(editText_input);
        else
          layoutMain.addView(editText_input);

        // Kept so the OK handler can read the entered text after the user finishes.
        mEditTextList[i] = editText_input;
      }
    } // 入力ボックス

    // The list is added only when layoutMain is null. Both types that turn this on leave
    // useVLayout false, so for them it depends only on mStrList being present.
    if(useSglChoiceList){
      //--------------------------------------
      // 単選択リストあり ＜チェックボックスあり＞
      //--------------------------------------
      if(layoutMain==null)
        if(in_dlgParams!=null)
          if(in_dlgParams.mStrList != null){
           if(useSglChoiceList_radio){
             // Radio list with mCurrentIndex pre-checked. A tap closes at once and reports the
             // tapped position as mCurrentIndex with isOK true; for example, items {"A","B","C"}
             // and a tap on "C" give mCurrentIndex 2.
             builder.setSingleChoiceItems(
                 in_dlgParams.mStrList // 一覧待機の表示項目
                 , 
                 in_dlgParams.mCurrentIndex // デフォルト選択肢
                 , 
                 new DialogInterface.OnClickListener() { // リスト項目クリック時イベント
                   public void onClick(DialogInterface dialog, int which) {
                     releasePreviewState();
                     
                     mShowingDlg = false;
                     if(mOnCloseListener != null){
                       mDlgParams.mDlgType = mDlgType;
                       mDlgParams.mCurrentIndex = which;
                       mOnCloseListener.onClose(mDlgType, mDlgParams, true);
                     }
                     mAlertDialog.dismiss();
                     mAlertDialog = null;

                     mAlertDialog = null;
                   }
                 });
           }else{
             // Plain item list for DLGTYPE_SUBMENU; the tapped position is reported the same way
             // as in the radio list.
             builder.setItems(in_dlgParams.mStrList, new DialogInterface.OnClickListener() { // リスト項目クリック時イベント
                 public void onClick(DialogInterface dialog, int which) {
                   releasePreviewState();
                   
                   mShowingDlg = false;
                   if(mOnCloseListener != null){
                     mDlgParams.mDlgType = mDlgType;
                     mDlgParams.mCurrentIndex = which;
                     mOnCloseListener.onClose(mDlgType, mDlgParams, true);
                     mAlertDialog.dismiss();
                   }
                   mAlertDialog = null;

                   mAlertDialog = null;
                 }
               });
           }
          }
    } // 単選択リスト

    // Used by DLGTYPE_INPUTTEXT_LIST to show a radio list under the text box. Each entry becomes
    // an ItemBean whose mValue is its index, so the position comes back from the adapter
    // unchanged.
    if(useListView){
      //--------------------------------------
      // リストビューあり
      //--------------------------------------
      if(in_dlgParams!=null){
        if(in_dlgParams.mStrList != null){
          mListView = new ListView(activity);
          mListView.setScrollingCacheEnabled(false);
          LinearLayout.LayoutParams lp =
              new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.FILL_PARENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT
              );
          mListView.setLayoutParams(lp);
  
          if(layoutMain==null)
            builder.setView(mListView);
          else
            layoutMain.addView(mListView);

          List<ItemBean> list = new ArrayList<ItemBean>();
          int numList = in_dlgParams.mStrList.length;
          for(int i=0; i<numList; i++){
            ItemBean item = new ItemBean();
            item.mType = ItemBean.ITEMTYPE_TEXT_RADIO;
            item.mText = in_dlgParams.mStrList[i];
            item.mValue = i;

            list.add(item);
          }
  
          ListAdapter ada = new ListAdapter(activity, list);
          mListView.setAdapter(ada);

          mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
          // Scrolls to and checks the caller's current index, which should lie within the list.
          mListView.setSelection(in_dlgParams.mCurrentIndex);
          mListView.setItemChecked(in_dlgParams.mCurrentIndex, true);
          mListView.setVerticalFadingEdgeEnabled(false);

          // A tap only updates mDlgParams.mCurrentIndex and leaves the dialog open; the value
          // reaches the listener when OK is pressed, together with the typed text. The update is
          // skipped while no listener is installed.
          mListView.setOnItemClickListener(
              new AdapterView.OnItemClickListener(){
              @Override
              public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                ListView listView = (ListView)parent;
                ItemBean selectedItem = (ItemBean)listView.getItemAtPosition(position);
                if(selectedItem!=null){
                  if(mOnCloseListener!=null){
                    mDlgParams.mCurrentIndex = selectedItem.mValue;
                  }
                }  
              }
              }
          );
        }
      }
    } // リストビュー

    //--------------------------------------
    // ボタン作成
    //--------------------------------------
    if(usePositiveBtn){
      // Positiveボタン
      builder.setPositiveButton(mAppData.getString(R.string.text_btntext_ok),  new DialogInterface.OnClickListener() {
        // Shared OK handler for the showDlg types. AlertDialog closes itself after a button click,
        // so this handler restarts the preview, gathers input by type, notifies the listener with
        // isOK true and clears the references. Text types copy box 0 into mText; DLGTYPE_ACCOUNT
        // replaces mStrList with the two typed strings, e.g. "abc" and "xyz" give {"abc","xyz"};
        // message types pass the params unchanged.
        public void onClick(DialogInterface dialog, int which) {
          ToolDbg.logout("onClick");

          releasePreviewState(); 

          if(mOnCloseListener != null){
            switch(mDlgType){
            // テキスト入力
            case DLGTYPE_INPUTTEXT:
            case DLGTYPE_INPUTTEXT_LIST: {
              if(mEditTextList[0]!=null){
                SpannableStringBuilder sb = (SpannableStringBuilder) mEditTextList[0].getText();
                mDlgParams.mText=new String(sb.toString());
              }
              {ToolDbg.logout("mDlgParams.mText="+mDlgParams.mText);}
              // If box 0 was never built, mText keeps the caller's default, which may be null;
              // this line makes the listener of a text dialog receive "" rather than null.
              if(mDlgParams.mText==null)mDlgParams.mText="";
              break;
            }
            case DLGTYPE_ACCOUNT:
              if(mNumTextInput==2){
                mDlgParams.mStrList = new String[mNumTextInput];
                for(int i=0; i<mNumTextInput; i++){
                  SpannableStringBuilder sb = (SpannableStringBuilder) mEditTextList[i].getText();
                  mDlgParams.mStrList[i] = new String(sb.toString()); 
                }
              }
              break;
            default:
              break;
            }
            mOnCloseListener.onClose(mDlgType, mDlgParams, true);
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
      });
    }

    if(useNegativeBtn){
      // Negativeボタン
      builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
        // Cancel button: no input is collected, and the listener gets null params with isOK false.
        public void onClick(DialogInterface dialog, int which) {
          releasePreviewState();

          // cancelListerの実行
          if(mOnCloseListener != null){
            mOnCloseListener.onClose(mDlgType, null, false);
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
      });
    }

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
        // Runs when the dialog is cancelled, such as by the back key. A DLGTYPE_SHOWMSG_OKCANCEL
        // dialog closed this way does not call the listener, while other types get null params and
        // isOK false.
        public void onCancel(DialogInterface diag){
          releasePreviewState();
          
          // cancelリスナー実行（OK/Cancel選択ダイアログ以外）
          if(mDlgType != DLGTYPE_SHOWMSG_OKCANCEL){
            if(mOnCloseListener != null){
              mOnCloseListener.onClose(mDlgType, null, false);
            }
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
    });

    //ハンドラの設定
    mOnCloseListener = in_listener;

    // Assigned here together with the listener, after every early return, so both describe a
    // dialog that is about to be shown.
    mDlgType = in_type;

    // Records whether the preview runs, then calls setCamPreviewStart(false) on the camera object
    // while the dialog is up. The close handlers later call releasePreviewState, which calls it
    // with true only if the preview was running at this point.
    updatePreviewState(); 
    previewStart(false); 

    /*** アラートダイアログ作成 ***/
    try{
      // An exception from create() or show() leaves mShowingDlg false and makes the method return
      // false.
      mAlertDialog = builder.create();

      /*** アラートダイアログ表示 ***/
      mAlertDialog.show();
      mShowingDlg = true;
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }


  /*
   * カラーピッカーダイアログ
   */
  public boolean showDlg_colorPicker(int in_subType, int colorDefault, String in_title, OnCloseListener in_listener){
    // Opens an RGB picker with three 0–255 seekbars, a swatch showing their mix and six preset
    // colors. OK delivers the picked color as mDlgParams.mColor with mDlgSubType echoed back; the
    // cancel button gives null params and isOK false.
    boolean retFlg = false;

    if(mShowingDlg == true){
      return retFlg;
    }

    if(mAppData==null){
      return retFlg;
    }

    if(mAppData.mCamActivity==null){
      return retFlg;
    }

    // The picker views come from the colorpicker layout, inflated with this inflater.
    LayoutInflater inflater=LayoutInflater.from(mAppData.mCamActivity);
    if(inflater==null){
      return retFlg;
    }

    // 履歴
    mOnCloseListener = in_listener;

    // 設定
    mDlgType = DLGTYPE_COLORSELECT;
    // Stores the start color and the caller's subtype, which OK passes back in the same params
    // object.
    mDlgParams.init();
    mDlgParams.mDlgType = mDlgType;
    mDlgParams.mColor = colorDefault;
    mDlgParams.mDlgSubType = in_subType;

    // -------------------------
    // 表示用UI構築
    // -------------------------
    AlertDialog.Builder builder=new AlertDialog.Builder(mAppData.mCamActivity);

    // タイトルセット
    if(in_title!=null){
      builder.setTitle(in_title);
    }
    
    // ビューのインフレート
    View view = inflater.inflate(R.layout.colorpicker, null);
    // The inflated picker is wrapped in a scroll view, which becomes the dialog's content.
    ScrollView scrollView=new ScrollView(mAppData.mCamActivity);
    scrollView.addView(view);
    builder.setView(scrollView);

    // スクロールバーの設定
    SeekBar seekBarR = (SeekBar) view.findViewById(R.id.seekBarR);
    SeekBar seekBarG = (SeekBar) view.findViewById(R.id.seekBarG);
    SeekBar seekBarB = (SeekBar) view.findViewById(R.id.seekBarB);
    // Each bar starts at one channel of the default color. For example, Color.rgb(200, 30, 30)
    // puts R at 200, G at 30 and B at 30, and alpha is dropped.
    setupSeekbar(seekBarR, Color.red(colorDefault));
    setupSeekbar(seekBarG, Color.green(colorDefault));
    setupSeekbar(seekBarB, Color.blue(colorDefault));

    // ビュー表示色の設定
    View viewColor = view.findViewById(R.id.view_color);
    viewColor.setBackgroundColor(colorDefault);
    viewColor.setOnClickListener(
        new View.OnClickListener(){
      @Override
      public void onClick(View v){
      }
    });

    // A palette tap maps the view id back to its slot with paletteViewIdToIndex, then moves all
    // three bars and the swatch to that preset. Ids outside the six palette views give -1 and are
    // ignored.
    View.OnClickListener listener2=new View.OnClickListener(){
      @Override
      public void onClick(View v){
        ToolDbg.logout("color view on click !");

        if(v!=null)
          if(mColorPickerValues.mViewColor!=null){
            int index = paletteViewIdToIndex(v.getId());
            if(index>=0){
              int color = mColorList[index];
              mColorPickerValues.updateSeekbar(color);
              mColorPickerValues.updateViewColor(color);
            }
          }
      }
    };

    // パレットの設定
    int numColor = 6;
    // Fills the six presets and binds them to view1..view6. Slot i here must match the index
    // paletteViewIdToIndex returns for the same view, and both arrays hold exactly six entries.
    for(int i=0;i<numColor;i++){
      int id = 0;
      switch(i){
      case 0: id = R.id.view1; mColorList[i]=Color.argb(255, 200, 30, 30);break;
      case 1: id = R.id.view2; mColorList[i]=Color.argb(255, 77, 87, 200);break;
      case 2: id = R.id.view3; mColorList[i]=Color.argb(255, 77, 200, 87);break;
      case 3: id = R.id.view4; mColorList[i]=Color.argb(255, 200, 200, 77);break;
      case 4: id = R.id.view5; mColorList[i]=Color.argb(255, 57, 57, 137);break;
      case 5: id = R.id.view6; mColorList[i]=Color.argb(255, 255, 255, 255);break;
      default:
       break;
      }
      // A palette view missing from the layout is skipped and gets no color or listener.
      mColorPickerValues.mPalette[i] = view.findViewById(id);
      if(mColorPickerValues.mPalette[i]!=null){
        mColorPickerValues.mPalette[i].setBackgroundColor(mColorList[i]);
        mColorPickerValues.mPalette[i].setOnClickListener(listener2);
      }
    }
    
    // ------------------------------------------
    // UIコントロールの設定
    // ------------------------------------------
    mColorPickerValues.mSeekBarR = seekBarR;
    mColorPickerValues.mSeekBarG = seekBarG;
    mColorPickerValues.mSeekBarB = seekBarB;
    // The bars and swatch are stored in mColorPickerValues so the shared seekbar listener and the
    // palette handler can reach them; updateViewColor then paints the swatch with the default.
    mColorPickerValues.mViewColor = viewColor;
    
    mColorPickerValues.updateViewColor(colorDefault);

    // ----------------------------
    // ボタン処理指定
    // ----------------------------
    // Positiveボタン
    builder.setPositiveButton(mAppData.getString(R.string.text_btntext_ok),  new DialogInterface.OnClickListener() {
      // OK builds the color from the current bar positions, always fully opaque, and reports it
      // with isOK true.
      public void onClick(DialogInterface dialog, int which) {
        ToolDbg.logout("onClick");

        releasePreviewState();

        if(mOnCloseListener != null){
          mDlgParams.mColor = mColorPickerValues.progressToColor();
          mOnCloseListener.onClose(mDlgType, mDlgParams, true);
        }
        
        mShowingDlg = false;
      }
    });

    // Negativeボタン
    builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
      // Cancel button: the listener gets null params and isOK false, and the color is not read.
      public void onClick(DialogInterface dialog, int which) {
        releasePreviewState();

        // cancelListerの実行
        if(mOnCloseListener != null){
          mOnCloseListener.onClose(mDlgType, null, false);
        }

        mShowingDlg = false;
      }
    });

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
        // A back-key cancel only restarts the preview and clears the flag; the listener is not
        // called.
        public void onCancel(DialogInterface diag){
          releasePreviewState();

          mShowingDlg = false;
        }
    });

    updatePreviewState(); 
    previewStart(false); 

    //------------------------------------
    // アラートダイアログ作成
    //------------------------------------
    try{
      mAlertDialog = builder.create();

      //------------------------------------
      // アラートダイアログ表示
      //------------------------------------
      mAlertDialog.show();
      mShowingDlg = true;
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }

  // PickerView-IDをインデックス値に変換する
  private int paletteViewIdToIndex(int in_id){
    // Inverse of the palette setup: view1..view6 map to 0..5, and any other id maps to -1.
    int result=-1;
    switch(in_id){
      case R.id.view1: result=0;break;  
      case R.id.view2: result=1;break;  
      case R.id.view3: result=2;break;  
      case R.id.view4: result=3;break;  
      case R.id.view5: result=4;break;  
      case R.id.view6: result=5;break;  
      default:break;  
    }

    return result;
  }

  // ------------------------------------------------------------
  // SeekBarセットアップ
  // ------------------------------------------------------------
  private void setupSeekbar(SeekBar in_seekBar, int in_value){
    // The range 0..255 covers one color channel. Every bar shares mSeekbarListener, so a change on
    // any of them recomputes the swatch, and a null bar is skipped.
    if(in_seekBar!=null){
      in_seekBar.setMax(255);
      in_seekBar.setProgress(in_value);
      in_seekBar.setOnSeekBarChangeListener(mSeekbarListener); 
    }
  }

  // リスナー設定
  private OnSeekBarChangeListener mSeekbarListener = new OnSeekBarChangeListener() {

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // The end of a drag and each progress change both repaint the swatch from all three bars. That
    // includes progress set by code, such as a palette tap.
    public void onStopTrackingTouch(SeekBar seekBar) {
      mColorPickerValues.updateViewColor();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      mColorPickerValues.updateViewColor();
    }

  };

  // カラーピッカーの状態保持用クラス
  public class ColorPickerValues {
    /**
     * Controls of the open color picker, filled by showDlg_colorPicker; mPalette has six slots
     * like mColorList.
     */
    public SeekBar mSeekBarR=null;
    public SeekBar mSeekBarG=null;
    public SeekBar mSeekBarB=null;
    public View mViewColor=null;
    public View[] mPalette=new View[6];

    /**
     * Combines the three bar positions into an opaque color, e.g. 255, 128 and 0 give
     * Color.rgb(255, 128, 0); if any bar is missing it falls back to Color.GRAY.
     */
    public int progressToColor(){
      int result = Color.GRAY;

      if(mSeekBarR!=null && mSeekBarG!=null && mSeekBarB!=null){
        result = Color.rgb(mSeekBarR.getProgress(), mSeekBarG.getProgress(), mSeekBarB.getProgress());
      }

      return result;
    }

    /**
     * Moves each bar to the matching channel of the color; alpha is not used.
     */
    public void updateSeekbar(int in_value){
      if(mSeekBarR!=null)
        mSeekBarR.setProgress(Color.red(in_value));
      if(mSeekBarG!=null)
        mSeekBarG.setProgress(Color.green(in_value));
      if(mSeekBarB!=null)
        mSeekBarB.setProgress(Color.blue(in_value));
    }

    /**
     * Repaints the swatch from the current bar positions.
     */
    public void updateViewColor(){
      updateViewColor(progressToColor());
    }

    public void updateViewColor(int color){
      if(mViewColor!=null)
        mViewColor.setBackgroundColor(color);
    }
  };

  // カラーリスト
  private int[] mColorList=new int[6];
  
  // カラーピッカーの現在値保持用変数
  private ColorPickerValues mColorPickerValues=new ColorPickerValues();


  /*
   * エフェクトパラメータ入力状態保持クラス
   */
  private class EffectParamValue{
    /**
     * Label and seekbar for one effect parameter. List position i equals the slider's loop index,
     * which the OK handler uses to pick the parameter slot.
     */
    public String mParamTitle = null;
    public SeekBar mSeekBar = null;
  }


  /*
   * エフェクトパラメータ入力ダイアログ 
   */
  private int EFFECTPARAM_MAX_HSV = 100;

  /**
   * Built fresh by each showDlg_effectParam call and cleared by every close handler of that
   * dialog.
   */
  private List<EffectParamValue> mEffectParamValueList = new ArrayList<EffectParamValue>();

  /**
   * The effect being edited. OK writes the new values into this same object with setParam, so the
   * caller reads its results from the effect rather than from onClose's arguments.
   */
  public EffectData.EffectParam mCurrentEffect = null;
  /**
   * The number of sliders depends on the effect type: one for mosaic, MINITUA and 2COLOR, two for
   * HSV. Any other type gets none; then no buttons are attached and no dialog is shown, so the
   * method returns false, with mCurrentEffect and mOnCloseListener already replaced.
   */
  public boolean showDlg_effectParam(EffectData.EffectParam in_effect, OnCloseListener in_listener){
    boolean retFlg = false;

    if(mShowingDlg == true){
      return retFlg;
    }

    if(in_effect==null)
      return retFlg;

    if(mAppData==null)
      return retFlg;

    Activity activity = mAppData.mCamActivity;

    if(activity==null){
      return retFlg;
    }

    mCurrentEffect = in_effect;

    // 履歴
    mOnCloseListener = in_listener;

    // エフェクトのタイプによって表示する入力パラメータ数を変える
    int effectType = in_effect.mType;
    int numParam = 0;
    switch(effectType){
    case EffectData.EFFECTTYPE_MOSAIC: numParam=1;  break;
    case EffectData.EFFECTTYPE_MINITUA: numParam=1;  break;
    case EffectData.EFFECTTYPE_2COLOR: numParam=1;  break;
    case EffectData.EFFECTTYPE_HSV: numParam=2;  break;
    default:
     break;
    }

    // -------------------------
    // 表示用UI構築
    // -------------------------
    String title = mAppData.getEffectStr(effectType);

    // The dialog title is the effect's name from getEffectStr; a null name leaves the title unset.
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if(title!=null)
      builder.setTitle(title);

    ScrollView scrollView1=new ScrollView(activity);
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT
        );
    lp.setMargins(0, 0, 0, 0);
    scrollView1.setLayoutParams(lp);
    // The scroll view is the dialog content, and layoutMain inside it stacks a label and a slider
    // for each parameter.
    builder.setView(scrollView1);

    LinearLayout layoutMain = new LinearLayout(activity);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams lp2 =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
    lp2.setMargins(5, 5, 5, 5);
    layoutMain.setLayoutParams(lp2);
    scrollView1.addView(layoutMain);

    // ---------------------------
    // SeekBarの作成
    // ---------------------------
    if(numParam!=0 && mEffectParamValueList!=null){
      // Drops sliders left over from any earlier effect dialog.
      mEffectParamValueList.clear();

      for(int i=0; i<numParam; i++){
        EffectParamValue effectParamValue = new EffectParamValue();
        effectParamValue.mSeekBar = new SeekBar(activity); 
        LinearLayout.LayoutParams lp_s =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        lp_s.setMargins(5, 1, 5, 5);
        effectParamValue.mSeekBar.setLayoutParams(lp_s);
        
        // タイトル＆最大最小値＆デフォルト値
        switch(effectType){
        // Each type sets the slider range, label and start value from its parameter slot: mosaic
        // 0..1000 on slot 0, MINITUA 0..5000 on slot 1, 2COLOR 0..256 on slot 0. SeekBar clamps
        // progress to its range, so a stored value above the max starts at the end.
        case EffectData.EFFECTTYPE_MOSAIC:
          effectParamValue.mSeekBar.setMax(1000);
          effectParamValue.mParamTitle = mAppData.getString(R.string.text_effectparam_mosaic_size);
          effectParamValue.mSeekBar.setProgress(in_effect.getParam(0));
          break;
        case EffectData.EFFECTTYPE_MINITUA:
          effectParamValue.mSeekBar.setMax(5000);
          effectParamValue.mParamTitle = mAppData.getString(R.string.text_effectparam_minitua_width);
          effectParamValue.mSeekBar.setProgress(in_effect.getParam(1));
          break;
        case EffectData.EFFECTTYPE_2COLOR:
          effectParamValue.mSeekBar.setMax(256);
          effectParamValue.mParamTitle = mAppData.getString(R.string.text_effectparam_th);
          effectParamValue.mSeekBar.setProgress(in_effect.getParam(0));
          break;
        case EffectData.EFFECTTYPE_HSV:
          // 中央値を0とした範囲で設定する
          effectParamValue.mSeekBar.setMax(EFFECTPARAM_MAX_HSV*2);
          switch(i){
          case 0:
            effectParamValue.mParamTitle = mAppData.getString(R.string.text_effectparam_v);
            effectParamValue.mSeekBar.setProgress(in_effect.getParam(2)+EFFECTPARAM_MAX_HSV);
            break;
          case 1:
            effectParamValue.mParamTitle = mAppData.getString(R.string.text_effectparam_s);
            effectParamValue.mSeekBar.setProgress(in_effect.getParam(1)+EFFECTPARAM_MAX_HSV);
            break;
          default:
           break;
          }
          break;
        default:
         break;
        }

        // Added before its views, so list order equals slider order.
        mEffectParamValueList.add(effectParamValue);

        // タイトル
        TextView textView_msg = new TextView(activity);
        LinearLayout.LayoutParams lp_t =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        lp_t.setMargins(5, 1, 5, 0);
        textView_msg.setLayoutParams(lp_t);
        textView_msg.setText(effectParamValue.mParamTitle);

        layoutMain.addView(textView_msg);
        layoutMain.addView(effectParamValue.mSeekBar);
      }

      // ----------------------------
      // ボタン処理指定
      // ----------------------------
      // Positiveボタン
      builder.setPositiveButton(mAppData.getString(R.string.text_btntext_ok),  new DialogInterface.OnClickListener() {
        // OK converts every slider back into its slot; HSV subtracts 100 again, so 70 becomes -30.
        // It then calls the listener with type 0, null params and isOK true, since the results
        // live in mCurrentEffect, and clears the list afterwards.
        public void onClick(DialogInterface dialog, int which) {
          ToolDbg.logout("onClick");

          releasePreviewState();

          if(mCurrentEffect!=null && mEffectParamValueList!=null){
            int num=mEffectParamValueList.size();
            for(int i=0; i<num; i++){
              EffectParamValue effectParamValue = mEffectParamValueList.get(i);
              if(effectParamValue!=null){
                switch(mCurrentEffect.mType){
                case EffectData.EFFECTTYPE_MOSAIC: mCurrentEffect.setParam(0, effectParamValue.mSeekBar.getProgress()); break;
                case EffectData.EFFECTTYPE_MINITUA: mCurrentEffect.setParam(1, effectParamValue.mSeekBar.getProgress());  break;
                case EffectData.EFFECTTYPE_2COLOR: mCurrentEffect.setParam(0, effectParamValue.mSeekBar.getProgress());  break;
                case EffectData.EFFECTTYPE_HSV:
                  switch(i){
                    case 0: mCurrentEffect.setParam(2, effectParamValue.mSeekBar.getProgress()-EFFECTPARAM_MAX_HSV);break;
                    case 1: mCurrentEffect.setParam(1, effectParamValue.mSeekBar.getProgress()-EFFECTPARAM_MAX_HSV);break;
                    default:break;
                  }
                  break;
                default:
                 break;
                }
              }
            }
          }

          if(mOnCloseListener != null)
            mOnCloseListener.onClose(0, null, true);
          
          if(mEffectParamValueList!=null)
            mEffectParamValueList.clear();

          mShowingDlg = false;
        }
      });

      // Negativeボタン
      builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
        // Cancel button: the parameters stay untouched and the listener gets null params and isOK
        // false.
        public void onClick(DialogInterface dialog, int which) {
          releasePreviewState();

          // cancelListerの実行
          if(mOnCloseListener != null){
            mOnCloseListener.onClose(mDlgType, null, false);
          }
          
          if(mEffectParamValueList!=null)
            mEffectParamValueList.clear();

          mShowingDlg = false;
        }
      });

      // ダイアログ外タッチ時の挙動
      builder.setOnCancelListener(new OnCancelListener() {
          // A back-key cancel reports the same way as the cancel button and leaves the parameters
          // untouched.
          public void onCancel(DialogInterface diag){
            releasePreviewState();

            // cancelリスナー実行
            if(mOnCloseListener != null){
              mOnCloseListener.onClose(mDlgType, null, false);
            }

            if(mEffectParamValueList!=null)
              mEffectParamValueList.clear();

            mShowingDlg = false;
          }
      });

      // Preview handling and show() happen only inside this branch, that is only when sliders
      // exist.
      updatePreviewState(); 
      previewStart(false);
    
      // ダイアログ作成＆表示
      try{
        mAlertDialog = builder.create();

        mAlertDialog.show();
        mShowingDlg = true;
        retFlg = true;
      }catch(Exception e){
      }
    }

    return retFlg;
  }


  /*
   * 選択ボタン3個のダイアログ
   */
  public boolean showDlg_threestate(String in_title, String in_msg, OnCloseListener in_listener){
    // Uses the save, throw and cancel strings as the three button labels.
    return showDlg_threestate(in_title, in_msg, R.string.text_save, R.string.text_throw, R.string.text_cancel, in_listener);
  }

  /**
   * Positive reports RESULT_YES with isOK true, while neutral (RESULT_NO) and negative
   * (RESULT_CANCEL) both report isOK false, so a listener tells NO from CANCEL only through
   * mResultMultiState. A back-key cancel reports nothing.
   */
  public boolean showDlg_threestate(String in_title, String in_msg, int in_yes, int in_no, int in_cancel, OnCloseListener in_listener){
    boolean retFlg = false;
    if(mShowingDlg == true){
      return retFlg;
    }

    // アプリ情報チェック
    if(mAppData==null){
      return retFlg;
    }

    // 親アクティビティチェック
    Activity activity = mAppData.mCamActivity;
    if(activity==null){
      return retFlg;
    }

    // 履歴
    mOnCloseListener = in_listener;

    // 設定
    mDlgType = DLGTYPE_SHOWMSG_THREEBUTTON;
    // The reset also sets mResultMultiState to 0, so an outcome from an earlier dialog does not
    // reach this listener.
    mDlgParams.init();
    mDlgParams.mDlgType = mDlgType;

    // -------------------------
    // 表示用UI構築
    // -------------------------
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if(in_title!=null)
      builder.setTitle(in_title);

    /*** ダイアログ内コンテンツを縦レイアウトに ***/
    LinearLayout layoutMain = new LinearLayout(activity);
    layoutMain.setOrientation(LinearLayout.VERTICAL);
    layoutMain.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
    lp.setMargins(5, 5, 5, 5);
    layoutMain.setLayoutParams(lp);
    builder.setView(layoutMain);

    /*** メッセージ ***/
    if(in_msg!=null){
      TextView textView_msg=new TextView(activity);
      textView_msg.setText(in_msg);
      LinearLayout.LayoutParams lp2 =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp2.setMargins(5, 5, 5, 5);
      textView_msg.setLayoutParams(lp2);
      layoutMain.addView(textView_msg);
    }

    // ----------------------------
    // ボタン処理指定
    // ----------------------------
    // Positiveボタン
    builder.setPositiveButton(mAppData.getString(in_yes),  new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ToolDbg.logout("onClick");

        releasePreviewState();
        
        if(mOnCloseListener != null){
          mDlgParams.mResultMultiState = RESULT_YES;
          mOnCloseListener.onClose(mDlgType, mDlgParams, true);
        }
        
        mShowingDlg = false;
      }
    });

    // neutralボタン
    builder.setNeutralButton(mAppData.getString(in_no),  new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        ToolDbg.logout("onClick");

        releasePreviewState();
        
        if(mOnCloseListener != null){
          mDlgParams.mResultMultiState = RESULT_NO;
          mOnCloseListener.onClose(mDlgType, mDlgParams, false);
        }

        mShowingDlg = false;
      }
    });

    // Negativeボタン
    builder.setNegativeButton(mAppData.getString(in_cancel),  new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        releasePreviewState();

        if(mOnCloseListener != null){
          mDlgParams.mResultMultiState = RESULT_CANCEL;
          mOnCloseListener.onClose(mDlgType, mDlgParams, false);
        }

        mShowingDlg = false;
      }
    });

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
      public void onCancel(DialogInterface diag){
        releasePreviewState();

        mShowingDlg = false;
      }
    });

    updatePreviewState(); 
    previewStart(false); 

    /*** アラートダイアログ作成 ***/
    try{
      mAlertDialog = builder.create();

      /*** アラートダイアログ表示 ***/
      mAlertDialog.show();
      mShowingDlg = true;
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }


  /*
   *  タブつきリストダイアログ
   *  in_title : ダイアログのタイトル
   *  in_dlgParams: ダイアログ起動パラメータ
   *  in_listener : ボタンを押下したとき、もしくはダイアログがキャンセル時のコールバック
   */
  private LinearLayout[] mLayoutClientList = null;
  private DrawBtn[] mDrawBtnList = null;
  private Bitmap[] mBtnBmpList = new Bitmap[3];

  /**
   * Frame picker split into three tabs (big, small, stamp), each a scrollable FrameTemplateView
   * over the frame template data with its own subtype. A tab button switches the visible tab, and
   * a template tap closes the dialog and reports the index as mCurrentIndex with type
   * DLGTYPE_FRAMESELECT. No OK or cancel button is added.
   */
  public boolean showDlg_tabList(String in_title, DlgParams in_dlgParams, OnCloseListener in_listener){
    boolean retFlg = false;
    if(mShowingDlg == true){
      return retFlg;
    }

    // 変数初期化
    for(int i = 0; i < mEditTextList.length; i++)
      mEditTextList[i] = null;

    mAlertDialog = null;
    mListView    = null;
    mDlgType     = DLGTYPE_UNKNOWN;
    mOnCloseListener = null;
    // Same reset as in showDlg, except that mUserStrParam is not copied and the params' mDlgType
    // is always DLGTYPE_FRAMESELECT.
    mDlgParams.init();
    if(in_dlgParams!=null){
      mDlgParams.mCurrentIndex = in_dlgParams.mCurrentIndex; // 選択値
      mDlgParams.mText = in_dlgParams.mText; // テキストのデフォルト値
      mDlgParams.mDlgType = DlgFactory.DLGTYPE_FRAMESELECT;
      mDlgParams.mDlgSubType = in_dlgParams.mDlgSubType; // サブタイプ
      mDlgParams.mUserParam = in_dlgParams.mUserParam; // ユーザー定義のパラメータ
    }

    // アプリ情報チェック
    if(mAppData==null){
      return retFlg;
    }

    // 親アクティビティチェック
    Activity activity = mAppData.mCamActivity;
    if(activity==null){
      return retFlg;
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    if(in_title!=null)
      builder.setTitle(in_title);

    boolean isValid = false; // ダイアログを起動できるか
    boolean useNegativeBtn = false; // キャンセルボタンを使用するか
    boolean useVLayout = false; // 縦のレイアウトを使用するか
    int     numTextInput = 1; // 入力ボックス個数
    // The switch has only the frame-select case, so the request is valid exactly when in_dlgParams
    // is non-null.
    switch(DLGTYPE_FRAMESELECT){
    case DLGTYPE_FRAMESELECT:
    {
      if(in_dlgParams!=null)
        isValid = true;

      useNegativeBtn = false;
      useVLayout = true;
      break;
    }
    }

    if(isValid==false)
      return retFlg;

    mNumTextInput = numTextInput;
    LinearLayout linerLayout = null;

    if(useVLayout == true){
      //--------------------------------------
      // ダイアログ内コンテンツを縦レイアウトに
      //--------------------------------------
      int NUM_TAB = 3;
      linerLayout = new LinearLayout(activity);
      // Three arrays indexed by tab: the client layout whose visibility switches the tab, its
      // scroll view, and the vertical layout that holds the template grid.
      LinearLayout[] layoutClientList = new LinearLayout[NUM_TAB];
      ScrollView[] scrollViewList = new ScrollView[NUM_TAB];
      LinearLayout[] layoutFrameList = new LinearLayout[NUM_TAB];
      linerLayout.setOrientation(LinearLayout.VERTICAL);
      linerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp.setMargins(0, 0, 0, 5);
      linerLayout.setLayoutParams(lp);
      builder.setView(linerLayout);

      // ----------------------------------
      // リスト ＜タブのレイヤー＞
      // ----------------------------------
      LinearLayout liner_tabLayer =new LinearLayout(activity);
      // Horizontal row that holds the tab buttons above the content.
      liner_tabLayer.setOrientation(LinearLayout.HORIZONTAL);
      liner_tabLayer.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lp_tbl =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp_tbl.setMargins(0, 0, 0, 0);
      liner_tabLayer.setLayoutParams(lp_tbl);
      linerLayout.addView(liner_tabLayer);

      // Button bitmaps are decoded on the first tab dialog and kept in mBtnBmpList for later ones.
      if(mBtnBmpList[0]==null)
        mBtnBmpList[0] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_normal);
      if(mBtnBmpList[1]==null)
        mBtnBmpList[1] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_push);
      if(mBtnBmpList[2]==null)
        mBtnBmpList[2] = BitmapFactory.decodeResource(activity.getResources(), R.drawable.button_hover);

      // Allocated once; each call replaces its three entries with new buttons. mLayoutClientList
      // is set to the local array before its entries are created further down, and tab clicks read
      // it only after the dialog is shown.
      if(mDrawBtnList==null)
        mDrawBtnList = new DrawBtn[NUM_TAB];

      // タブ切替時に参照する
      mLayoutClientList = layoutClientList;

      // -----------------------------------
      // ボタン
      // -----------------------------------
      int NUM_BTN = NUM_TAB;
      {
        // The height of 30 is scaled by the screen's scaled density, e.g. 30 × 2.0 = 60 pixels;
        // weight 1 on all three buttons shares the row's spare width equally.
        int btnHeight = 30;
        int numBtn = NUM_BTN;
        for(int num=0;  num<numBtn; num++){
          DrawBtn button = new DrawBtn(activity);
          button.mType = DrawBtn.DRAWBTN_TYPE_DRAW_COLOR;
          button.setBackImage(mBtnBmpList[0], mBtnBmpList[1], mBtnBmpList[0], mBtnBmpList[2]);
          LinearLayout.LayoutParams lpBtn =
              new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  (int)(btnHeight*mAppData.getScaledDensity())
              );
          lpBtn.setMargins(0, 0, 0, 0);
          lpBtn.weight = 1;
          button.setLayoutParams(lpBtn);
          // The view id is the tab index 0..2; the click handler uses getId() to pick the tab and
          // ignores ids outside mLayoutClientList.
          button.setId(num);

          // Tab 0 starts selected in the dark color, matching its content, which starts visible.
          if(num==0){
            button.mTextColor_normal = BTNCOLOR_NORMAL;
            button.mTextColor_pushed = BTNCOLOR_NORMAL; 
            button.mTextColor_disable = BTNCOLOR_NORMAL; 
            button.setSelect(true);                 
          }else{
            button.mTextColor_normal = BTNCOLOR_DISABLE;
            button.mTextColor_pushed = BTNCOLOR_DISABLE; 
            button.mTextColor_disable = BTNCOLOR_DISABLE; 
            button.setSelect(false); 
          }

          String strBtn = "";          

          // Labels follow the tab order used for the subtypes below: big, small, stamp.
          switch(num){
          case 0: {
            strBtn = mAppData.getString(R.string.text_frame_big);
            break;
          }
          case 1: {
            strBtn = mAppData.getString(R.string.text_frame_small);
            break;
          }
          case 2: {
            strBtn = mAppData.getString(R.string.text_frame_stamp);
            break;
          }
          default:break;
          }

          button.mText = strBtn;
          liner_tabLayer.addView(button);

          if(mDrawBtnList!=null)
            mDrawBtnList[num] = button;

          // Shows the chosen tab's client layout and hides the others with INVISIBLE. FrameLayout
          // still measures invisible children, so the dialog keeps the size of the largest tab.
          // Buttons are matched by identity with the clicked view, recolored and invalidated to
          // redraw.
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(v==null)return;
              if(mLayoutClientList==null)return;

              int showTab = v.getId();
              if(showTab<0 || showTab >= mLayoutClientList.length)
                return;

              for(int i=0; i<mLayoutClientList.length; i++){
                if(mLayoutClientList[i]!=null)
                  mLayoutClientList[i].setVisibility((i==showTab) ? View.VISIBLE : View.INVISIBLE);

                if(mDrawBtnList!=null){
                  int btnColor = BTNCOLOR_DISABLE; 
                  if(mDrawBtnList[i]==v){
                    btnColor = BTNCOLOR_NORMAL;
                    mDrawBtnList[i].setSelect(true);
                  }
                  else{
                    mDrawBtnList[i].setSelect(false);
                  }
                  mDrawBtnList[i].mTextColor_normal = btnColor;
                  mDrawBtnList[i].mTextColor_pushed = btnColor; 
                  mDrawBtnList[i].mTextColor_disable = btnColor; 
                  mDrawBtnList[i].invalidate();
                }
              }
            }
          });
        }
      }

      // ----------------------------------
      // コンテンツ
      // ----------------------------------
      LinearLayout liner_table =new LinearLayout(activity);
      liner_table.setOrientation(LinearLayout.HORIZONTAL);
      liner_table.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lp_tbl2 =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.FILL_PARENT
          );
      lp_tbl2.setMargins(0, 0, 0, 0);
      liner_table.setLayoutParams(lp_tbl2);
      linerLayout.addView(liner_table);

      // The FrameLayout stacks the three tab contents on the same area; visibility decides which
      // one is seen.
      FrameLayout frameClient =new FrameLayout(activity);
      frameClient.setBackgroundColor(Color.TRANSPARENT);
      lp_tbl2 =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.FILL_PARENT
          );
      lp_tbl2.setMargins(0, 0, 0, 0);
      frameClient.setLayoutParams(lp_tbl2);
      liner_table.addView(frameClient);

      // Every tab draws from the frame data, not the effect data; the subtype of each tab selects
      // its template group.
      FrameTemplateData frameTemplateData=mAppData.mFrameTemplateData_frame;

      for(int i=0; i<NUM_TAB; i++){
        if(NUM_TAB>=2){
          layoutClientList[i] = new LinearLayout(activity);
          layoutClientList[i].setOrientation(LinearLayout.VERTICAL);
          layoutClientList[i].setGravity(Gravity.CENTER);
          LinearLayout.LayoutParams lp_i =
              new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.FILL_PARENT,
                  LinearLayout.LayoutParams.FILL_PARENT
              );
          lp_i.setMargins(0, 0, 0, 0);
          layoutClientList[i].setLayoutParams(lp_i);
          frameClient.addView(layoutClientList[i]);

          // Only tab 0 starts visible, matching the selected first button.
          layoutClientList[i].setVisibility((i==0)? View.VISIBLE : View.INVISIBLE);
        }

        scrollViewList[i] = new ScrollView(activity);
        LinearLayout.LayoutParams lparamMain =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        lparamMain.setMargins(0, 0, 0, 0);
        scrollViewList[i].setLayoutParams(lparamMain);
        
        if(NUM_TAB>=2){
          layoutClientList[i].addView(scrollViewList[i]);
        }

        layoutFrameList[i] = new LinearLayout(activity);
        layoutFrameList[i].setOrientation(LinearLayout.VERTICAL);
        layoutFrameList[i].setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp_i =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
            );
        lp_i.setMargins(0, 5, 0, 5);
        layoutFrameList[i].setLayoutParams(lp_i);

        scrollViewList[i].addView(layoutFrameList[i]);

        // タブごとのテンプレート種別
        int subType = 0;
        // Tab i's subtype: 0 gives FRAMETYPE_BIG, 1 FRAMETYPE_SMALL and 2 FRAMETYPE_STAMP, in the
        // same order as the button labels.
        switch(i){
        case 0: subType = ProfileMgr.FRAMETYPE_BIG; break;

        case 1: subType = ProfileMgr.FRAMETYPE_SMALL; break;
        case 2: subType = ProfileMgr.FRAMETYPE_STAMP; break;
        default: subType = 0; break;
        }

        FrameTemplateView frameTemplateView =
            new FrameTemplateView(activity, mAppData, frameTemplateData, subType);
        // Grids use 90% of the portrait client width; for example, 720 gives 648.
        frameTemplateView.initCtrl((int)(mAppData.getClientWidth_as_portrate()*0.9));
        frameTemplateView.mOnClickListener =
            new FrameTemplateView.OnClickListener(){
            // Same close path as the single frame grid in showDlg.
            public int onClose(int in_currentIndex, int in_subType){
              releasePreviewState(); 
              mShowingDlg = false;
              if(mOnCloseListener!=null){
                mDlgParams.mDlgType = mDlgType;
                mDlgParams.mCurrentIndex = in_currentIndex;
                mOnCloseListener.onClose(mDlgType, mDlgParams, true);
                mAlertDialog.dismiss();
              }
              mAlertDialog = null;
              return 0;
            }
        };

        layoutFrameList[i].addView(frameTemplateView);
      }


    }


    //--------------------------------------
    // ボタン作成
    //--------------------------------------
    if(useNegativeBtn){
      // Negativeボタン
      builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          releasePreviewState();

          mShowingDlg = false;
          if(mOnCloseListener != null){
             mOnCloseListener.onClose(mDlgType, null, false);
          }


          mAlertDialog = null;
        }
      });
    }

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
        // A back-key cancel notifies the listener with null params; mDlgType is
        // DLGTYPE_FRAMESELECT here, so the exclusion for DLGTYPE_SHOWMSG_OKCANCEL does not apply.
        public void onCancel(DialogInterface diag){
          releasePreviewState();

          mShowingDlg = false;

          // cancelリスナー実行（OK/Cancel選択ダイアログ以外）
          if(mDlgType != DLGTYPE_SHOWMSG_OKCANCEL){
            if(mOnCloseListener != null){
              mOnCloseListener.onClose(mDlgType, null, false);
            }
          }

          mAlertDialog = null;
        }
    });

    //ハンドラの設定
    mOnCloseListener = in_listener;

    // The listener sees DLGTYPE_FRAMESELECT, the same type as the single-grid picker.
    mDlgType = DLGTYPE_FRAMESELECT;

    updatePreviewState(); 
    previewStart(false); 

    /*** アラートダイアログ作成 ***/
    try{
      mAlertDialog = builder.create();

      /*** アラートダイアログ表示 ***/
      mAlertDialog.show();
      mShowingDlg = true;
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }


  /*
   * プレビュー状態のセット
   */
  private void previewStart(boolean isRestart){
    // Forwards to the camera object's setCamPreviewStart and does nothing when AppData or the
    // camera object is missing.
    if(mAppData != null)
      if(mAppData.mCamMain != null)
        mAppData.mCamMain.setCamPreviewStart(isRestart);
  }

  /**
   * Stores and returns whether the preview is running now. It is false when the camera object is
   * missing, which makes the later releasePreviewState do nothing.
   */
  private boolean updatePreviewState(){
    mPreviewAtDlgShow = false;
    if(mAppData != null)
      if(mAppData.mCamMain != null){
        mPreviewAtDlgShow = mAppData.mCamMain.isCamPreviewStarted();
      }

    return mPreviewAtDlgShow;
  }
  
  /**
   * Called first by the close handlers of every dialog that tracks the preview. The flag is not
   * cleared here, so it keeps its recorded value until the next show method calls
   * updatePreviewState.
   */
  private void releasePreviewState(){
    if(mPreviewAtDlgShow==true)
      previewStart(true);
  }


  /*
   * バージョン情報ダイアログ
   */
  public boolean showDlg_versionInfo(String in_title, String in_msg, DlgParams in_dlgParams, OnCloseListener in_listener){
    // About screen with the app icon, app name, version line and an underlined license text that
    // opens the license dialog, plus a single OK button. mDlgType is fixed to
    // DLGTYPE_SHOWMSG_OKCANCEL, so the OK handler's switch falls to its default and passes the
    // params unchanged with isOK true, and a back-key cancel does not call the listener.
    boolean retFlg = false;
    if(mShowingDlg == true){
      return retFlg;
    }

    // 変数初期化
    for(int i = 0; i < mEditTextList.length; i++)
      mEditTextList[i] = null;

    mAlertDialog = null;
    mListView    = null;
    mDlgType     = DLGTYPE_SHOWMSG_OKCANCEL;
    mOnCloseListener = null;
    mDlgParams.init();
    if(in_dlgParams!=null){
      mDlgParams.mCurrentIndex = in_dlgParams.mCurrentIndex; // 選択値
      mDlgParams.mText = in_dlgParams.mText; // テキストのデフォルト値
      mDlgParams.mDlgType = DLGTYPE_SHOWMSG_OKCANCEL;
      mDlgParams.mDlgSubType = in_dlgParams.mDlgSubType; // サブタイプ
      mDlgParams.mUserParam = in_dlgParams.mUserParam; // ユーザー定義のパラメータ
      mDlgParams.mUserStrParam = in_dlgParams.mUserStrParam; // ユーザー定義のパラメータ
    }
    mDlgType     = DLGTYPE_SHOWMSG_OKCANCEL;

    // アプリ情報チェック
    if(mAppData==null){
      return retFlg;
    }

    // 親アクティビティチェック
    Activity activity = mAppData.mCamActivity;
    if(activity==null){
      return retFlg;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    if(in_title!=null)
      builder.setTitle(in_title);

    boolean usePositiveBtn = false; // 実行ボタンを使用するか
    boolean useNegativeBtn = false; // キャンセルボタンを使用するか
    boolean useVLayout = false; // 縦のレイアウトを使用するか
    int     numTextInput = 1; // 入力ボックス個数
    {
      usePositiveBtn = true;
      useVLayout = true;
      useNegativeBtn = false;
    }

    mNumTextInput = numTextInput;
    LinearLayout layoutMain = null;
    ScrollView   scrollView1= null;

    {
      //--------------------------------------
      // スクロールビューあり
      //--------------------------------------
      scrollView1 = new ScrollView(activity);
      LinearLayout.LayoutParams lparamMain =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.FILL_PARENT
          );
      lparamMain.setMargins(0, 0, 0, 0);
      scrollView1.setLayoutParams(lparamMain);
      // The scroll view is the dialog content and the vertical layout goes inside it, so long
      // content scrolls.
      builder.setView(scrollView1);
    }

    if(useVLayout){
      //--------------------------------------
      // ダイアログ内コンテンツを縦レイアウトに
      //--------------------------------------
      layoutMain = new LinearLayout(activity);
      layoutMain.setOrientation(LinearLayout.VERTICAL);
      layoutMain.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lparamMain =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lparamMain.setMargins(5, 5, 5, 5);
      layoutMain.setLayoutParams(lparamMain);

      if(scrollView1!=null)
        scrollView1.addView(layoutMain);
      else
        builder.setView(layoutMain);

      //--------------------------------------
      // アイコン・アプリ名&バージョンその他情報
      //--------------------------------------
      LinearLayout linerLayout = new LinearLayout(activity);
      linerLayout.setOrientation(LinearLayout.HORIZONTAL);
      linerLayout.setGravity(Gravity.LEFT);
      LinearLayout.LayoutParams lp2 =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp2.setMargins(20, 5, 5, 5);
      linerLayout.setLayoutParams(lp2);
      layoutMain.addView(linerLayout);

      ImageView imageView = new ImageView(activity);
      imageView.setImageResource(R.drawable.icon);
      linerLayout.addView(imageView);

      LinearLayout linerLayout2 = new LinearLayout(activity);
      linerLayout2.setOrientation(LinearLayout.VERTICAL);
      linerLayout2.setGravity(Gravity.TOP);
      LinearLayout.LayoutParams lp22 =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp22.setMargins(20, 1, 5, 5);
      linerLayout2.setLayoutParams(lp22);
      linerLayout.addView(linerLayout2);

      TextView textView1 = new TextView(activity);
      textView1.setText(R.string.app_name);
      textView1.setTextSize(20);
      linerLayout2.addView(textView1);

      TextView textView3 = new TextView(activity);
      textView3.setTextSize(15);
      // Version text from getVerString; it is empty when the package lookup fails.
      textView3.setText(getVerString());
      linerLayout2.addView(textView3);

      //--------------------------------------
      // 詳細リンク
      //--------------------------------------
      TextView linkTextView = new TextView(activity);
      // The whole license label is underlined, from index 0 to its length.
      SpannableString spannableString =
          new SpannableString(mAppData.getString(R.string.text_licenseinfo));
      spannableString.setSpan(
          new UnderlineSpan(),0,spannableString.length(),0); 
      linkTextView.setText(spannableString);
      linkTextView.setTextColor(Color.argb(255, 0, 137, 237));
      LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
      );
      lp.setMargins(20, 20, 5, 20);
      linkTextView.setLayoutParams(lp);

      // textViewの選択されたときのイベント処理
      linkTextView.setOnClickListener( 
          new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Opens the license dialog on the camera activity, on top of this one.
                  if(mAppData != null)
                  showLicenceDlg(mAppData.mCamActivity);
              }
          });

      layoutMain.addView(linkTextView);
    }

    //--------------------------------------
    // ボタン作成
    //--------------------------------------
    if(usePositiveBtn){
      // Positiveボタン
      builder.setPositiveButton(mAppData.getString(R.string.text_btntext_ok),  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ToolDbg.logout("onClick");

          releasePreviewState();

          if(mOnCloseListener != null){
            switch(mDlgType){
            // テキスト入力
            case DLGTYPE_INPUTTEXT:
            case DLGTYPE_INPUTTEXT_LIST: {
              if(mEditTextList[0]!=null){
                SpannableStringBuilder sb = (SpannableStringBuilder) mEditTextList[0].getText();
                mDlgParams.mText=new String(sb.toString());
              }
              {ToolDbg.logout("mDlgParams.mText="+mDlgParams.mText);}
              if(mDlgParams.mText==null)mDlgParams.mText="";
              break;
            }
            case DLGTYPE_ACCOUNT:
              if(mNumTextInput==2){
                mDlgParams.mStrList = new String[mNumTextInput];
                for(int i=0; i<mNumTextInput; i++){
                  SpannableStringBuilder sb = (SpannableStringBuilder) mEditTextList[i].getText();
                  mDlgParams.mStrList[i] = new String(sb.toString()); 
                }
              }
              break;
            default:
              break;
            }
            mOnCloseListener.onClose(mDlgType, mDlgParams, true);
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
      });
    }

    if(useNegativeBtn){
      // Negativeボタン
      builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          releasePreviewState();

          // cancelListerの実行
          if(mOnCloseListener != null){
            mOnCloseListener.onClose(mDlgType, null, false);
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
      });
    }

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
        public void onCancel(DialogInterface diag){
          releasePreviewState();
          
          // cancelリスナー実行（OK/Cancel選択ダイアログ以外）
          if(mDlgType != DLGTYPE_SHOWMSG_OKCANCEL){
            if(mOnCloseListener != null){
              mOnCloseListener.onClose(mDlgType, null, false);
            }
          }

          mShowingDlg = false;
          mAlertDialog = null;
        }
    });

    //ハンドラの設定
    mOnCloseListener = in_listener;

    updatePreviewState(); 
    previewStart(false); 

    /*** アラートダイアログ作成 ***/
    try{
      mAlertDialog = builder.create();

      /*** アラートダイアログ表示 ***/
      mAlertDialog.show();
      mShowingDlg = true;
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }

  /*
   * バージョン文字列取得
   */
  private String getVerString(){
    // Looks up this app's package by its fixed name and returns the version name after the
    // text_version prefix and a space, e.g. prefix P and version name N give "P N". Without a
    // prefix string it returns just the name, and it returns an empty string when AppData, the
    // activity or the package info is missing.
    String result="";

    if(mAppData!=null)
      if(mAppData.mCamActivity!=null){
        PackageInfo packageInfo = null;
        try {
          packageInfo = mAppData.mCamActivity.getPackageManager().getPackageInfo(
              "jp.co.velbemex.android.presetcamera", PackageManager.GET_META_DATA
          );                                           
        } catch (Exception e) {
        }

        if(packageInfo!=null){
          String prefix=mAppData.getString(R.string.text_version);
          if(prefix==null)
            result=packageInfo.versionName;
          else
            result=prefix+" "+packageInfo.versionName;
        }
      }

    return result;
  }

  /*
   * EULAダイアログ表示
   */
  public boolean showLicenceDlg(Activity context){
    // Passes the license URL string and the app-name and OK text ids to the camera object's
    // license dialog manager and returns its result; it returns false when AppData is missing or
    // the URL string is null.
    boolean result=false;

    if(mAppData!=null){
      String targetUrl = mAppData.getString(R.string.url_licenseinfo);
      if(targetUrl!=null){
        // ライセンスダイアログ表示
        result=mAppData.mCamMain.mLicenseDlgMgr.showLicenceDlg(
                context,
                R.string.app_name,
                R.string.text_btntext_ok,
                0,
                targetUrl,
                null);
      }
    }

    return result;
  }


  /*
   * 情報表示ダイアログ
   */
  public boolean showMsgDlg(String in_title, String in_msg, boolean useCancelBtn, OnCloseListener in_listener){
    // Message dialog that neither checks nor changes mShowingDlg, mAlertDialog or mDlgType and
    // leaves the preview alone, so it can open over another dialog from this class. OK calls
    // mOnCloseListener2 with isOK true and the optional cancel button calls it with isOK false,
    // both with null params and whatever mDlgType holds; a back-key cancel does nothing. Each call
    // replaces mOnCloseListener2, so an older message dialog still open reports to the newer
    // listener.
    boolean retFlg = false;

    if(mAppData==null){
      return retFlg;
    }

    Activity activity = mAppData.mCamActivity;
    if(activity==null){
      return retFlg;
    }

    // -------------------------
    // 表示用UI構築
    // -------------------------
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if(in_title!=null)
      builder.setTitle(in_title);

    boolean usePositiveBtn = true; // 実行ボタンを使用するか

    {
      //--------------------------------------
      // ダイアログ内コンテンツを縦レイアウトに
      //--------------------------------------
      LinearLayout layoutMain = new LinearLayout(activity);
      layoutMain.setOrientation(LinearLayout.VERTICAL);
      layoutMain.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lp =
          new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          );
      lp.setMargins(5, 5, 5, 5);
      layoutMain.setLayoutParams(lp);
      builder.setView(layoutMain);

      /*** メッセージ ***/
      if(in_msg!=null){
        TextView textView_msg=new TextView(activity);
        textView_msg.setText(in_msg);
        LinearLayout.LayoutParams lp2 =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
        lp2.setMargins(5, 5, 5, 5);
        textView_msg.setLayoutParams(lp2);
        layoutMain.addView(textView_msg);
      }
    }

    if(usePositiveBtn){
      // Positiveボタン
      builder.setPositiveButton(mAppData.getString(R.string.text_btntext_ok),  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          ToolDbg.logout("onClick");
          
          if(mOnCloseListener2 != null)
            mOnCloseListener2.onClose(mDlgType, null, true);
        }
      });
    }

    if(useCancelBtn){
      // Negativeボタン
      builder.setNegativeButton(mAppData.getString(R.string.text_btntext_cancel),  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

          // cancelListerの実行
          if(mOnCloseListener2 != null){
            mOnCloseListener2.onClose(mDlgType, null, false);
          }
        }
      });
    }

    // ダイアログ外タッチ時の挙動
    builder.setOnCancelListener(new OnCancelListener() {
        public void onCancel(DialogInterface diag){
        }
    });

    //ハンドラの設定
    mOnCloseListener2 = in_listener;

    try{
      // The dialog is kept only in this local, so closeDlg cannot dismiss it.
      AlertDialog dlg = builder.create();
      dlg.show();
      retFlg = true;
    }catch(Exception e){
    }

    return retFlg;
  }


  /*
   * ダイアログパラメータ構造体
   * ＜APP＞ダイアログ起動時にパラメータをセットする
   * ＜WIDGET＞ダイアログクローズ時に選択＆入力結果がセットされるのでこれを取得する
   */
  public static class DlgParams{
    // ＜APP＞呼び出し元でセットするパラメータ
    public int mDlgType; // [メイン処理]表示ダイアログタイプ(DLGTYPE_xxx)
    public int mDlgSubType; // [メイン処理]サブタイプ（ユーザー定義）
    public int mUserParam; // [メイン処理]ダイアログに定義できるユーザーパラメータ(int)
    public String mUserStrParam; // [メイン処理]ダイアログに定義できるユーザーパラメータ(String)
    /**
     * Entry i labels input box i; a null array or a null entry means no title line.
     */
    public String[] mTitleList; // [タイトル]表示項目のタイトル

    public String mText; // [テキスト]テキスト項目 or 選択項目単体
    public int mMaxTextLength; // [テキスト項目の入力可能文字数]テキスト項目の入力可能文字数
    /**
     * showDlg reads this from the caller's object rather than the shared copy; DLGTYPE_ACCOUNT's
     * OK handler fills the shared copy with the two typed strings.
     */
    public String[] mStrList; // [選択肢]表示項目の内容(テキスト項目の文字列リスト or 選択肢リスト)
    /**
     * On input, the preselected position; on output, the position tapped in a list, submenu or
     * template grid.
     */
    public int mCurrentIndex; // [選択肢]選択中の項目インデックス

    public int mColor; // カラー

    /**
     * Written only by showDlg_threestate, as RESULT_YES, RESULT_NO or RESULT_CANCEL.
     */
    public int mResultMultiState; // [ダイアログパラメータ]([メイン処理][ダイアログ側]選択結果

    /**
     * Starts with the same defaults that init restores.
     */
    public DlgParams(){
      init();
    }

    /**
     * Defaults: type DLGTYPE_UNKNOWN, all ints 0, strings and arrays null, color black. Most show
     * methods reset the shared mDlgParams with this, so a listener that keeps the object sees it
     * change when the next dialog opens.
     */
    public void init(){
      mDlgType = DLGTYPE_UNKNOWN;
      mDlgSubType = 0;

      mText = null;
      mMaxTextLength = 0;
      mStrList = null;
      mTitleList = null;
      mCurrentIndex = 0;
      mUserParam = 0;
      mUserStrParam = null;
      mColor = Color.BLACK;

      mResultMultiState = 0;
    }
  }


  /*
   * ダイアログ終了処理実行時に呼び出される
   */
  abstract static class OnCloseListener {
    /**
     * type is the dialog kind (0 from the effect parameter dialog), in_params carries results or
     * is null for cancels, and isOK separates confirming closes from cancelling ones.
     */
    public abstract int onClose(int type, DlgParams in_params, boolean isOK);
  }


  /*
   * リストビュー制御
   */
  public class ItemBean {
    /**
     * Row kinds: title rows are reported as disabled by the adapter, and text-radio rows are
     * inflated from listitem_radio.
     */
    public static final int ITEMTYPE_UNKNOWN = 0;
    public static final int ITEMTYPE_TITLE = 1;
    public static final int ITEMTYPE_TEXT_RADIO = 2;

    public int mType; // タイプ
    /**
     * For list dialogs this holds the item's position in mStrList.
     */
    public int mValue; // 任意値
    public String mText; // テキスト

    public ItemBean(){
      mType = ITEMTYPE_UNKNOWN;
      mText = null;
      mValue = 0;
    }
  }

  /**
   * Adapter for the list in DLGTYPE_INPUTTEXT_LIST. It builds row views itself in getView, so the
   * resource id given to the superclass is 0.
   */
  class ListAdapter extends ArrayAdapter<ItemBean> {

    public LayoutInflater mInflater;

    @SuppressWarnings("unchecked")
    public ListAdapter(Context context, List<ItemBean> objects) {
      super(context, 0, objects);

      // Inflater used by getView for radio rows.
      this.mInflater = (LayoutInflater) context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returning false makes ListView ask isEnabled for each row, which is how title rows become
     * unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    /**
     * Only ITEMTYPE_TITLE rows are disabled; unknown and radio rows, and positions with no item,
     * count as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
      boolean retFlg = true;

      ItemBean item = getItem(position);
      if(item != null){
        switch(item.mType){
        case ItemBean.ITEMTYPE_TITLE:
          retFlg = false;
          break;
        }
      }

      return retFlg;
    }

    /**
     * Radio rows inflate a new listitem_radio view on every call, while title rows look up
     * textView1 in the recycled view. The item's text goes into whichever text view was found, and
     * the possibly new view is returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      ItemBean item = getItem(position);
      if(item != null){

        TextView textView1 = null;
        CheckedTextView checkedTextView = null;

        switch(item.mType){
        case ItemBean.ITEMTYPE_TITLE:
          textView1 = (TextView)convertView.findViewById(R.id.textView1);
          break;
        case ItemBean.ITEMTYPE_TEXT_RADIO:
          convertView = mInflater.inflate(R.layout.listitem_radio, null);
          checkedTextView =(CheckedTextView)convertView.findViewById(R.id.checkedTextView1);
          break;
        default:
          break;
        }

        if(item.mText != null){
          if(textView1 != null)
            textView1.setText(item.mText);
          if(checkedTextView != null)
            checkedTextView.setText(item.mText);
        }
        {ToolDbg.logout("getView  --end");}
      }

      return convertView;
    }
  }
}
