/*
 * Draws one list of FrameTemplateData items as a two-column grid of thumbnail blocks and turns
 * taps into selections. initCtrl() must run with the available width before layout: it derives
 * block and header sizes from that width and sets the view's layout height. Each block's place
 * comes from getBlockRect(), which onDraw() and hitTest() both use, so drawing and touching agree.
 * Rows whose left item has header text are pushed down by a header band. A press highlights the
 * hit block, and on release OnClickListener.onClose() receives the item's id and this view's sub
 * type.
 */
package jp.co.velbemex.cammain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.ixmetor.tools.ToolDbg;
import jp.co.ixmetor.tools.ToolImage;

public class FrameTemplateView extends View {
	public AppData mAppData = null;
	public int mBlockWidth = 0;
	public int mBlockHeight = 0;
	/**
	 * Number of columns; the row arithmetic divides by it.
	 */
	public int mBlockDivNumX = 2;
	public int mCalcedHeight = 0;
	public int mHeaderHeight = 0;
	public FrameTemplateData mFrameTemplateData = null;
	public OnClickListener mOnClickListener = null;
	private boolean mPushed = false;
	private int mHitTest = -1;
	/**
	 * Item type passed to FrameTemplateData to choose which list this view shows; the
	 * three-argument constructor sets it to 0.
	 */
	private int mSubType = 0;
	/**
	 * Cached in initCtrl(); getNumY() uses this rather than the current list size.
	 */
	private int mNumItems = 0;
	
	/**
	 * Implemented by the owner to learn which item was chosen; the returned int is ignored here.
	 */
	static public abstract class OnClickListener {
		abstract public int onClose(int id, int subType);
	}

	public FrameTemplateView(Context context,
			AppData appdata,
			FrameTemplateData frametemplatedata) {
		super(context);
		this.setFocusable(true);
		this.setClickable(true);
		mAppData = appdata;
		mFrameTemplateData = frametemplatedata;
		setBackgroundColor(Color.TRANSPARENT);
		mSubType = 0;
	}

	public FrameTemplateView(Context context,
			AppData appdata,
			FrameTemplateData frametemplatedata,
			int subtype) {
		super(context);
		this.setFocusable(true);
		this.setClickable(true);
		mAppData = appdata;
		mFrameTemplateData = frametemplatedata;
		setBackgroundColor(Color.TRANSPARENT);
		mSubType = subtype;
	}

	/**
	 * Blocks are width/columns wide with a 3:2 ratio, and headers are a third of a block high;
	 * e.g. a width of 720 gives blocks of 360 by 240 and headers of 80.
	 */
	private void updateBlockSize(int clientwidth) {
		mBlockWidth = (clientwidth / mBlockDivNumX);
		mBlockHeight = mBlockWidth * 2 / 3;
		mHeaderHeight = mBlockHeight / 3;
	}
	
	/**
	 * Does nothing when there is no data or no items, leaving the layout params and mCalcedHeight
	 * unchanged.
	 */
	public void initCtrl(int clientwidth) {
		if (mFrameTemplateData == null) {
			return;
		}
		updateBlockSize(clientwidth);
		mNumItems = mFrameTemplateData.size(mSubType);
		if (mNumItems > 0) {
			// Passing getNumY() sums headers over every row; the position one past the last row
			// has no item and adds nothing.
			int allheaderheight = getBlockHeaderHeight(getNumY());
			int w = mBlockWidth * getNumX();
			int h = mBlockHeight * getNumY() + allheaderheight;
			setBackgroundColor(Color.TRANSPARENT);

			int clientw = mAppData.getClientWidth();
			int clienth = mAppData.getClientHeight();
			// The height is at least the larger client dimension and at least the content height
			// h, so the view fills the screen with few items and grows with many.
			if (clienth < clientw) {
				clienth = clientw;
			}
			if (clienth < h) {
				clienth = h;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, clienth);
			lp.setMargins(0, 0, 0, 0);
			setLayoutParams(lp);			

			mCalcedHeight = h;
		}
	}

	private int getNumX() {
		return mBlockDivNumX;
	}

	/**
	 * Rounds up: 5 items in 2 columns give 3 rows.
	 */
	private int getNumY() {
		int ret = 0;
		if (mFrameTemplateData != null) {
			int num = mNumItems;
			ret = (num % mBlockDivNumX == 0) ? (num / mBlockDivNumX)
					: (num / mBlockDivNumX + 1);
		}
		return ret;
	}
	
	public FrameTemplateData.OneItem getItem(int x, int y) {
		int idx = getNumX() * y + x;
		return getItem(idx);
	}

	private FrameTemplateData.OneItem getItem(int index) {
		return (mFrameTemplateData != null) ? (mFrameTemplateData.get(index, mSubType)) : null;
	}

	private int getItemNum() {
		return (mFrameTemplateData != null) ? (mFrameTemplateData.size(mSubType)) : 0;
	}

	/**
	 * Uses block rectangles from the current view width and stops at the first hit. A point in the
	 * empty cell of a short last row, or outside every block, gives -1.
	 */
	private int hitTest(int xPos, int yPos) {
		int ret = -1;
		if (mFrameTemplateData != null) {
			int num = getItemNum();
			Rect rect = new Rect();
			int numx = getNumX();
			int numy = getNumY();
			for (int y = 0; y < numy && ret < 0; y++) {
				for (int x = 0; x < numx && ret < 0; x++) {
					if (getBlockRect(x, y, rect, null)) {
						if (ToolImage.isInRect(rect, xPos, yPos)) {
							int idx = numx * y + x;
							if (idx < num) {
								ret = idx;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ToolDbg.logout("******* FrameTemplateView onTouchEvent "
				+ event.getAction());
		switch (event.getAction()) {
		// A press resets the selection, then records the hit block only if it holds a non-dummy
		// item, so dummies never highlight or fire.
		case MotionEvent.ACTION_DOWN:
			
            mHitTest = -1;
			mPushed = true;
			int hittest = hitTest((int)event.getX(), (int)event.getY());
			ToolDbg.logout("hittest ---> " + hittest);
			
			FrameTemplateData.OneItem item = getItem(hittest);
			if (item != null) {
				if (mFrameTemplateData.isItemTypeDummy(item.mType)) {
					// dummy items cannot be selected
				}
				else {
					mHitTest = hittest;
					invalidate();
				}
			}
			break;
			
		case MotionEvent.ACTION_UP: {
			ToolDbg.logout("ACTION_UP");
			ToolDbg.logout("mHitTest  " + mHitTest);
			// The listener is called only when the press hit a selectable item with a non-negative
			// id. mHitTest stays set afterwards, but it is not drawn because mPushed is now false.
			if (mPushed) {
				mPushed = false;
				if (mHitTest >= 0 && mOnClickListener != null) {
					if (mHitTest >= 0) {
						FrameTemplateData.OneItem item2 = getItem(mHitTest);
						if (item2 != null	&& item2.mId >= 0) {					    
							mOnClickListener.onClose(item2.mId, mSubType);
						}
					}
				}
				invalidate();
			}
		}
			break;

		// Cancel drops the selection without notifying the listener.
		case MotionEvent.ACTION_CANCEL:

			if (mPushed) {
				mPushed = false;
				mHitTest = -1;
				invalidate();
			}
			break;
		}

		// Passing the event on keeps the View's own click and focus handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Draws each block in row-major order: an optional header rule and title above it, a highlight
	 * while pressed, the thumbnail, the caption near the bottom, and a lock icon over locked
	 * items.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int clientwidth = this.getWidth();
		Paint mPaint = new Paint();
		mPaint.setColor(AppStatics.SETTINGVIEW_BACKCOLOR);
		mPaint.setAntiAlias(true);
		
		if (mFrameTemplateData != null) {
			Rect rect_imagearea = new Rect();
			Rect rect_blockarea = new Rect();
			Rect rect_lockarea = new Rect();
			Rect rectSrc = new Rect();
			RectF rectDst = new RectF();

			float textsize = calcTextSize();
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setTextSize(textsize);
			// descent() at the caption size lifts the caption baseline so descenders stay inside
			// the block.
			float textheight = Math.abs(mPaint.descent());

			int numx = getNumX();
			int numy = getNumY();
			for (int y = 0; y < numy; y++) {
				for (int x = 0; x < numx; x++) {
					FrameTemplateData.OneItem item = getItem(x, y);
					if (item != null) {
						getBlockRect(x, y, rect_blockarea, rect_imagearea);
						// ヘッダー部分を描画
						if (item.mHeaderText != null) {
							float headertextsize = textsize * 1.2f;
							mPaint.setTextAlign(Paint.Align.LEFT);
							mPaint.setTextSize(headertextsize);
							mPaint.setColor(Color.WHITE);
							// The rule spans the view width minus a text-size margin on each side,
							// 2 pixels below the block top. The title sits above the block top,
							// inside the band reserved by getBlockHeaderHeight.
							canvas.drawLine(headertextsize, rect_blockarea.top + 2,
									clientwidth - headertextsize, rect_blockarea.top + 2, mPaint);
							canvas.drawText(item.mHeaderText, rect_blockarea.left
									+ headertextsize,
									(float) (rect_blockarea.top - Math
											.abs(mPaint.descent() * 1.2)), mPaint);
						}
						
						// 押して選択されている場合
						if (mPushed && mHitTest >= 0 && (y * numx + x == mHitTest)) {
							mPaint.setColor(AppStatics.FRAMESELECTVIEW_SELCOLOR);
							canvas.drawRect(rect_blockarea, mPaint);
						}

						// 画像を書く
						if (item.mThumbBmp != null) {
							if (ToolImage.getBmpDrawDstRect(item.mThumbBmp,
									rect_imagearea, rectSrc, rectDst)) {
								// Locked thumbnails are drawn at 78 of 255 opacity, about 30
								// percent; alpha is then restored for later drawing.
								mPaint.setAlpha(item.mLocked ? 78
										: 255);
								try {
									canvas.drawBitmap(item.mThumbBmp, rectSrc, rectDst,
											mPaint);
								} catch (Exception e) {
								}
								mPaint.setAlpha(255);
							}
						}
						// テキストを書く
						if (item.mText != null) {
							mPaint.setTextAlign(Paint.Align.CENTER);
							mPaint.setTextSize(textsize);
							mPaint.setColor(Color.WHITE);
							canvas.drawText(item.mText,
									(rect_blockarea.left + rect_blockarea.right) / 2,
									rect_blockarea.bottom - textheight, mPaint);
						}
						
						// ロックされている場合,LockアイコンBMPがセットされている場合
						if (item.mLocked) {
							if (mFrameTemplateData.getBmpLockIcon(item.mLicenseType) != null) {
								// The icon area is the image area inset by a fifteenth of its
								// width and an eighteenth of its height on each side; e.g. a 312
								// by 172 area is inset by 20 and 9 pixels.
								rect_lockarea.left = rect_imagearea.left
										+ rect_imagearea.width()
										/ 15;
								rect_lockarea.right = rect_imagearea.right
										- rect_imagearea.width()
										/ 15;
								rect_lockarea.top = rect_imagearea.top
										+ rect_imagearea.height()
										/ 18;
								rect_lockarea.bottom = rect_imagearea.bottom
										- rect_imagearea.height()
										/ 18;
										if (ToolImage.getBmpDrawDstRect(mFrameTemplateData.getBmpLockIcon(item.mLicenseType),
											rect_lockarea, rectSrc, rectDst)) {
											try {
												canvas.drawBitmap(mFrameTemplateData.getBmpLockIcon(item.mLicenseType), rectSrc,
														rectDst, mPaint);
											} catch (Exception e) {
											}
									}
							}
						}						
					}
				}
			}
		}
	}

	/**
	 * A fifth of the block height by integer division, capped at 20; a 240-pixel block gives 48,
	 * which is capped to 20.
	 */
	private float calcTextSize() {
		float textsize = mBlockHeight / 5;
		if (textsize > 20) {
			textsize = 20;
		}
		return textsize;
	}

	/**
	 * Fills the block rectangle and/or a smaller image rectangle for cell (x, y), returning false
	 * only when both are null. Columns split the actual view width evenly; e.g. column 1 of 2 at
	 * width 720 spans 360 to 720. Rows stack mBlockHeight blocks below the header bands of rows 0
	 * to y.
	 */
	private boolean getBlockRect(int x, int y, Rect area, Rect imagearea) {
		boolean ret = false;
		if (area == null && imagearea == null) {
			return ret;
		}
		int clientwidth = this.getWidth();
		int numx = getNumX();
		int headerheight = getBlockHeaderHeight(y);
		int basetop = mBlockHeight * y + headerheight;
		int l = x * (clientwidth) / numx;
		int r = (x + 1) * (clientwidth) / numx;
		int t = basetop;
		int b = t + mBlockHeight;

		if (area != null) {
			area.left = l;
			area.right = r;
			area.top = t;
			area.bottom = b;
			ret = true;
		}

		// The image area is a block-wide box centred in the column, inset by a tenth of the block
		// height on each side. Its bottom rises further by the text size to leave room for the
		// caption; with 240-pixel blocks dd is 24 and the bottom rises by 44.
		if (imagearea != null) {
			int dd = mBlockHeight / 10;
			imagearea.left = (l + r - mBlockWidth) / 2;
			imagearea.right = imagearea.left + mBlockWidth;
			imagearea.top = t;
			imagearea.bottom = b;
			// 少し小さめの画像矩形にする
			imagearea.left += dd;
			imagearea.right -= dd;
			imagearea.top += dd;
			imagearea.bottom -= (dd + calcTextSize());
			ret = true;
		}

		return ret;
	}

	/**
	 * Adds mHeaderHeight for each row from 0 to y whose left item (index i*2) has header text;
	 * e.g. if rows 0 and 2 start sections, row 2 is pushed down by two headers.
	 */
	private int getBlockHeaderHeight(int y) {
		int ret = 0;
		for (int i = 0; i <= y; i++) {
			int idx = i * 2;
			FrameTemplateData.OneItem item = getItem(idx);
			if (item != null) {
				if (item.mHeaderText != null) {
					ret += mHeaderHeight;
				}
			}
		}
		return ret;
	}
}
