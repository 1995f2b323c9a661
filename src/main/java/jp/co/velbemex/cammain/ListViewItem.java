/*
 * Builds one row of a settings list as a horizontal view, choosing its child views from an
 * AppStatics.LISTITEMTYPE_* value given at construction. The row is a FrameLayout holding two
 * stacked horizontal LinearLayouts of full width: one left-aligned and one right-aligned. Labels
 * and images therefore sit at the left, and a checkbox, radio button, secondary text or color
 * swatch sits at the right end of the same line. The TextViews are collected in creation order for
 * getTextView. Changes to a checkbox or radio button go to the public mOnUpdateItemListener
 * together with the control kind, the item type, mParam and mId, so one listener can tell rows
 * apart. The listener and the visible text and images are set by the caller after construction.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewItem extends LinearLayout {
	/**
	 * Arguments: mode is a CTRLTYPE_* value, kind is the row's item type, and param, id and check
	 * are the row's mParam, mId and the new checked state.
	 */
	public static abstract class OnUpdateItemListener {
		public abstract void update( int mode,
			int kind,
			int param, int id, boolean check
		);
	}
	public static final  int CTRLTYPE_UNKNOWN       = 0;
	public static final  int CTRLTYPE_CHECKBOX      = 1;
	public static final  int CTRLTYPE_RADIOBUTTON   = 2;
	public  AppData       mAppData = null;
	/**
	 * mParam and mId are never read here except to pass them back unchanged to the listener, which
	 * lets the listener identify the row.
	 */
	public  int           mParam   = 0;
	public  int           mId      = 0;
	public  ImageView     mImageView   = null;
	public  CheckBox      mCheckBox    = null;
	public  RadioButton     mRadioButton   = null;
	public  FrameTemplateView mFrameTemplateView = null;
	public  ColorPaletteView mColorPaletteView = null;
	/**
	 * Public and set after construction; a check change made before it is set is not reported.
	 * Calling setChecked from code while it is set also fires it.
	 */
	public  OnUpdateItemListener mOnUpdateItemListener = null;
	/**
	 * Fixed by the constructor, and always sent to the listener as kind, even if initLayout is
	 * later called with another type.
	 */
	private int           mType        = 0;
	private List<TextView> mTextViewList = null;

	public ListViewItem( Context c,
		AppData appData,
		int type, int param, int id )
	{
		super(c);
		mAppData       = appData;
		mType          = type;
		mParam         = param;
		mId            = id;
		initLayout(mType);
	}

	/**
	 * Builds nothing when mAppData or the context is null. It returns true only for the title and
	 * simple-text types; the other types build their views and still return false. Each call adds
	 * a new frame0 and appends to mTextViewList, so a repeat call adds views after the existing
	 * ones.
	 */
	public boolean initLayout( int type )
	{
		boolean ret = false;
		if (mAppData==null) {
		} else {
			Context c = getContext();
			if (c==null) {
			} else {
				if (mTextViewList==null)
					mTextViewList = new ArrayList<TextView>();
				// Sizes in pixels are dp-style values times the scaled density: at 2.0, defMgnV is
				// 20 and the image is 100x100. Text sizes go to setTextSize, whose default unit is
				// sp, so they are not multiplied.
				float sd = mAppData.getScaledDensity();
				// 0 is fully transparent, so the row shows what lies behind it, except for title
				// rows.
				int backColor         = 0;
				int titleBackColor    = Color.DKGRAY;
				int textSizeTitle     = 13;
				int textSize          = 18;
				int textSizeSub       = 13;
				int textColorTitle    = AppStatics.SETTINGVIEW_TEXTCOLOR;
				int textColor         = AppStatics.SETTINGVIEW_TEXTCOLOR;
				int textColorSub      = AppStatics.SETTINGVIEW_TEXTCOLOR;
				int defMgnH   = (int)(5.0F *sd);
				int defMgnV   = (int)(10.0F *sd);
				int defMgnH_t = (int)(5.0F *sd);
				int defMgnV_t = (int)(5.0F *sd);
				int imageViewWidth  = (int)(50.0F*sd);
				int imageViewHeight = (int)(50.0F*sd);
				
				LinearLayout.LayoutParams lllp;
				setOrientation( LinearLayout.HORIZONTAL );
				setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
				// frame0 overlays layout0 and layout1 across the full width; their opposite
				// gravities push left and right content to the two ends.
				FrameLayout frame0 = new FrameLayout(c);
				frame0.setBackgroundColor(backColor);
				lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lllp.setMargins( 0, 0, 0, 0 );
				frame0.setLayoutParams(lllp);
				addView(frame0);
				// 左寄せ用レイアウト
				LinearLayout layout0 = new LinearLayout(c);
				layout0.setBackgroundColor(backColor);
				layout0.setOrientation( LinearLayout.HORIZONTAL );
				layout0.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
				lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lllp.setMargins( 0, 0, 0, 0 );
				layout0.setLayoutParams(lllp);
				frame0.addView(layout0);
				// 右寄せ用レイアウト
				LinearLayout layout1 = new LinearLayout(c);
				layout1.setBackgroundColor(backColor);
				layout1.setOrientation( LinearLayout.HORIZONTAL );
				layout1.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
				lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lllp.setMargins( 0, 0, 0, 0 );
				layout1.setLayoutParams(lllp);
				frame0.addView(layout1);
				// An unrecognized type leaves only the empty frame and the two empty layouts.
				switch (type) {
				case AppStatics.LISTITEMTYPE_TITLE: {
						TextView textView = new TextView(c);
						textView.setTextColor(textColorTitle);
						textView.setTextSize(textSizeTitle);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH_t, defMgnV_t, defMgnH_t, defMgnV_t );
						textView.setLayoutParams(lllp);
						// Only title rows paint the left layout dark gray, which marks a section
						// header.
						layout0.setBackgroundColor(titleBackColor);
						layout0.addView(textView);
						mTextViewList.add(textView);
						ret = true;
					} break;
				case AppStatics.LISTITEMTYPE_SIMPLETEXT: {
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						ret = true;
					} break;
				// Image then text on the left, radio button on the right; the TextView is index 0.
				case AppStatics.LISTITEMTYPE_IMAGE_TEXT_RADIO: {
						//--- ImageView ---
						mImageView = createImageView(c,layout0,imageViewWidth,imageViewHeight);
						//--- TextView ---
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						//--- RadioButton ---
						mRadioButton = new RadioButton(c);
						mRadioButton.setOnCheckedChangeListener(
							new RadioButton.OnCheckedChangeListener() {
								// Reports only when the button becomes checked. An uncheck, such
								// as when another row's button is selected, sends nothing.
								public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
									if (mOnUpdateItemListener!=null) {
										if ( isChecked) {
										    mOnUpdateItemListener.update( CTRLTYPE_RADIOBUTTON, mType, mParam, mId, isChecked);
										}
									}
								}
							});
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Making the button non-focusable lets the row itself keep focus and
						// receive clicks when it sits in a list.
						mRadioButton.setFocusable(false);
						lllp.setMargins( defMgnH, 1, defMgnH, 1 );
						mRadioButton.setLayoutParams(lllp);
						layout1.addView(mRadioButton);
					} break;
				case AppStatics.LISTITEMTYPE_TEXT_CHECK: {
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						mCheckBox = new CheckBox(c);
						mCheckBox.setOnCheckedChangeListener(
							new CheckBox.OnCheckedChangeListener() {
								// Unlike the radio button, it reports both checking and
								// unchecking.
								public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
									if (mOnUpdateItemListener!=null) {
									    mOnUpdateItemListener.update( CTRLTYPE_CHECKBOX, mType, mParam, mId, isChecked);
									}
								}
							});
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						mCheckBox.setFocusable(false);
						lllp.setMargins( defMgnH, 1, defMgnH, 1 );
						mCheckBox.setLayoutParams(lllp);
						layout1.addView(mCheckBox);
					} break;
				// Two texts: index 0 is the larger main label on the left, and index 1 is the
				// smaller size-13 text in the right layout.
				case AppStatics.LISTITEMTYPE_TEXT_TEXT: {
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						textView = new TextView(c);
						textView.setTextColor(textColorSub);
						textView.setTextSize(textSizeSub);
						lllp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout1.addView(textView);
						mTextViewList.add(textView);
					} break;
				case AppStatics.LISTITEMTYPE_TEXT_IMAGE: {
						//--- TextView ---
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						//--- Image ---
						mImageView = createImageView(c,layout0,imageViewWidth,imageViewHeight);
					} break;
				case AppStatics.LISTITEMTYPE_IMAGE_TEXT_CHECK: {
						//--- ImageView ---
						mImageView = createImageView(c,layout0,imageViewWidth,imageViewHeight);
						//--- TextView ---
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						//--- CheckBox ---
						mCheckBox = new CheckBox(c);
						mCheckBox.setOnCheckedChangeListener(
							new CheckBox.OnCheckedChangeListener() {
								public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
									if (mOnUpdateItemListener!=null) {
									    mOnUpdateItemListener.update( CTRLTYPE_CHECKBOX, mType, mParam, mId, isChecked);
									}
								}
							});
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						mCheckBox.setFocusable(false);
						lllp.setMargins( defMgnH, 1, defMgnH, 1 );
						mCheckBox.setLayoutParams(lllp);
						layout1.addView(mCheckBox);
					} break;
				case AppStatics.LISTITEMTYPE_IMAGE_TEXT: {
						//--- Image ---
						mImageView = createImageView(c,layout0,imageViewWidth,imageViewHeight);
						//--- TextView ---
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
					} break;
				case AppStatics.LISTITEMTYPE_FRAMESELECTOR: {
						// Shows the frame templates held in mAppData.mFrameTemplateData_frame, so
						// mAppData must carry that data for this type.
						mFrameTemplateView = new FrameTemplateView(c,mAppData,mAppData.mFrameTemplateData_frame);
						// The height of 1000 is in raw pixels and is not scaled by density, unlike
						// the other sizes.
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1000 );
						lllp.setMargins( 0, 0, 0, 0 );
						mFrameTemplateView.setLayoutParams(lllp);
						layout0.addView(mFrameTemplateView);
					} break;
				case AppStatics.LISTITEMTYPE_TEXT_COLOR: {
						TextView textView = new TextView(c);
						textView.setTextColor(textColor);
						textView.setTextSize(textSize);
						lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lllp.setMargins( defMgnH, defMgnV, defMgnH, defMgnV );
						textView.setLayoutParams(lllp);
						layout0.addView(textView);
						mTextViewList.add(textView);
						//--- ColorPalette ---
						mColorPaletteView = new ColorPaletteView(c);
						// The color swatch is a square with sides of mAppData.mCheckboxHeight, so
						// it matches the checkboxes of other rows.
						lllp = new LinearLayout.LayoutParams(mAppData.mCheckboxHeight, mAppData.mCheckboxHeight );
						lllp.setMargins( defMgnH, 2, defMgnH, 2 );
						mColorPaletteView.setLayoutParams(lllp);
						layout1.addView(mColorPaletteView);
					} break;
				}
			}
		}
		return ret;
	}
	/**
	 * Returns null, and adds nothing, when mAppData or the context is null. With both sizes
	 * positive the view is fixed at that size and FIT_CENTER keeps the image's aspect ratio;
	 * otherwise it wraps its content. The margin is 2 times the density, so 6 px at 3.0.
	 */
	private ImageView createImageView( Context c, LinearLayout layout, int imageViewWidth, int imageViewHeight)
	{
		ImageView ret = null;
		if (mAppData==null || c==null) {
		} else {
			ImageView imageView = new ImageView(c);
			LinearLayout.LayoutParams lllp;
			if (imageViewWidth>0 && imageViewHeight>0) {
				lllp = new LinearLayout.LayoutParams( imageViewWidth, imageViewHeight);
				imageView.setMaxWidth(imageViewWidth);
				imageView.setMaxHeight(imageViewHeight);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			int margine = (int)(2*mAppData.getScaledDensity());
			lllp.setMargins( margine, margine, margine, margine );
			imageView.setLayoutParams(lllp);
			layout.addView(imageView);
			ret = imageView; 
		}
		return ret;
	}
	/**
	 * Index follows creation order, so for TEXT_TEXT rows 0 is the left label and 1 the right
	 * text; an index out of range, or no list yet, gives null.
	 */
	public TextView getTextView( int n )
	{
		TextView ret = null;
		if (mTextViewList!=null) {
			if (n>=0 && n<mTextViewList.size()) {
				ret = mTextViewList.get(n);
			}
		}
		return ret;
	}
	/**
	 * Returns 0 before any layout has been built, and 0 for frame-selector rows, which have no
	 * text.
	 */
	public int getTextViewNum( )
	{
		int ret = 0;
		if (mTextViewList!=null) {
			ret = mTextViewList.size();
		}
		return ret;
	}
	/**
	 * Drops the image from the ImageView when the row leaves the window, so the row no longer
	 * holds a reference to it; errors here are ignored and the super call always runs.
	 */
	@Override
	protected void onDetachedFromWindow( ) {
		try {
			if (mImageView!=null) {
	 			mImageView.setImageDrawable(null);
			}
		} catch (java.lang.Exception ex) {
		}
		super.onDetachedFromWindow();
	}
	
}
