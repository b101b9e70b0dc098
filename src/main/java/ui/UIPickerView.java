/*
 * Shows a wheel picker inside a dialog anchored to the bottom of the screen. init inflates the
 * layout into this view, wires the cancel and confirm buttons, and makes this view the dialog
 * content. Wheels get adapters from string arrays or number ranges, and show() widens the window
 * to full width before displaying it. In multi-wheel mode, wheel i is looked up as child i of the
 * wheel container, so creatMultiWheelView must run before any id greater than zero is used. On
 * confirm, the int tag is handed to the OnPickerSelectListener.
 */
package ui;

import adapter.ArrayPickerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.frame.R;

import java.util.ArrayList;

import listener.DisposeListener;
import listener.OnPickerChangedListener;
import listener.OnPickerSelectListener;
import listener.TouchEventListener;

import ui.adapter.NumericPickerAdapter;

import util.DisposeHelper;
import util.StringUtils;

public class UIPickerView extends LinearLayout implements DisposeListener {

	private Dialog dialog;

	private UIButton leftButton;
	private UIButton rightButton;
	private TextView titleView;

	private String[] wheelValue;

	private RelativeLayout titleLayout;
	private WheelView wheelView;
	private RelativeLayout wheelRelativeLayout;
	private LinearLayout wheelViewLinearLayout;

	/**
	 * Passed to the select listener on confirm. An int argument resolves to setTag(int) below
	 * rather than View.setTag(Object), so this value never reaches getTag().
	 */
	private int tag;

	private WindowManager.LayoutParams lp;
	private Window mWindow;

	public UIPickerView(Context context) {
		super(context);
		init();
	}

	public UIPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		// The FullHeightDialog style is used, and a touch outside the picker dismisses it.
		dialog = new Dialog(getContext(), R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(true);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uipickerview, this);

		leftButton = (UIButton) findViewById(R.id.emptyleftButton);
		rightButton = (UIButton) findViewById(R.id.emptyrightButton);
		wheelViewLinearLayout = (LinearLayout) findViewById(R.id.wheelViewLinearLayout);

		leftButton.setIcon(R.drawable.button_gh_normal, R.drawable.button_gh_focus);
		leftButton.setText("取消", Color.BLACK);
		leftButton.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dialog.dismiss();
				}
			}
		});
		rightButton.setIcon(R.drawable.button_gh_normal, R.drawable.button_gh_focus);
		rightButton.setText("确定", Color.BLACK);
		rightButton.setTouchListener(new TouchEventListener() {

			@Override
			public void touchEvent(View sender, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (UIPickerView.this.onPickerSelectListener != null) {
						// Confirm reports the tag before dismissing; cancel only dismisses.
						UIPickerView.this.onPickerSelectListener.onSelect(tag);
					}
					dialog.dismiss();
				}
			}
		});
		titleView = (TextView) findViewById(R.id.emptypickerTitleView);
		titleLayout = (RelativeLayout) findViewById(R.id.emptytitleViewLine);

		// The initial content is 200 dp wide; show() sets the content again and makes the window
		// full width.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(StringUtils.dipToPx(200),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(UIPickerView.this, lp);
	}

	public void setWheelValue(String[] _wheelValue) {
		this.wheelValue = _wheelValue;
		initWheel();
	}

	public String[] getWheelValue() {
		return wheelValue;
	}

	private void initWheel() {
		// The wheel is looked up once and given id 0, matching its index as the first wheel.
		if (wheelView == null) {
			wheelView = (WheelView) findViewById(R.id.emptyPicker);
			wheelView.setId(0);
		}
		// A null array leaves any adapter set earlier in place.
		if (wheelValue != null) {
			wheelView.setAdapter(new ArrayPickerAdapter<String>(wheelValue));
		}
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * Stays 1 unless creatMultiWheelView adds extra wheels; getCurrentItems and
	 * getSelectWheelValues return null while it is 1.
	 */
	private int numOfWheelView = 1;  
	private WheelView multiWheelView;
	private WheelView wheelViews[];
	private OnPickerChangedListener pickerChangedListener;

	/**
	 * Builds n wheels side by side, sized by the given weights.
	 */
	public void creatMultiWheelView(int n, float[] weight){
		wheelView = (WheelView) findViewById(R.id.emptyPicker);
		wheelView.setId(0);
		// Clears the container and re-adds the first wheel, so the child index equals the wheel
		// id.
		wheelViewLinearLayout.removeAllViewsInLayout();
		
		// With null weights the picker falls back to one full-width wheel. Otherwise weight must
		// hold at least one entry.
		if (weight != null) {
			wheelViewLinearLayout.addView(wheelView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight[0]));
		}else{
			wheelViewLinearLayout.addView(wheelView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			return;
		}
		// Extra wheels are added only when n > 1 and n equals the number of weights; otherwise
		// only the first wheel remains, sized by weight[0]. With n = 3 and weights {1, 2, 1}, each
		// wheel has width 0 and takes 25%, 50% and 25% of the row.
		if (n > 1 && n == weight.length) {
			this.numOfWheelView = n;
			wheelViews = new WheelView[n];
			wheelViews[0] = wheelView;
			for (int i = 1; i < n; i++) {
				multiWheelView = new WheelView(this.getContext());
				multiWheelView.setId(i);
				wheelViews[i] = multiWheelView;
				wheelViewLinearLayout.addView(multiWheelView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight[i]));
			}
		} else {
			return;
		}
	}

	public void setWheelValue(String[] _wheelValue, int id) {
		if (_wheelValue != null) {
			// Id 0 is the first wheel; a positive id needs that many extra wheels; negative ids
			// and null arrays are ignored.
			if (id == 0) {
				wheelView.setAdapter(new ArrayPickerAdapter<String>(_wheelValue));
			}
			if (id > 0) {
				((WheelView) wheelViewLinearLayout.getChildAt(id)).setAdapter(new ArrayPickerAdapter<String>(_wheelValue));
			}
		}
	}

	private OnPickerSelectListener onPickerSelectListener;
	public void setOnPickerSelectListener(OnPickerSelectListener onPickerSelectListener) {
		// A null argument keeps the previous listener rather than clearing it.
		if (onPickerSelectListener != null) {
			this.onPickerSelectListener = onPickerSelectListener;
		}
	}

	public void show() {
		mWindow = dialog.getWindow();
		lp = mWindow.getAttributes(); // 获取对话框当前的参数值
		// Bottom gravity plus MATCH_PARENT width make the dialog a full-width sheet at the bottom
		// of the screen; onWindowAttributesChanged applies them.
		lp.gravity = Gravity.BOTTOM;

		lp.width = LayoutParams.MATCH_PARENT; // 宽度设置为屏幕
		dialog.onWindowAttributesChanged(lp);

		dialog.setContentView(UIPickerView.this);
		dialog.show();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		wheelRelativeLayout = (RelativeLayout) findViewById(R.id.wheelRelativeLayout);
		// After measuring, the background frame is sized to the wheels' measured height plus 10
		// px, so it tracks the wheel height.
		wheelRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, wheelViewLinearLayout.getMeasuredHeight() + 10));
		wheelRelativeLayout.setBackgroundResource(R.drawable.ui_pickerview);
	}

	public void close() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleView(TextView customTitleView) {
		// Later setTitle calls write to the new view.
		titleLayout.removeView(titleView);
		titleLayout.addView(customTitleView);
		titleView = customTitleView;
	}

	public void setLeftButton(String leftText, int tag, int color, int resBgID, int resHLID, TouchEventListener touchEventListener) {
		// This replaces the cancel listener set in init, so the picker no longer closes on this
		// button unless the given listener does it.
		setButton(leftButton, tag, leftText, color, resBgID, resHLID, touchEventListener);
	}

	public void setRightButton(String rightText, int tag, int color, int resBgID, int resHLID, TouchEventListener touchEventListener) {
		// This replaces the confirm listener, so onPickerSelectListener is no longer called from
		// this button.
		setButton(rightButton, tag, rightText, color, resBgID, resHLID, touchEventListener);
	}

	public void setCurrentItem(int itemId) {
		// Affects only the first wheel; use setCurrentItems for the others.
		if (wheelView != null) {
			wheelView.setCurrentItem(itemId);
		}
	}

	public void setCurrentItems(int wheelId, int itemId) {
		if (wheelView != null) {
			if (wheelId == 0) {
				wheelView.setCurrentItem(itemId);
			}
			if (wheelId > 0) {
				((WheelView) wheelViewLinearLayout.getChildAt(wheelId)).setCurrentItem(itemId);
			}
		}
	}

	public int getCurrentItem() {
		if (wheelView != null) {
			return wheelView.getCurrentItem();
		}
		// -1 means the wheel has not been looked up yet.
		return -1;
	}

	public int[] getCurrentItems() {
		if (numOfWheelView > 1) {
			// Holds one selected index per wheel, in left-to-right order.
			int[] items = new int[numOfWheelView];
			items[0] = wheelView.getCurrentItem();
			for (int i = 1; i < numOfWheelView; i++) {
				items[i] = ((WheelView) wheelViewLinearLayout.getChildAt(i)).getCurrentItem();
			}
			return items;
		} else {
			return null;
		}
	}

	public void setAdapter(int beginNum, int endNum) {
		if (wheelView == null) {
			wheelView = (WheelView) findViewById(R.id.emptyPicker);
		}
		wheelView.setAdapter(new ui.adapter.NumericPickerAdapter(beginNum, endNum));
	}

	public void setWheelValue(int beginNum, int endNum, int id) {
		if (id == 0) {
			wheelView.setAdapter(new ui.adapter.NumericPickerAdapter(beginNum, endNum));
		}
		if (id > 0) {
			((WheelView) wheelViewLinearLayout.getChildAt(id)).setAdapter(new ui.adapter.NumericPickerAdapter(beginNum, endNum));
		}
	}

	public int getLeftButtonTag() {
		if (leftButton != null) {
			// Reads back the Integer that setButton stores as the View tag.
			return Integer.parseInt(leftButton.getTag().toString());
		}
		return -1;
	}

	public int getRightButtonTag() {
		if (rightButton != null) {
			return Integer.parseInt(rightButton.getTag().toString());
		}
		return -1;
	}

	/**
	 * Returns null if no item is selected or any lookup throws.
	 */
	public String getSelectWheelValue() {
		String select = null;
		try {
			// Only the first wheel is read.
			select = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
		} catch (Exception e) {
		}
		return select;
	}

	public ArrayList<Object> getSelectWheelValues() {
		if (numOfWheelView > 1) {
			// Holds the selected items in wheel order, first wheel first.
			ArrayList<Object> selects = new ArrayList<Object>();
			selects.add(wheelView.getAdapter().getItem(wheelView.getCurrentItem()));
			for (int i = 1; i < numOfWheelView; i++) {
				selects.add(((WheelView) wheelViewLinearLayout.getChildAt(i)).getAdapter().getItem(
						((WheelView) wheelViewLinearLayout.getChildAt(i)).getCurrentItem()));
			}
			return selects;
		} else {
			return null;
		}
	}

	private void setButton(UIButton button, int tag, String text, int color, int resBgID, int resHLID, TouchEventListener touchEventListener) {
		// The same colour is used for the normal and focused states.
		button.setText(text, color, color);
		button.setTag(Integer.valueOf(tag));
		button.setImageID(resBgID, resHLID);
		button.setTouchListener(touchEventListener);
	}

	/**
	 * wheelViews[0] is the same object as wheelView, so the loop starts at the second wheel and
	 * each wheel receives l once.
	 */
	public void addChangingListener(OnPickerChangedListener l) {
		if (l != null && wheelView != null) {
			this.pickerChangedListener = l;
			wheelView.addChangingListener(l);
		}
		if(wheelViews != null){
			// wheelViews[0] is the first wheel, which the branch above already covers.
			for (int i = 1; i < wheelViews.length; i++) {
				wheelViews[i].addChangingListener(l);
			}
		}
	}

	@Override
	public void dispose() {
		// Drops the dialog reference without dismissing it; call close() first if it is showing.
		// Only the first wheel is passed to DisposeHelper.
		removeAllViews();
		DisposeHelper.dispose(leftButton);
		DisposeHelper.dispose(rightButton);
		DisposeHelper.dispose(wheelView);
		leftButton = null;
		rightButton = null;
		titleView = null;
		titleLayout = null;
		wheelView = null;
		wheelValue = null;
		dialog = null;
	}

}
