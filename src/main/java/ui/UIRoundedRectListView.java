/*
 * A ListView with dividers turned off that shows RectListModel rows through RoundRectListAdapter
 * and hands item clicks to the listener passed in.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ui.adapter.RoundRectListAdapter;

public class UIRoundedRectListView extends ListView {
	private RoundRectListAdapter roundRectListAdapter;
	public UIRoundedRectListView(Context context) {
		super(context);
		init();
	}

	public UIRoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setDividerHeight(0);// 取消分割线
	}

	/**
	 * Each call builds a new adapter, which replaces whatever list was shown before.
	 */
	public void setList(List<RectListModel> list, AdapterView.OnItemClickListener touchListener) {
		roundRectListAdapter = new RoundRectListAdapter(list);
		setAdapter(roundRectListAdapter);
		setOnItemClickListener(touchListener);
	}

	/**
	 * Data for one row, read by the adapter: left and right icon ints, plus the text and its
	 * color.
	 */
	public static final class RectListModel {
		public int leftIcon;
		public String content;
		public int textColor;
		public int rightIcon;

		public RectListModel(int leftIcon, String content,int textColor,int rightIcon) {
			this.leftIcon = leftIcon;
			this.content = content;
			this.textColor = textColor;
			this.rightIcon=rightIcon;
		}

	}

}
