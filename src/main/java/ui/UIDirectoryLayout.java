/*
 * Slides its content sideways over the first child beneath it, driven by drags, flings and
 * scripted animations. onFinishInflate wraps the second XML child in a LinearLayout held in child
 * and adds a background strip. Every path moves that wrapper through its horizontal scroll, where
 * 0 is the isOpen position and -(screenWidth - offsetWidth) the other rest position. ACTION_UP
 * passes the release velocity to snapToScreen, and snapToScreen, startAnimation and receiveMessage
 * start the Scroller that computeScroll replays each frame.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import listener.DisposeListener;

import util.StringUtils;

/**
 * 手势打开layout,能将界面向右侧 的右侧收起和收起,和手机QQ主界面类似
 * 
 */
public class UIDirectoryLayout extends FrameLayout implements DisposeListener{

	/**
	 * After onFinishInflate this is the LinearLayout wrapper, not the inflated child; its scrollX
	 * is the slide position and all movement goes through it.
	 */
	private View child;
	/** liner 主要是用作背景刷 */
	private LinearLayout bgLinearLayout;
	/** 收起界面的宽度 */
	public int offsetWidth = UIScreen.screenWidth - StringUtils.dipToPx(120);
	/** 是否是打开状态 */
	public boolean isOpen = true;

	public  float mLastMotionX;
	public  float mLastMotionY;
	/**
	 * Obtained on the first event of a gesture and recycled on ACTION_UP, so each gesture measures
	 * its own velocity.
	 */
	public VelocityTracker mVelocityTracker;
	private int delta;
	private float x = 0;
	private float y = 0;
	/** 是否需要动画 */
	public boolean isNeedAnimation = true;
	/** 是否需要滑动 */
	public boolean isNeedScroll;

	private Paint p = new Paint();
	/**
	 * In pixels per second, because velocity is computed per 1000 ms; a faster release in either
	 * direction toggles the state.
	 */
	public static final int SNAP_VELOCITY = 300;

	public Scroller scroller;
	private final int animationTime = 800;

	public UIDirectoryLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		setWillNotDraw(false);
	}

	public UIDirectoryLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		setWillNotDraw(false);
		invalidate();
		// Reads android:tag from the XML; when it is present, the layout starts at the collapsed
		// offset with no intro animation, and drags from scrollX 0 are refused.
		String tagStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
		if (tagStr != null) {
			isNeedAnimation = false;
			isNeedScroll = true;
			isOpen = false;
			// The tag must parse as an integer or parseInt throws; if dipToPx(80) is 160 on a
			// 1080-px screen, tag 80 gives offsetWidth 1080 - 160 = 920.
			offsetWidth = UIScreen.screenWidth - StringUtils.dipToPx(Integer.parseInt(tagStr));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (!isOpen) {
			// When not open, the content's left edge sits at screenWidth - offsetWidth, so a down
			// on the content is taken for dragging while touches left of it still reach the view
			// beneath.
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > UIScreen.screenWidth - offsetWidth) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		if(mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);

		// A touch halts any running animation so the finger takes over from the current position.
		if (!scroller.isFinished())
			scroller.abortAnimation();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = event.getX();

			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				return true;
			} else {
				// Returning false on the down means the rest of the gesture is not delivered here,
				// so with isNeedScroll the content cannot be dragged from scrollX 0.
				if(isNeedScroll && child.getScrollX() == 0)
					return false;
				return true;
			}
		case MotionEvent.ACTION_MOVE:
			final int deltaX = (int) (mLastMotionX - event.getX());
			// A move applies only while width + scrollX + deltaX stays at least offsetWidth, so the
			// content never goes right of its collapsed place; width 1080, offsetWidth 720, scrollX
			// -360 accepts deltaX >= 0. Skipped moves keep mLastMotionX.
			if (getWidth() + child.getScrollX() + deltaX < offsetWidth)
				return true;

			// Scrolls only if the result stays at or below 0, so the content never moves left of
			// its open position; changeWidth runs either way.
			if( child.getScrollX() + deltaX <= 0)
				child.scrollBy(deltaX, 0);
			changeWidth();

			mLastMotionX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int) velocityTracker.getXVelocity();
			snapToScreen(xVelocity);
			// 释放VelocityTracker
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return true;
	}

	public void childScroll(int delta) {
		child.scrollBy(delta, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		LinearLayout childlinearLayout = new LinearLayout(getContext());
		childlinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Needs at least two XML children, the second a UIDirectortChildLayout, for this cast and
		// call to succeed.
		child = this.getChildAt(1);
		
		((UIDirectortChildLayout)this.getChildAt(1)).setDirectoryLayout(this);

		// After this remove and the two adds, the order is first child, wrapper, background, so
		// getChildAt(1) below returns the wrapper.
		this.removeView(child);
		childlinearLayout.addView(child);
		this.addView(childlinearLayout);

		// Added last, so it is drawn above the wrapper; changeWidth sizes it to the revealed gap.
		bgLinearLayout = new LinearLayout(getContext());
		childlinearLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(bgLinearLayout);
		child = this.getChildAt(1);
		
		// Both branches start at the collapsed offset; with animation, the handler message fires
		// after 1000 ms and receiveMessage slides the content to 0.
		if(isNeedAnimation) {
			child.scrollTo(-UIScreen.screenWidth + offsetWidth, 0);
			handler.sendMessageDelayed(Message.obtain(), 1000);
		} else {
			child.scrollTo(-UIScreen.screenWidth + offsetWidth, 0);
		}

	}
	
	public void receiveMessage(Object body) {
		if (scroller != null) {
			//正规我打开
			scroller.startScroll(-UIScreen.screenWidth + offsetWidth, 0, UIScreen.screenWidth - offsetWidth, 0, animationTime);
			invalidate();
		}
	}
	
	
	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops the invalidate
		// loop.
		if (scroller != null && scroller.computeScrollOffset()) {
			child.scrollTo(scroller.getCurrX(), 0);
			changeWidth();
			invalidate();
		}
	}

	/**
	 * Same flow as onTouchEvent minus the width check.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);

		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			mLastMotionX = event.getX();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				return true;
			} else {
				if (isNeedScroll && child.getScrollX() == 0)
					return false;
				return true;
			}
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - event.getX());

			// Without the width check, a rightward drag here is limited only by keeping scrollX at
			// or below 0.
			if( child.getScrollX() + deltaX <= 0)
				child.scrollBy(deltaX, 0);
			changeWidth();
			mLastMotionX = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int xVelocity = (int) velocityTracker.getXVelocity();
			snapToScreen(xVelocity);
			// 释放VelocityTracker
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}
		return true;
	}

	/**
	 * 宽度改变，改变颜色
	 */
	public void changeWidth() {
		bgLinearLayout.setBackgroundColor(0);
		int width = child.getScrollX();
		int proView = (width * 100 / (getWidth() - offsetWidth)) + 100;
		ViewGroup.LayoutParams layoutParams = bgLinearLayout.getLayoutParams();
		// The strip's width equals the revealed gap: scrollX -360 gives width 360, and scrollX 0
		// hides it.
		layoutParams.width = -child.getScrollX();
		bgLinearLayout.requestLayout();
	}

	/**
	 * 手指抬起时，需要补偿动画
	 * 
	 * @param velocityX
	 */
	public void snapToScreen(int velocityX) {
		// Width and screenWidth 1080, offsetWidth 720: open at scrollX -600 gives 600 > 540, so
		// delta = -(-600 + 360) = 240 and the content settles at -360.
		if (isOpen && (Math.abs(child.getScrollX()) > getWidth() / 2 || Math.abs(velocityX) > Math.abs(SNAP_VELOCITY))) {
			delta = -(child.getScrollX() + UIScreen.screenWidth - offsetWidth);
			isOpen = false;
		} else if (!isOpen && (Math.abs(child.getScrollX() + getWidth()) > getWidth() / 2 || Math.abs(velocityX) > Math.abs(SNAP_VELOCITY))) {
			// Not open at scrollX -360: |-360 + 1080| = 720 > 540, so delta = 360 and the content
			// returns to 0.
			delta = -child.getScrollX();
			isOpen = true;
		} else {
			// Neither test passed, so the content returns to the rest position of its current
			// state.
			delta = isOpen ? -child.getScrollX() : -(child.getScrollX() + UIScreen.screenWidth - offsetWidth);
		}

		scroller.startScroll(child.getScrollX(), 0, delta, 0, animationTime);
		invalidate();
	}

	/**
	 * 切换打开/收起状态的动画
	 */
	public void startAnimation() {
		if (isOpen) {
			delta = -(child.getScrollX() + UIScreen.screenWidth - offsetWidth);
		} else {
			delta = -child.getScrollX();
		}
		// isOpen flips before the Scroller moves, so it already names the target state during the
		// animation.
		isOpen = !isOpen;

		scroller.startScroll(child.getScrollX(), 0, delta, 0, animationTime);
		invalidate();
	}


	/**
	 * 释放本次对象
	 */
	@Override
	public void dispose() {
		// Once scroller is null, computeScroll and receiveMessage do nothing.
		bgLinearLayout = null;
		scroller = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		p = new Paint();

		// Eleven one-pixel columns just left of the content edge at x = -scrollX, each black with
		// lower alpha than the one to its right, form a shadow drawn over the children.
		p.setColor(0x90000000);
		canvas.drawRect(-child.getScrollX() -1, 0, -child.getScrollX(), getHeight(), p);
		p.setColor(0x80000000);
		canvas.drawRect(-child.getScrollX() -2 , 0, -child.getScrollX() -1, getHeight(), p);
		p.setColor(0x70000000);
		canvas.drawRect(-child.getScrollX() -3 , 0, -child.getScrollX() -2, getHeight(), p);
		p.setColor(0x60000000);
		canvas.drawRect(-child.getScrollX() -4 , 0, -child.getScrollX() -3, getHeight(), p);
		p.setColor(0x50000000);
		canvas.drawRect(-child.getScrollX() -5 , 0, -child.getScrollX() -4, getHeight(), p);
		p.setColor(0x40000000);
		canvas.drawRect(-child.getScrollX() -6 , 0, -child.getScrollX() -5, getHeight(), p);
		p.setColor(0x32000000);
		canvas.drawRect(-child.getScrollX() -7 , 0, -child.getScrollX() -6, getHeight(), p);
		p.setColor(0x23000000);
		canvas.drawRect(-child.getScrollX() -8 , 0, -child.getScrollX() -7, getHeight(), p);
		p.setColor(0x16000000);
		canvas.drawRect(-child.getScrollX() -9 , 0, -child.getScrollX() -8, getHeight(), p);
		p.setColor(0x10000000);
		canvas.drawRect(-child.getScrollX() -10 , 0, -child.getScrollX() -9, getHeight(), p);
		p.setColor(0x05000000);
		canvas.drawRect(-child.getScrollX() -11 , 0, -child.getScrollX() -10, getHeight(), p);
	}
	
	
	/**
	 * The empty Message from onFinishInflate leaves obj null, and receiveMessage ignores its
	 * argument.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			receiveMessage(msg.obj);
		}
	};
}
