/*
 * Builds a RelativeLayout title bar with a centred title, left and right views, a back button and
 * a number badge drawn over its children. The setters create UIButtons, size them from barHeight
 * or contentHeight, place them with RelativeLayout rules, tag them, and register this bar as their
 * touch listener. Touch callbacks either pop the activity stack for the back button or hand the
 * event to the listener given to setListener. The static fields bgRes, titleColor, normalID and
 * focusID are shared by every bar, so changing them affects bars built afterwards.
 * setNavigationBarRect must run before the contentHeight-sized setters, because it recomputes
 * contentHeight.
 */
package ui;

import activity.BaseActivity;
import activity.base.StackController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.frame.R;

import listener.TouchEventListener;

import util.CommonTools;
import util.StringUtils;

public class UINavigationBar extends RelativeLayout implements TouchEventListener, OnTouchListener {

	public final static int LEFT_BUTTON = 100;
	public final static int CENTER_BUTTON = 200;
	public final static int RIGHT_BUTTON = 300;

	public final static int RIGHT_BUTTON_LEFT = 400;
	public final static int RIGHT_BUTTON_RIGHT = 500;

	public final static int FONT_SIZE = 15;
	/**
	 * Default background, one instance shared by every bar; the constructors use it whenever bgRes
	 * is still -1.
	 */
	public static GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff19bab0, 0xff19b9af });

	/**
	 * -1 means no image resource; setBackGroundImage stores the id here, so later bars start with
	 * that image instead of grad.
	 */
	public static int bgRes = -1;
	/**
	 * -1 selects white in setTitle; Color.WHITE itself equals -1, so both branches give white for
	 * it.
	 */
	private static int titleColor = -1;
	public UIButton backView;
	/**
	 * Drawables for the default back button; setDefaultBack does nothing while normalID is not
	 * positive.
	 */
	public static int normalID = -1;
	public static int focusID = -1;

	private View customLeftView;

	private View customTitleView;

	public boolean showBack = true;
	public int barWidth = UIScreen.screenWidth;
	public int barHeight = StringUtils.dipToPx(50);

	public int wholeHeight = 200;
	public int tag = 1;

	private String noticeLabel;
	private Bitmap icon;

	/**
	 * Seventy percent of the bar height, used to size text and icon buttons; for example barHeight
	 * 150 px gives 105 px. It works as a field initializer because barHeight is declared, and so
	 * initialised, earlier.
	 */
	public int contentHeight = UINavigationBar.this.barHeight * 7 / 10;

	private TouchEventListener listener;
	private TextView titleView;

	private View customRightView;

	public UINavigationBar(Context context) {
		super(context);

		setNavigationBarRect(UIScreen.screenWidth, barHeight);

		if (bgRes != -1) {
			setBackgroundResource(bgRes);
		} else
			setBackgroundDrawable(grad);
	}

	public UINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Width 0 makes setNavigationBarRect use MATCH_PARENT, so a bar inflated from XML spans
		// its parent.
		setNavigationBarRect(0, barHeight);
		if (bgRes != -1) {
			setBackgroundResource(bgRes);
		} else
			setBackgroundDrawable(grad);
	}

	public void setBGDrawable(GradientDrawable grad) {

	}

	public void dispose() {
		// Only clears the references; the child views stay attached to this layout.
		backView = null;
		customLeftView = null;
		customRightView = null;
		titleView = null;
		customTitleView = null;
	}

	public void setNavigationBarRect(int width, int height) {
		// Width 0 maps to MATCH_PARENT for layout, while barWidth still records 0.
		LayoutParams lp = new LayoutParams(width == 0 ? LayoutParams.MATCH_PARENT : width, height);
		setLayoutParams(lp);
		barWidth = width;
		barHeight = height;

		// Children added earlier keep the sizes they were given; only views added after this call
		// use the new contentHeight.
		contentHeight = UINavigationBar.this.barHeight * 7 / 10;
	}

	public void setBackGroundImage(int resID) {
		bgRes = resID;
		setBackgroundResource(resID);
	}

	/**
	 * @return the backView
	 */
	public View getBackView() {
		return backView;
	}

	public float getFontSize() {
		// Converts the pixel height into a text size that setTextSize treats as sp; for example
		// barHeight 150 at density 3 gives 150 / 6.9, about 21.7.
		return (barHeight / (2.3f * UIScreen.density));
	}

	/**
	 * @return the titleView
	 */
	public TextView getTitleView() {
		return titleView;
	}

	public void setTitle(String text) {
		// The title TextView is created once and reused, so repeated calls only change its text,
		// size and colour.
		if (titleView == null) {
			titleView = new TextView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			addView(titleView, lp);
		}
		titleView.setText(text);
		titleView.setTextSize(getFontSize());
		if (titleColor == -1) {
			titleView.setTextColor(Color.WHITE);
		} else {
			titleView.setTextColor(titleColor);
		}
	}

	public static void setTitleColor(int titleColor) {
		UINavigationBar.titleColor = titleColor;
	}

	public void setTitleView(View customTitleView, int width, int height) {
		// Zero width or height means WRAP_CONTENT; each call adds another centred child without
		// removing the previous one.
		width = width == 0 ? LayoutParams.WRAP_CONTENT : width;
		LayoutParams lp = new LayoutParams(width, height == 0 ? LayoutParams.WRAP_CONTENT : height);
		lp.addRule(CENTER_IN_PARENT);
		addView(customTitleView, lp);
		this.customTitleView = customTitleView;
	}

	public void setLeftView(View customView, int width, int height) {
		width = width == 0 ? LayoutParams.WRAP_CONTENT : width;
		LayoutParams lp = new LayoutParams(width, height == 0 ? LayoutParams.WRAP_CONTENT : height);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.setMargins(StringUtils.dipToPx(10), 0, 0, 0);

		addView(customView, lp);
		customLeftView = customView;
	}

	public void setRightView(View customRightView, int width, int height) {
		width = width == 0 ? LayoutParams.WRAP_CONTENT : width;
		LayoutParams lp = new LayoutParams(width, height == 0 ? LayoutParams.WRAP_CONTENT : height);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, StringUtils.dipToPx(10), 0);

		addView(customRightView, lp);
		this.customRightView = customRightView;
	}

	public void setDefaultBack() {
		// A back button only makes sense when another activity lies below the current one on the
		// stack.
		if (StackController.getInstance().getStackSize() > 1 && normalID > 0) {
			setBackView(normalID, focusID);
			showBack = true;
			backView.setTouchListener(this);
		}
	}

	public void setBackView(int normalID, int focusID) {
		// Empty text and colour 0 give an icon-only button, sized barHeight square by the
		// five-argument overload.
		setLeftView(normalID, focusID, "", 0, 0);
		// touchEvent and onTouch find the back button by comparing the sender with this reference.
		backView = (UIButton) customLeftView;
	}

	public void setListener(TouchEventListener listener) {
		this.listener = listener;
	}

	public void setLeftView(String leftText, int color) {
		customLeftView = new UIButton(getContext());
		((UIButton) customLeftView).setIcon(R.drawable.button_gh_normal, R.drawable.button_gh_focus);
		((UIButton) customLeftView).setText(leftText, color);

		// With text the button is twice as wide as it is high, for example 210 x 105 px when
		// contentHeight is 105; without text it is square.
		LayoutParams lp = new LayoutParams((leftText != null) ? (contentHeight * 2) : contentHeight,
				contentHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.setMargins(StringUtils.dipToPx(10), 0, 0, 0);
		addView(customLeftView, lp);
		customLeftView.setTag(LEFT_BUTTON);
		((UIButton) customLeftView).setTouchListener(this);
	}

	public void setLeftView(int normalId, int focusId, String leftText, int color, int focusColor) {
		customLeftView = new UIButton(getContext());
		((UIButton) customLeftView).setIcon(normalId, focusId);
		((UIButton) customLeftView).setRect(barHeight, barHeight);
		((UIButton) customLeftView).setText(leftText, color, focusColor);
		// Sized from barHeight rather than contentHeight, so this button is as tall as the whole
		// bar.
		LayoutParams lp = new LayoutParams(barHeight, barHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.setMargins(StringUtils.dipToPx(10), 0, 0, 0);
		addView(customLeftView, lp);
		customLeftView.setTag(LEFT_BUTTON);
		((UIButton) customLeftView).setTouchListener(this);
	}

	public void setLeftView(int normalId, int focusId, int width, int marginLeft) {
		customLeftView = new UIButton(getContext());
		((UIButton) customLeftView).setIcon(normalId, focusId);
		((UIButton) customLeftView).setRect(width, contentHeight);

		LayoutParams lp = new LayoutParams(width, contentHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_LEFT);
		// marginLeft is in pixels, unlike the fixed 10 dp margin of the other overloads.
		lp.setMargins(marginLeft, 0, 0, 0);

		addView(customLeftView, lp);
		customLeftView.setTag(LEFT_BUTTON);
		((UIButton) customLeftView).setTouchListener(this);
	}

	public void setRightView(String rightText, int color) {
		customRightView = new UIButton(getContext());
		((UIButton) customRightView).setIcon(R.drawable.button_gh_normal, R.drawable.button_gh_focus);
		((UIButton) customRightView).setRect(contentHeight, contentHeight);
		((UIButton) customRightView).setText(rightText, color);

		LayoutParams lp = new LayoutParams((rightText != null) ? (contentHeight * 2) : contentHeight,
				contentHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, StringUtils.dipToPx(10), 0);
		addView(customRightView, lp);
		customRightView.setTag(RIGHT_BUTTON);
		((UIButton) customRightView).setTouchListener(this);
	}

	public void setRightView(int normalId, int focusId, String rightText, int color, int focusColor) {
		customRightView = new UIButton(getContext());
		((UIButton) customRightView).setIcon(normalId, focusId);
		((UIButton) customRightView).setRect(barHeight, barHeight);
		((UIButton) customRightView).setText(rightText, color, focusColor);
		LayoutParams lp = new LayoutParams(barHeight, barHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, StringUtils.dipToPx(10), 0);
		addView(customRightView, lp);
		customRightView.setTag(RIGHT_BUTTON);
		((UIButton) customRightView).setTouchListener(this);
	}

	/**
	 * The button rect stays contentHeight square while its layout width comes from the caller; -1
	 * is passed for both text colours.
	 */
	public void setRightView(int normalId, int focusId, String rightText, int width) {
		customRightView = new UIButton(getContext());
		((UIButton) customRightView).setIcon(normalId, focusId);
		((UIButton) customRightView).setRect(contentHeight, contentHeight);
		((UIButton) customRightView).setText(rightText, -1, -1);
		LayoutParams lp = new LayoutParams(width, contentHeight);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, StringUtils.dipToPx(10), 0);
		addView(customRightView, lp);
		customRightView.setTag(RIGHT_BUTTON);
		((UIButton) customRightView).setTouchListener(this);
	}

	@Override
	public boolean onTouch(View sender, MotionEvent event) {
		// On press, only a sender whose tag reads "TITLE" is forwarded; the buttons built here
		// carry Integer tags, so they never match.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (listener != null) {
				if (sender != null && sender.getTag() != null && sender.getTag().toString().equals("TITLE")) {
					listener.touchEvent(sender, event);
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, the back button needs no listener; every other sender is forwarded only
			// when a listener is set.
			if (backView == sender) {
				// 将该Activity从栈中删除
				StackController.getInstance().popActivity();
				// 关闭栈顶部的Activity
				StackController.getInstance().getTopActivity().finish();
			} else {
				if (listener != null)
					listener.touchEvent(sender, event);
			}
		}
		// Returning true consumes every event, including moves and cancels that are otherwise
		// ignored.
		return true;
	}

	@Override
	public void touchEvent(View sender, MotionEvent event) {
		// Only releases are acted on here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (backView == sender) {
				// A BaseActivity gets a simulated back key with a null KeyEvent, so its own back
				// handling runs; any other activity is finished directly.
				if (StackController.getInstance().getTopActivity() instanceof BaseActivity) {
					((BaseActivity) StackController.getInstance().getTopActivity()).onKeyDown(
							KeyEvent.KEYCODE_BACK, null);
				} else {
					// 关闭栈顶部的Activity
					StackController.getInstance().getTopActivity().finish();

				}
			} else {
				if (listener != null)
					listener.touchEvent(sender, event);
			}
		}
	}

	public void setNoticeLabel(String text, int x) {
		noticeLabel = text;
		// The 36 dp badge bitmap is decoded on the first call only and reused afterwards.
		if (icon == null) {
			icon = StringUtils.readBitmap(getContext(), R.drawable.notice_round, StringUtils.dipToPx(36),
					StringUtils.dipToPx(36));
		}
		// x is the badge's left edge in pixels; postInvalidate schedules a redraw and may be
		// called off the UI thread.
		this.x = x;
		postInvalidate();
	}

	private int x;

	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// A label of "0" hides the badge; nothing is drawn until setNoticeLabel has loaded the
		// icon.
		if (icon != null && !noticeLabel.equals("0")) {
			canvas.drawBitmap(icon, x, 5, null);
			// The paint from CommonTools is shared, so its size and colour are set on every draw.
			CommonTools.getTextPaint().setTextSize(StringUtils.dipToPx(15));

			CommonTools.getTextPaint().setColor(Color.WHITE);
			// Text is centred in the 36 dp circle; at density 2 the circle is 72 px, so 20 px of
			// text starts at x + 25 with a baseline at 5 + 21 + 18 + 2 = 46.
			canvas.drawText(noticeLabel, (x + (StringUtils.dipToPx(36) - CommonTools.getTextPaint()
					.measureText(noticeLabel)) / 2) - 1,
					5 + (StringUtils.dipToPx(36) - StringUtils.dipToPx(15)) / 2 + StringUtils.dipToPx(9) + 2,
					CommonTools.getTextPaint());

		}
	}
}
