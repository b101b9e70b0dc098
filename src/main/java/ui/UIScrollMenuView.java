/*
 * Builds a menu of stacked groups in which each group's header stays visible and one group at a
 * time is open to show its children. setList inflates a full-size view for each group, tags each
 * header with its index and each child with a Point(group, child), and highlights the child that
 * starts out chosen. onSizeChanged records the height and calls sortGroup, which starts a 900 ms
 * Scroller run; computeScroll then moves the group views with scrollTo on every frame. Clicking a
 * header opens that group and runs the animation again. Clicking a child highlights it, puts its
 * Point on this view's tag and calls the listener. setList must come before the first layout.
 */
package ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.frame.R;

import datamodel.GroupMenuModel;

import java.util.ArrayList;
import java.util.List;

import listener.DisposeListener;
import listener.TouchEventListener;

import util.StringUtils;

public class UIScrollMenuView extends RelativeLayout implements DisposeListener, View.OnClickListener{
	/**
	 * Header height: at rest, group i's header sits i * height from the top when it is at or above
	 * the open group.
	 */
	final int height=StringUtils.dipToPx(43);
	private List<GroupMenuModel> groupList;
	private int selectedGroup;
	private TouchEventListener listener;
	private Scroller scroller;
	/**
	 * The child that is currently highlighted, so its background can be reset when another child
	 * is picked.
	 */
	private View pre;
	/**
	 * Captured in onSizeChanged and used to stack the groups after the open one against the bottom
	 * edge.
	 */
	private int viewH;
	/**
	 * True when the open group is already in its top slot and only the groups after it slide down.
	 * False when the open group itself moves up and the groups above it move along with it.
	 */
	boolean isDown;
	@Override
	public void dispose() {
	}
	public void setListener(TouchEventListener listener){
		this.listener=listener;
	}
	@Override
	public void computeScroll() {
		// The framework calls computeScroll while drawing; as long as the Scroller is running, the
		// groups are repositioned and another frame is requested.
		if(scroller.computeScrollOffset()){
			scrollAllItem();
			postInvalidate();
		}
	}
	private void scrollAllItem() {
		int len=groupList.size();
		for(int i=0;i<len;i++){
			if(!isDown){
				if(i<selectedGroup){
					// Groups already resting in their top slot are left alone.
					if(groupList.get(i).groupView.getScrollY()!=-i*height){
						// At the end, curY is -selectedGroup * height, so this gives -i * height,
						// the top slot for group i.
						groupList.get(i).groupView.scrollTo(0, scroller.getCurrY()+(selectedGroup-i)*height);
					}
				}else if(i==selectedGroup){
					groupList.get(selectedGroup).groupView.scrollTo(0, scroller.getCurrY());
				}else{
					// Groups after the open one jump straight to the bottom stack: with viewH 300
					// px, height 43 px and 3 groups, group 2's header sits at y = 257.
					groupList.get(i).groupView.scrollTo(0, -(viewH-(len-i)*height));
				}
			}else{
				if(i>selectedGroup){
					if(groupList.get(i).groupView.getScrollY()!=scroller.getFinalY()+(len-1-i)*height){
						// This moves from -i * height at the start to -(viewH - (len - i) *
						// height) at the end, so each group slides from just under the open group
						// down to the bottom stack.
						groupList.get(i).groupView.scrollTo(0, scroller.getCurrY()+(len-1-i)*height);
					}
				}
			}
		}
	}
	public UIScrollMenuView(Context context,AttributeSet set){
		super(context,set);
		scroller=new Scroller(context);
	}
	public UIScrollMenuView(Context context) {		
		super(context);
		scroller=new Scroller(context);
	}
	public void setList(List<GroupMenuModel> list,int selectedGroup,int childID){
		this.selectedGroup=selectedGroup;
		groupList=new ArrayList<GroupMenuModel>();
		groupList.addAll(list);
		int groupCount=groupList.size();
		for(int i=0;i<groupCount;i++){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        	// Each group is inflated with no parent and then added with FILL_PARENT, so every
        	// group view covers the whole menu and is placed only by its scroll offset.
        	View groupView=inflater.inflate(R.layout.menu_group_item, null); 
        	TextView groupLabelView=(TextView)groupView.findViewById(R.id.group_label);
        	RelativeLayout groupItem=(RelativeLayout)groupView.findViewById(R.id.groupView);
        	LinearLayout childListView=(LinearLayout)groupView.findViewById(R.id.childListView);
        	groupLabelView.setText(groupList.get(i).groupLabel);
        	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT,android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
        	addView(groupView,lp);
        	groupList.get(i).groupView=(ViewGroup)groupView;
        	groupItem.setTag(i);
        	groupItem.setOnClickListener(this);
        	if(selectedGroup==i){
        		groupList.get(selectedGroup).isExpand=true;
        	}
        	int childCount=groupList.get(i).childList.size();
        	for(int j=0;j<childCount;j++){
        		View childView=inflater.inflate(R.layout.menu_child_item, null);
        		TextView childLabelView=(TextView)childView.findViewById(R.id.child_label);
        		ImageView icon=(ImageView)childView.findViewById(R.id.childIcon);
        		childLabelView.setText(groupList.get(i).childList.get(j).label);
        		icon.setImageResource(groupList.get(i).childList.get(j).iconID);
        		childListView.addView(childView);
        		if(groupList.get(i).childViewList==null){
        			groupList.get(i).childViewList=new ArrayList<View>();
        		}
        		groupList.get(i).childViewList.add(childView);
        		// The Point(group, child) tag lets onClick recognize a child, and it is copied to
        		// this view's tag for the listener.
        		childView.setTag(new Point(i,j));
        		childView.setOnClickListener(this);
        		if(selectedGroup==i && childID==j){
        			pre=childView;
        			pre.setBackgroundResource(R.drawable.menu_list_child_focus);
        		}
        	}
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		viewH=getHeight();
		// sortGroup needs the laid-out height, so it waits for the size; groupList must already be
		// set, or this throws.
		sortGroup();
	}
	
	public void sortGroup(){
		int len=groupList.size();
		for(int i=0;i<len;i++){
			// Only the open group's index starts an animation, because the other groups are moved
			// in scrollAllItem.
			if(i<selectedGroup){continue;}
			if(i==selectedGroup){
				if(groupList.get(i).groupView.getScrollY()==-i*height){
					// For example, with 3 groups, height 43 px and a height of 300 px, curY goes
					// from -86 to -257.
					scroller.startScroll(0, -(len-1)*height, 0, -(getHeight()-height)+(len-1)*height, 900);
					isDown=true;
				}else{
					// Scrolls from the group's current offset to -i * height, its top slot.
					scroller.startScroll(0, groupList.get(i).groupView.getScrollY(), 0, -groupList.get(i).groupView.getScrollY()-height*i, 900);
					isDown=false;
				}
				postInvalidate();
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		// Children carry Point tags, and any other tag is taken to be a header's Integer index.
		if(v.getTag()!=null && v.getTag() instanceof Point){
			v.setBackgroundResource(R.drawable.menu_list_child_focus);
			if(pre!=null && pre!=v){
				pre.setBackgroundResource(R.drawable.menu_list_child);
			}
			pre=v;
			setTag(v.getTag());
			// The listener reads the chosen group and child from sender.getTag() as a Point, so
			// setListener must have been called.
			listener.touchEvent(this, null);
		}else if(selectedGroup!=Integer.parseInt(v.getTag().toString())){
			groupList.get(selectedGroup).isExpand=false;
			selectedGroup=Integer.parseInt(v.getTag().toString());
			groupList.get(selectedGroup).isExpand=true;
			sortGroup();
			ImageView icon=(ImageView)v.findViewById(R.id.groupIcon);
			// Rotates the header's groupIcon 90 degrees about its center over the same 900 ms as
			// the scroll; setFillAfter keeps the final angle.
			RotateAnimation animation=new RotateAnimation(0, 90, icon.getWidth()/2.0F, icon.getHeight()/2.0F);
			animation.setDuration(900);
			animation.setFillAfter(true);
			icon.startAnimation(animation);
		}
	}
}
