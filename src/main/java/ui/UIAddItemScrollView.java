/*
 * Shows a horizontally scrolling row of 60 dp square thumbnails built from a list of bitmaps,
 * followed by an add button. init, called from both constructors, creates the inner horizontal
 * LinearLayout that setList fills, and setList rebuilds the whole row each time. Every child's
 * click goes to onClick, which forwards the clicked view to the stored listener, so the listener
 * tells items apart by tag.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.frame.R;

import java.util.List;

import listener.TouchEventListener;

import util.StringUtils;

public class UIAddItemScrollView extends HorizontalScrollView implements View.OnClickListener{
	private LinearLayout mainView;
	private TouchEventListener touchEventListener;
	public UIAddItemScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public UIAddItemScrollView(Context context) {
		super(context);
		init();
	}
	
	public void init() {
		mainView= new LinearLayout(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addView(mainView, lp);
		mainView.setOrientation(LinearLayout.HORIZONTAL);
		mainView.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public void setList(List<Bitmap> list, TouchEventListener touchEventListener) {
		this.touchEventListener = touchEventListener;
		setList(list);
	}
	
	/**
	 * The listener set by the two-argument overload is kept, so later calls with only a list still
	 * report clicks.
	 */
	public void setList(List<Bitmap> list) {
		mainView.removeAllViews();
		Bitmap bit;
		
		for (int i=0; i<list.size();i++) {
			bit = list.get(i);
			ImageView view = new ImageView(getContext());
			view.setImageBitmap(bit);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(StringUtils.dipToPx(60), StringUtils.dipToPx(60));
			lp.setMargins(StringUtils.dipToPx(10), 0, StringUtils.dipToPx(10), 0);
			// The tag is the bitmap's list index; three bitmaps give tags 0, 1 and 2, with the add
			// button as a fourth child tagged -1.
			view.setTag(i);
			view.setOnClickListener(this);
			mainView.addView(view, lp);
		}
		// 末尾的"添加"按钮，tag 为 -1
		ImageView view = new ImageView(getContext());
		view.setBackgroundResource(R.drawable.add_item);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(StringUtils.dipToPx(60), StringUtils.dipToPx(60));
		lp.setMargins(StringUtils.dipToPx(10), 0, StringUtils.dipToPx(10), 0);
		view.setTag(-1);
		view.setOnClickListener(this);
		mainView.addView(view, lp);
	}

	@Override
	public void onClick(View view) {
		// Only the view is passed, with no MotionEvent, and clicks are ignored while no listener
		// is set.
		if (touchEventListener != null)
			touchEventListener.touchEvent(view, null);
	}
}
