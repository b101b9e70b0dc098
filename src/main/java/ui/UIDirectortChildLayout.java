/*
 * A RelativeLayout that only keeps a reference to its UIDirectoryLayout, which calls
 * setDirectoryLayout from onFinishInflate when this view is that layout's second XML child.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 目录使用父布局
 * 
 */
public class UIDirectortChildLayout extends RelativeLayout {

	private float downY;
	private float downX;
	private UIDirectoryLayout directoryLayout;

	private boolean isMove;
	

	public UIDirectortChildLayout(Context context) {
		super(context);
	}

	public UIDirectortChildLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	

	public void setDirectoryLayout(UIDirectoryLayout directoryLayout ) {
		this.directoryLayout = directoryLayout; 
	}

}
