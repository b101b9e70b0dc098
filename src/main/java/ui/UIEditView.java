/*
 * Edit box with a fixed background and 10 px side padding that can show a search icon at its
 * right. setRightSearch reserves space for the icon and forces a single line, draw paints the
 * icon, and onTouchEvent turns a tap on the icon strip into a TouchEventListener callback.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.frame.R;

import listener.TouchEventListener;

import util.StringUtils;

public class UIEditView extends EditText {

	private boolean isNeedSearch;
	private Bitmap editsearch;
	
	public UIEditView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.edit_bg);
		setPadding(10, 0, 10, 0); 
	}

	public UIEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.edit_bg);
		setPadding(10, 0, 10, 0); 
	}
	
	public void setRightSearch(boolean isNeedRightSearch) {
		isNeedSearch = isNeedRightSearch;
		if(isNeedSearch) {
			setPadding(10, 0, StringUtils.dipToPx(38), 0); 
		} else
			setPadding(10, 0, 0, 0); 
		setSingleLine(true);
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (isNeedSearch) {
			if(editsearch == null) {
				// Loaded once at the first draw and sized to 3/5 of the height at that time; later
				// height changes keep that size.
				editsearch = StringUtils.readBitmap(getContext(), R.drawable.edit_search, getHeight() * 3 / 5, getHeight() * 3 / 5);
			}
			// Drawn 39 dp from the right edge and centered vertically: height 100 gives a 60-px
			// icon with its top at 20.
			canvas.drawBitmap(editsearch, getWidth()- StringUtils.dipToPx(39), (getHeight() - editsearch.getHeight()) / 2, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			postInvalidate();
			// With the search icon shown, the right 39dp strip is claimed; an up there calls the
			// listener and never reaches EditText.
			if (isNeedSearch && event.getX() > getWidth() - StringUtils.dipToPx(39)) {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isNeedSearch && event.getX() > getWidth() - StringUtils.dipToPx(39)) {
				callBackListener(this, event);
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			postInvalidate();
		}
		// Events outside the icon strip, and all moves, keep normal EditText behavior.
		return super.onTouchEvent(event);
	}
	
	private TouchEventListener touchEventListener;

	public void callBackListener(View v, MotionEvent event) {
		if (touchEventListener != null) {
			touchEventListener.touchEvent(v, event);
		}
	}

	public void setTouchListener(TouchEventListener eventlistener) {
		this.touchEventListener = eventlistener;
	}

}
