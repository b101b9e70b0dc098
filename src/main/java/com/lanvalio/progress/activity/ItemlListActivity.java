/*
 * Offers a fixed list of options for one symptom row and returns the chosen one to the caller. The
 * "index" extra chooses the option set. A tap returns the option's list position as "id", its text
 * as "name", and the same "index", so the caller knows which row to fill.
 */
package com.lanvalio.progress.activity;

import activity.BaseListActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.net.model.BaseJsonModel;

public class ItemlListActivity extends BaseListActivity<BaseJsonModel> implements
		AdapterView.OnItemClickListener {
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		navigationBar.setTitle("药店选择");
		setHeaderViewEnable(false);
		setFooterViewState(2);
		this.getDragListView().setOnItemClickListener(this);
		// Defaults to 1 when the extra is missing.
		getList(getIntent().getExtras().getInt("index", 1));
	}

	private void getList(int index)
	{
		// The list is cleared first so only the chosen set is shown; an index outside 1 to 6
		// leaves it empty.
		list.clear();
		BaseJsonModel option = new BaseJsonModel();
		switch (index)
		{
		// Rows 1, 2 and 4 share the same four-level scale, so a returned id from 0 to 3 means the
		// same level for each of them.
		case 1:
		case 2:
		case 4:
			option = new BaseJsonModel();
			option.msg = "无";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "轻";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "中";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "重 ";
			list.add(option);
			break;
		case 3:
			option = new BaseJsonModel();
			option.msg = "正常";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "白痰";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "黄痰";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "血痰";
			list.add(option);
			break;
		case 5:
			option = new BaseJsonModel();
			option.msg = "37.2以下正常";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "37.2-38.5中低烧";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "38.5以上高烧";
			list.add(option);
			break;

		case 6:
			option = new BaseJsonModel();
			option.msg = "无";
			list.add(option);

			option = new BaseJsonModel();
			option.msg = "有";
			list.add(option);
			break;

		default:
			break;
		}
	}

	/**
	 * Only name is looked up in getAdapterView; the other fields stay null.
	 */
	class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView address;
		public TextView phone;
		public TextView time;
	}

	@Override
	public View getAdapterView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hospital_adapter, null);

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BaseJsonModel option = list.get(position);

		viewHolder.name.setText(option.msg);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// The click position is one above the list index: a tap at position 1 gives entry 0 and id
		// 0, and a tap at 3 gives entry 2 and id 2.
		BaseJsonModel option = list.get(position - 1);

		// The extras are written into the activity's own starting intent, which is then handed
		// back as the result; the caller's onActivityResult reads index, name and id from it.
		Intent intent = getIntent();
		intent.putExtra("id", position - 1);
		intent.putExtra("name", option.msg);
		intent.putExtra("index", getIntent().getExtras().getInt("index"));
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
