/*
 * Builds and shows a modal, full-screen popup that lists strings as buttons stacked at the bottom
 * of the screen, with an optional cancel button under them. Callers share one instance from
 * getInstance. Each setList call rebuilds the whole view tree, closes any popup still open, and
 * then shows a new one centered over the given view. Button touches come back to touchEvent, which
 * passes item touches to the listener given in setList and dismisses the popup on cancel.
 */
package ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.frame.R;

import java.util.List;

import listener.TouchEventListener;

import util.StringUtils;

public class UIPopUpListWindow implements TouchEventListener{
	/**
	 * Created on the first getInstance call and then kept in this static field, so later calls
	 * reuse the same object.
	 */
	private static UIPopUpListWindow popUpWindow;
	private RelativeLayout mainView;
	private LinearLayout rowView;
	private List<String> list;
	/**
	 * Each row is 80 dp tall, converted to pixels once when the instance is built.
	 */
	private int height=StringUtils.dipToPx(80);
	private PopupWindow popWindow;
	private TouchEventListener touchEventListener;
	public static UIPopUpListWindow getInstance(){
		if(popUpWindow==null){
			popUpWindow=new UIPopUpListWindow();
		}
		return popUpWindow;
	}
	public void setList(List<String> list,final boolean isNeedCancel,final View view,TouchEventListener touchEventListener){
		this.list=list;
		this.touchEventListener=touchEventListener;
		mainView=new RelativeLayout(view.getContext());
		mainView.setBackgroundColor(Color.argb(102, 0, 0, 0));
		rowView=new LinearLayout(view.getContext());
		// The panel is one row per item, plus one more row for cancel, and it is pinned to the
		// bottom edge: 3 items with cancel give 4 * height.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,isNeedCancel?list.size()*height+height:list.size()*height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainView.addView(rowView, lp);
		rowView.setOrientation(LinearLayout.VERTICAL);
		rowView.setBackgroundResource(R.drawable.round_bg_popup);
		for(int i=0;i<list.size();i++){
			LinearLayout row=new LinearLayout(view.getContext());
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
			row.setGravity(Gravity.CENTER);
			rowView.addView(row);
			UIButton button=new UIButton(view.getContext());
			button.setIcon(R.drawable.pop_button,R.drawable.pop_button_focus);
			button.setText(list.get(i),Color.WHITE);
			// The Integer index tag is how touchEvent tells item buttons apart from cancel, and
			// the listener can read the chosen index from sender.getTag().
			button.setTag(i);
			button.setTouchListener(this);
			// The button is 3/5 of the row height, so 48 dp in an 80 dp row, and the row's gravity
			// centers it.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height*3/5);
			params.setMargins(StringUtils.dipToPx(30), 0, StringUtils.dipToPx(30), 0);
			row.addView(button,params);
		}
		if(isNeedCancel){
			LinearLayout row=new LinearLayout(view.getContext());
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
			row.setGravity(Gravity.CENTER);
			rowView.addView(row);
			UIButton button=new UIButton(view.getContext());
			button.setIcon(R.drawable.pop_button,R.drawable.pop_button_focus);
			button.setText("cancel",Color.WHITE);
			// touchEvent checks for this String tag, so an item whose text happens to be "cancel"
			// still carries an Integer tag and is forwarded.
			button.setTag("cancel");
			button.setTouchListener(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height*3/5);
			params.setMargins(StringUtils.dipToPx(30), 0, StringUtils.dipToPx(30), 0);
			row.addView(button,params);
		}
		// Full screen so the backdrop covers everything behind it. Alpha 102 of 255 gives about
		// 40% black. A popup still showing from an earlier setList is closed first.
		close();
		popWindow = new PopupWindow(mainView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// The background and focus are set after the window is shown, and update() applies them to
		// the window already on screen.
		ColorDrawable dw = new ColorDrawable(0x00);
		popWindow.setBackgroundDrawable(dw);
		popWindow.setFocusable(true);
		popWindow.update();
	}
	@Override
	public void touchEvent(View sender, MotionEvent event) {
		// Any tag other than the String "cancel" is forwarded with a null event, which needs the
		// listener from setList. Cancel only dismisses and does not tell the listener.
		if(!(sender.getTag() instanceof String) || !sender.getTag().toString().equals("cancel")){
			touchEventListener.touchEvent(sender, null);
		}else{
			popWindow.dismiss();
		}
	}
	public void close() {
		// Before the first setList there is no window, and nothing is done.
		if(popWindow!=null){
			popWindow.dismiss();
		}
	}

}
