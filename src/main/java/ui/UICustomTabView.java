/*
 * Draws a row of equal-width tabs, each filled with one of five vertical gradients that repeat by
 * index, with a gray bar along the bottom and a red notched marker under the chosen tab. addItem
 * must be called before the first draw, because draw divides the view width by the item count and
 * reads each label from the list. A tap, taken as an ACTION_UP with no movement, picks the cell
 * under the down point and starts a Scroller from the marker's current x to that cell's left edge.
 * computeScroll then copies the scroller position into scrollX on each frame and calls the
 * listener when the scroller reaches its final x.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.Vector;

import listener.DisposeListener;
import listener.TouchEventListener;

import util.StringUtils;

/**
 * 带渐变背景和选中箭头的选项卡视图
 */
public class UICustomTabView extends View implements DisposeListener {
	public static final int STOCK_TYPE = 1;
	public static final int FUND_TYPE = 2;
	private Bitmap rightArrow;
	private Bitmap leftArrow;
	/**
	 * Kept only for callers through the getter and setter; nothing in this class reads it.
	 */
	private int recordID;
	private int itemSize;
	private Vector<String> optionList;
	private int itemWidth;
	private LinearLayout mainView;
	/**
	 * Holds the position of the last ACTION_DOWN; ACTION_UP uses its x to find the tapped cell.
	 */
	private Point downPoint = new Point();
	private TouchEventListener touchEventListener;
	private boolean isMoved;
	private int selectedIndex = 0;
	private final Path path = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int redColor = -589549;
	private final int grayColor = 0xFFBFBFBF;
	/**
	 * Sets both the height of the bottom bar and the size of the notch: the notch rises arrowW
	 * above the bar and is 2*arrowW wide.
	 */
	private int arrowW = StringUtils.dipToPx(4.0F);
	private Shader mShader_1, mShader_2, mShader_3, mShader_4, mShader_5;
	private Shader shader;
	/**
	 * Left edge in pixels of the selection marker; it is moved only by the scroller, toward
	 * selectedIndex*itemWidth.
	 */
	private int scrollX = 0;
	private Scroller mScroller;
	/**
	 * Half the pixels left over when the width is not a multiple of itemSize; for example, width
	 * 320 with 3 items gives itemWidth 106, a remainder of 2 and a margin of 1.
	 */
	private int marginLeft;
	/**
	 * Stays -1 until the first draw sets it to two fifths of the view height.
	 */
	private int textSize = -1;

	public UICustomTabView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public UICustomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	/**
	 * 资源回收
	 */
	@Override
	public void dispose() {
		if (rightArrow != null)
			rightArrow.recycle();
		if (leftArrow != null)
			leftArrow.recycle();
		if (mainView != null)
			mainView.removeAllViews();
		rightArrow = null;
		leftArrow = null;
		mainView = null;

	}

	public int getScrollWidth() {
		return 0;
	}

	public void setScrollWidth(int scrollWidth) {

	}

	@Override
	public void draw(Canvas canvas) {
		itemWidth = getWidth() / itemSize;
		if ((itemWidth * itemSize) < getWidth()) {
			marginLeft = (getWidth() - itemWidth * itemSize) / 2;
		}
		// The gradients and the text size are built once, on the first draw, when the height is
		// known; they keep that first height afterwards.
		if (mShader_1 == null) {
			initBG(getHeight() - arrowW);
			textSize = getHeight() * 2 / 5;
		}
		shader = null;
		for (int i = 0; i < itemSize; i++) {
			// The five gradients repeat every five tabs, so tab 5 reuses the first one, tab 6 the
			// second, and so on.
			switch (i % 5) {
			case 0:
				shader = mShader_1;
				break;
			case 1:
				shader = mShader_2;
				break;
			case 2:
				shader = mShader_3;
				break;
			case 3:
				shader = mShader_4;
				break;
			case 4:
				shader = mShader_5;
				break;
			default:
				break;
			}
			// Cell i covers x from i*itemWidth to (i+1)*itemWidth; marginLeft is not added here.
			final int left = i * itemWidth;
			mPaint.setShader(shader);// 设置矩形
			canvas.drawRect(left, 0, itemWidth + left, getHeight(), mPaint);
			paint.setColor(0xffffffff);// 设置文字
			paint.setTextSize(textSize);// 设置文字
			// The text is centered by its measured width; for the baseline, height 50, arrowW 8
			// and textSize 20 give (50-8-20)/2 + 26 = 37.
			canvas.drawText(
					optionList.get(i),
					(itemWidth - paint.measureText(optionList.get(i))) / 2
							+ left,
					(getHeight() - arrowW - paint.getTextSize()) / 2
							+ paint.getTextSize() * 13.0F / 10.0F, paint);
			paint.setColor(0xff000000);// 设置分割线条
			// The dividers on both edges of each cell stop at the top of the bottom bar.
			canvas.drawLine(itemWidth + left, 0, itemWidth + left, getHeight()
					- arrowW, paint);
			canvas.drawLine(left, 0, left, getHeight() - arrowW, paint);

		}
		// 绘制底部
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		// The gray bar spans all the cells plus both margins.
		canvas.drawRect(0, getHeight() - arrowW,
				itemSize * itemWidth + marginLeft * 2, getHeight(), paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff000000);
		// 底部分割线
		canvas.drawLine(0, getHeight() - arrowW, getWidth(), getHeight()
				- arrowW, paint);

		// 选中项的箭头背景
		path.reset();
		// The path traces a cell-wide strip from the top of the bar to the bottom of the view,
		// with a triangle centered in the cell rising arrowW above the bar.
		path.moveTo(scrollX, getHeight() - arrowW);
		path.lineTo(scrollX + itemWidth / 2 - arrowW, getHeight() - arrowW);
		path.lineTo(scrollX + itemWidth / 2, getHeight() - arrowW * 2);
		path.lineTo(scrollX + itemWidth / 2 + arrowW, getHeight() - arrowW);
		path.lineTo(scrollX + itemWidth, getHeight() - arrowW);
		path.lineTo(scrollX + itemWidth, getHeight());
		path.lineTo(scrollX, getHeight());
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(redColor);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff000000);
		// 箭头线条
		canvas.drawLine(scrollX, getHeight() - arrowW, scrollX + itemWidth / 2
				- arrowW, getHeight() - arrowW, paint);
		canvas.drawLine(scrollX + itemWidth / 2 - arrowW, getHeight() - arrowW,
				scrollX + itemWidth / 2, getHeight() - arrowW * 2, paint);
		canvas.drawLine(scrollX + itemWidth / 2,
				getHeight() - arrowW * 2, scrollX + itemWidth / 2 + arrowW,
				getHeight() - arrowW, paint);
		canvas.drawLine(scrollX + itemWidth / 2 + arrowW,
				getHeight() - arrowW, scrollX + itemWidth, getHeight()
						- arrowW, paint);

		// The paint is still STROKE here, so the margin rectangles are drawn as outlines only.
		canvas.drawRect(0, 0, marginLeft, getHeight(), paint);
		canvas.drawRect(getWidth() - marginLeft, 0, getWidth(), getHeight(),
				paint);

	}

	/**
	 * 初始化各选项的渐变背景
	 * 
	 * @param height
	 */
	private void initBG(int height) {
		// Each gradient runs down from y 0 to the given height, which is the top of the bottom
		// bar; CLAMP holds the end color below that.
		mShader_1 = new LinearGradient(0, 0, 0, height, -1739192,
				-5752565, Shader.TileMode.CLAMP);
		mShader_2 = new LinearGradient(0, 0, 0, height, -1400258,
				-5282558, Shader.TileMode.CLAMP);
		mShader_3 = new LinearGradient(0, 0, 0, height, -12674194,
				-16622033, Shader.TileMode.CLAMP);
		mShader_4 = new LinearGradient(0, 0, 0, height, -12738405,
				-16751776, Shader.TileMode.CLAMP);
		mShader_5 = new LinearGradient(0, 0, 0, height, -7517026,
				-11398813, Shader.TileMode.CLAMP);

	}

	/**
	 * Keeps the caller's vector itself and records its size at this moment; draw reads the labels
	 * from the vector each time.
	 */
	public void addItem(Vector<String> option) {
		optionList = option;
		itemSize = option.size();

	}

	/**
	 * 设置当前选中项的索引
	 * 
	 * @param index
	 */
	public void setIndex(int index) {
		// Only changes the value returned by getSelectedIndex; draw places the marker from
		// scrollX, so the marker stays where it is.
		selectedIndex = index;
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; each frame copies the current x into scrollX and
		// invalidates to get the next frame.
		if (mScroller.computeScrollOffset()) {
			// When the animation reaches its target, it forces the scroller to finish and calls
			// the listener with a null event; the listener can read getSelectedIndex.
			if (mScroller.getFinalX() == mScroller.getCurrX()) {
				mScroller.forceFinished(true);
				if (touchEventListener != null) {
					touchEventListener.touchEvent(this, null);
				}
			}
			scrollX = mScroller.getCurrX();
			invalidate();
		}
	}

	/**
	 * 设置监听
	 * 
	 * @param touchEventListener
	 */
	public void setTouchListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes every event, so the events do not reach the parent.
		if (!isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = (int) event.getX();
			downPoint.y = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 拖动不做处理
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!isMoved) {
				// The tapped cell comes from the x of the down event, using the itemWidth computed
				// by the last draw. The leftover pixels on the right belong to the last cell.
				selectedIndex = Math.min(downPoint.x / itemWidth, itemSize - 1);
				// This scrolls from scrollX to the cell's left edge over 600 ms; for example,
				// itemWidth 100, scrollX 0 and a tap at x 250 give index 2 and dx 200.
				mScroller.startScroll(scrollX, 0, selectedIndex * itemWidth
						- scrollX, 0, 600);
				postInvalidate();
			}
			isMoved = false;

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isMoved = false;
		}

		return true;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}
}
