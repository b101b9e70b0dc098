/*
 * Provides a base for list screens. Subclasses put rows into the protected list and build each row
 * view in getAdapterView. The inner adapter reports list.size() as its count and passes every
 * getView call to getAdapterView. After changing list, call notifyDataSetChanged so the list view
 * reads it again.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.frame.R;

import java.util.ArrayList;
import java.util.List;

import ui.listview.DragRefreshListView;

/**
 * 列表基类
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	protected DragRefreshListView listView; // 列表
	protected ListAdapter adapter = null; // 列表适配器
	protected List<T> list = new ArrayList<T>(); // 列表对应数据列表

	/** 获取列表当前位置对应的view的abstract方法,类似列表ListView中的getView */
	public abstract View getAdapterView(int position, View convertView, ViewGroup parent);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through BaseActivity's override, so the list layout is inflated into the body below
		// the navigation bar before the lookup on the next line.
		setContentView(R.layout.base_list_activity);
		listView = (DragRefreshListView) findViewById(R.id.listView);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		// A divider height of 0 hides the dividers between rows.
		listView.setDividerHeight(0);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public DragRefreshListView getDragListView() {
		return listView;
	}

	/** 列表适配器，条目视图交给getAdapterView */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns null and id 0 for every row, so row data must be read from list directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getAdapterView(position, convertView, parent);
		}
	}

	public void setHeaderViewEnable(boolean e) {
		listView.setHeaderViewEnable(e);
	}

	public void setFooterViewState(int state) {
		listView.setFooterViewState(state);
	}

}
