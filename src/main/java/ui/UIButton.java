/*
 * Draws a custom button from bitmap or nine-patch backgrounds, an optional centered icon, optional
 * side icons and a text label, and switches to focus images and colors while pressed. The
 * constructor and the setIcon and setImageID methods only store resource IDs. draw loads the
 * images from those IDs lazily when it first runs. onTouchEvent sets the focus flag on press,
 * clears it on release and then calls the TouchEventListener; after the seven-argument setIcon, a
 * release over the right icon area clears the text instead. dispose drops the listener and the
 * text.
 */
package ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.frame.R;

import listener.DisposeListener;
import listener.TouchEventListener;

import util.CommonTools;
import util.StringUtils;

public class UIButton extends View implements DisposeListener {
	private String text;
	private int textSize;
	private int textColor;
	private int textColorFocus;
	private TouchEventListener touchEventListener;
	private Bitmap normalIcon = null;
	private Bitmap focusIcon = null;
	
	private Bitmap normalCenterIcon = null;
	private Bitmap focusCenterIcon = null;
	private int normalCenterID;
	private int focusCenterID;
	
	private NinePatchDrawable normalIconNine = null;
	private NinePatchDrawable focusIconNine = null;
	
	private NinePatchDrawable normalCenterIconNine = null;
	private NinePatchDrawable focusCenterIconNine = null;
	private int normalID;
	private int focusID;
	private boolean isFocus;
	private boolean isNineDrawable;
	private boolean hasDelete;
	private int width;
	private int height;
	private int iconWidth;
	private int iconHeight;
	public int tagID;
	private Rect rect;
	private Bitmap addtionalIcon;
	private int addtionalIconID;
	private Bitmap addtionalIconLeft = null;
	private Bitmap addtionalIconRight = null;
	private int leftIconMargin;
	private int rightIconMargin;
	private int centerH;
	private int textGravity = 0;
	
	public UIButton(Context context) {
		super(context);
	}
	
	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fontColor defaults to 0xffffffff and also serves as the focus color until a setText or
		// setTextColor call sets another one.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customUIAttrs);
		normalID = a.getResourceId(R.styleable.customUIAttrs_icon, 0);
		focusID = a.getResourceId(R.styleable.customUIAttrs_iconFocus, 0);
		text = a.getString(R.styleable.customUIAttrs_text);
		textColor = a.getInt(R.styleable.customUIAttrs_fontColor, 0xffffffff);
		textColorFocus = textColor;
		a.recycle();
		// Size comes from the layout's android:layout_width and layout_height strings.
		// android:text, when set, replaces the text read from the styled attributes above.
		String widthTX = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
		String heightTX = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
		// These sizes are replaced in draw by the view's actual size before anything is loaded.
		width = StringUtils.stringToPX(widthTX);
		height = StringUtils.stringToPX(heightTX);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text") != null)
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", Gravity.CENTER_VERTICAL);
	}
	
	public void setIcon(int normalID, int focusID) {
		this.normalID = normalID;
		this.focusID = focusID;
	}
	
	public void setIcon(int normalID, int focusID, int addtionalIconID, int leftIconMargin, int rightIconMargin, int gravity) {
		this.normalID = normalID;
		this.focusID = focusID;
		// Only one side icon is loaded: the left one when leftIconMargin is positive, otherwise
		// the right one when rightIconMargin is positive, and none when both are zero or less.
		if (leftIconMargin > 0) {
			this.leftIconMargin = leftIconMargin;
			this.addtionalIconLeft= StringUtils.readBitmap(getContext(), addtionalIconID);
		} else if (rightIconMargin > 0) {
			this.rightIconMargin = rightIconMargin;
			this.addtionalIconRight = StringUtils.readBitmap(getContext(), addtionalIconID);
		}
		this.textGravity =gravity;
	}
	
	public void setIcon(int normalID, int focusID, int addtionalLeftID, int addtionalIconID, int leftIconMargin, int rightIconMargin, int gravity) {
		this.normalID = normalID;
		this.focusID = focusID;
		this.addtionalIconLeft= StringUtils.readBitmap(getContext(), addtionalLeftID);
		this.addtionalIconRight = StringUtils.readBitmap(getContext(), addtionalIconID);
		if (leftIconMargin > 0)
			this.leftIconMargin = leftIconMargin;
		if (rightIconMargin > 0)
			this.rightIconMargin = rightIconMargin;
		this.textGravity = gravity;
		// Marks the right icon as a delete control: touches beyond the right margin clear the
		// text, and the label is centered instead of being placed after an icon.
		this.hasDelete = true;
	}
	
	/**
	 * Nine-patch mode makes draw cast both resources to NinePatchDrawable and stretch them over
	 * the icon rectangle.
	 */
	public void setIcon(int normalID, int focusID, boolean isNineDrawable) {
		this.normalID = normalID;

		this.focusID = focusID;
		this.isNineDrawable = isNineDrawable;
	}
	
	public void setCenterIcon(int normalCenterID, int focusCenterID, boolean isNineDrawable, boolean isCenter) {
		this.normalCenterID = normalCenterID;
		this.focusCenterID = focusCenterID;
		this.isNineDrawable = isNineDrawable;
	}
	
	public void setRect(int width, int height) {
		this.width = width;
		this.height = height;

	}
	
	/**
	 * A positive iconWidth makes draw size the background to this rectangle and center the bitmap
	 * in the view instead of filling it.
	 */
	public void setIconRect(int width, int height) {
		this.iconWidth = width;
		this.iconHeight = height;
		
		this.postInvalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Loading runs while normalIcon is null; in bitmap mode it is set here, so loading happens
		// once, while in nine-patch mode it stays null and the drawables are fetched again on each
		// draw.
		if (normalIcon == null) {
			width = getWidth();
			height = getHeight();
			if (iconWidth > 0) {
				width = iconWidth;
				height = iconHeight;
			}
			if (isNineDrawable) {
				normalIconNine = (NinePatchDrawable) getContext().getResources().getDrawable(normalID);
				focusIconNine = (NinePatchDrawable) getContext().getResources().getDrawable(focusID);
				if (normalCenterID > 0) {
					// The centered icon is two thirds of the height: a height of 90 gives a 60 by
					// 60 square drawn at vertical offset 15.
					centerH = height*2/3;
					normalCenterIconNine = (NinePatchDrawable) getContext().getResources().getDrawable(normalCenterID);
					if (normalCenterID == focusCenterID) {
						focusCenterIconNine = normalCenterIconNine;
					} else
						focusCenterIconNine = (NinePatchDrawable) getContext().getResources().getDrawable(focusCenterID);
				}
				rect = new Rect(0, 0, width, height);
			} else {
				// With no normal image ID nothing is drawn, not even the text.
				if (normalID == 0)
					return;
				normalIcon = StringUtils.readBitmap(getContext(), normalID, width, height);
				focusIcon = StringUtils.readBitmap(getContext(), focusID, width, height);
				if (normalCenterID > 0) {
					centerH = height*2/3;
					normalCenterIcon = StringUtils.readBitmap(getContext(), normalCenterID, centerH, centerH);
					if (normalCenterID == focusCenterID) {
						focusCenterIcon = normalCenterIcon;
					} else
						focusCenterIcon = StringUtils.readBitmap(getContext(), focusCenterID, centerH, centerH);
				}
				if (addtionalIconID > 0) {
					addtionalIcon = StringUtils.readBitmap(getContext(), addtionalIconID);
				}
			}
			
			// Text size is two fifths of the view height, for example 36 for a height of 90.
			textSize = getHeight()*2 / 5;
		}
		// Size and color are set on the CommonTools paint on every draw, before any text is
		// measured or drawn.
		CommonTools.getTextPaint().setTextSize(textSize);
		if (isFocus)
			CommonTools.getTextPaint().setColor(textColorFocus);
		else 
			CommonTools.getTextPaint().setColor(textColor);
		if (isNineDrawable) {
			if (isFocus) {
				focusIconNine.setBounds(rect);
				focusIconNine.draw(canvas);
				if (focusCenterIconNine != null) {
					Rect tRect = new Rect(
							(getWidth()-centerH)/2, (height-centerH)/2, (getWidth()-centerH)/2+centerH, (height-centerH)/2+centerH);
					focusCenterIconNine.setBounds(tRect);
					focusCenterIconNine.draw(canvas);	
				}
			} else {
				normalIconNine.setBounds(rect);
				normalIconNine.draw(canvas);
				if (normalCenterIconNine != null) {
					Rect tRect = new Rect(
							(getWidth()-centerH)/2, (height-centerH)/2, (getWidth()-centerH)/2+centerH, (height-centerH)/2+centerH);
					normalCenterIconNine.setBounds(tRect);
					normalCenterIconNine.draw(canvas);	
				}
			}
		} else {
			if (iconWidth > 0) {
				canvas.drawBitmap(isFocus ? focusIcon : normalIcon, (getWidth()-iconWidth)/2, (getHeight()-iconHeight)/2, null);
			} else
				canvas.drawBitmap(isFocus ? focusIcon : normalIcon, 0, 0, null);
			if (normalCenterIcon != null) {
				canvas.drawBitmap(isFocus ? focusCenterIcon : normalCenterIcon, (getWidth()-centerH)/2, (height-centerH)/2, null);
			}
			// Side icons are drawn only when a margin is positive: the left one 5 px from the left
			// edge, the right one rightIconMargin dp plus 2 px in from the right edge, both
			// centered vertically.
			if (leftIconMargin > 0 || rightIconMargin > 0) {
				if (addtionalIconLeft != null)
					canvas.drawBitmap(addtionalIconLeft, 5, (height-addtionalIconLeft.getHeight())/2, null);
				if (addtionalIconRight != null) {
					canvas.drawBitmap(addtionalIconRight, getWidth()-StringUtils.dipToPx(rightIconMargin)-2, (height-addtionalIconRight.getHeight())/2, null);
				}
				if (addtionalIcon != null) {
					canvas.drawBitmap(addtionalIcon, getWidth()-StringUtils.dipToPx(rightIconMargin)-addtionalIcon.getWidth(), (height-addtionalIcon.getHeight())/2, null);
				}
			}
		}
		// The baseline is the top of a centered band two fifths of the height tall, plus nine
		// tenths of the text size: a height of 100 with size 40 gives 30 + 36 = 66.
		if (text != null) {
			// With the one side icon of the six-argument setIcon, text is placed after it: left icon
			// width plus twice the left margin, or otherwise at rightIconMargin dp.
			if (!hasDelete && (leftIconMargin > 0 || rightIconMargin > 0)) {
				canvas.drawText(
						text, 
						leftIconMargin > 0 ? 
								(addtionalIconLeft.getWidth() + leftIconMargin * 2) 
						: 
							StringUtils.dipToPx(rightIconMargin),
						(getHeight()-(getHeight()*2 / 5))/2+CommonTools.getTextPaint().getTextSize()*9/10, 
						CommonTools.getTextPaint());
			} else {
				// When there is no single side icon, or when both delete-mode icons are set, the
				// label is centered horizontally using its measured width.
				canvas.drawText(
						text, 
						(getWidth() - CommonTools.getTextPaint().measureText(text))/2,
						(getHeight()-(getHeight()*2 / 5))/2+CommonTools.getTextPaint().getTextSize()*9/10, 
						CommonTools.getTextPaint());
			}
			if (text.equals("查询")) {
				int a = 0 ;
				a++;
			}
		}
	}

	/**
	 * 设置按钮字符
	 * @param text 非焦点字符
	 * @param textColor 非焦点字符颜色
	 */
	public void setText(String text, int textColor) {
		this.text = text;
		this.textColor = textColor;
		this.textColorFocus = textColor;
		// postInvalidate schedules a redraw and may be called from a thread other than the UI
		// thread.
		this.postInvalidate();
	}

	/**
	 * 设置按钮字符
	 * @param text 焦点和非焦点字符是一样的
	 */
	public void setText(String text) {
		this.text = text;
		this.postInvalidate();
	}

	/**
	 * 设置按钮字符
	 * @param text 非焦点字符
	 * @param textColor 非焦点字符颜色
	 * @param textColorFocus 焦点字符颜色
	 */
	public void setText(String text, int textColor, int textColorFocus) {
		this.text = text;
		this.textColor = textColor;
		this.textColorFocus = textColorFocus;
		this.postInvalidate();
	}

	/**
	 * 设置按钮字符颜色
	 * @param textColor
	 * @param textColorFocus
	 */
	public void setTextColor(int textColor, int textColorFocus) {
		this.textColor = textColor;
		this.textColorFocus = textColorFocus;
		this.postInvalidate();
	}
	
	/**
	 * 设置按钮的图片
	 * @param nomarlIconID 非焦点图片
	 * @param highLightIconID 焦点图片
	 */
	public void setImageID(int nomarlIconID, int highLightIconID) {
		// Like the setIcon overloads, this only stores IDs; in bitmap mode draw reads them only
		// while normalIcon is still null, so after the first load they do not change the images
		// shown.
		this.normalID = nomarlIconID;
		this.focusID = highLightIconID;
	}
	
	/**
	 * 设置按钮的长度和宽度<br>
	 * 如果长度或者宽度大于0，那么对应的LayoutParams也会改变
	 * @param width
	 * @param height
	 */
	public void reSetSize(int width, int height) {
		this.width = width;
		this.height = height;
		// FILL_PARENT is negative, so it is let through by name; other sizes of zero or less leave
		// the layout params unchanged, and the view must already have layout params.
		if (width > 0 || width == ViewGroup.LayoutParams.FILL_PARENT) {
			getLayoutParams().width = width;
		}
		if (height > 0)
			getLayoutParams().height = height;
	}
	
	/**
	 * The width is measured with the current settings of the CommonTools paint, which draw changes
	 * on each call.
	 */
	public int getLabelWidth() {
		if (text != null)
			return (int) CommonTools.getTextPaint().measureText(text);
		else
			return 0;
	}
	
	public void setFocus(boolean isFocus) {
	}
	
	public void setTouchListener(TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
	}
	
	public void setButtonLabel(String title, int color) {
		
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The delete area is the strip to the right of the width minus rightIconMargin dp;
				// a press there does not show focus.
				if (hasDelete && event.getX() > getWidth()-StringUtils.dipToPx(rightIconMargin)) {
					
				} else {
					isFocus = true;
					postInvalidate();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release in the delete area clears the text without calling the listener;
				// everywhere else the listener receives the up event.
				if (hasDelete && event.getX() > getWidth()-StringUtils.dipToPx(rightIconMargin)) {
					isFocus = false;
					setText("");
				} else {
					isFocus = false;
					callBackListener(this, event);
					postInvalidate();
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				isFocus = false;
				postInvalidate();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			}
		}

		// Touches are consumed even while the button is disabled, so they are not passed on to the
		// parent.
		return true;
	}
	
	public void callBackListener(View view, MotionEvent arg1) {
		if (touchEventListener != null)
			touchEventListener.touchEvent(view, arg1);
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * After dispose no text is drawn and no listener is called until new ones are set.
	 */
	public void dispose() {
		touchEventListener = null;
		text = null;
	}
}
