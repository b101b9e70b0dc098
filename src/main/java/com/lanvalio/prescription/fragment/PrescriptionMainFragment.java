/*
 * Shows the patient's prescriptions in a grid. On creation it attaches an empty adapter and asks
 * "listPatientPre", with no parameters, for a PrescriptionModel. A reply with code 0 is passed
 * through ActivityHandler as message 0 into handleMessage. handleMessage flattens each date
 * group's subList into the shared list and refreshes the adapter. Each cell shows the entry's
 * image, loaded from a fixed base URL, and its date rewritten in 年/月/日 form.
 */
package com.lanvalio.prescription.fragment;

import activity.BaseFragment;
import activity.base.ActivityHandler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvalio.R;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.prescription.model.PrescriptionModel;
import com.lanvalio.prescription.model.PrescriptionModel.PrescriptionModeSublList;
import com.lanvalio.prescription.model.PrescriptionModel.PrescriptionModelList;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ui.listview.PinnedSectionListView;

public class PrescriptionMainFragment extends BaseFragment{
	private GridView listView;
	private PrescriptionAdapter adapter;
	/**
	 * Flat list that the adapter reads. handleMessage rebuilds it in full after each successful
	 * reply.
	 */
	private List<PrescriptionModeSublList> list = new ArrayList<PrescriptionModeSublList>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.mobile_main);
		// listView is not assigned in this class and is first used after this call, so keep this
		// call ahead of setAdapter.
		FieldManger.initContext(this);
		navigationBar.setTitle("我的处方单");
		adapter = new PrescriptionAdapter();
        listView.setAdapter(adapter);
		// The adapter is attached before the request is sent, so the grid stays empty until data
		// arrives.
		prescriptionList();
	}
	private void prescriptionList(){
		HttpConnection.getConnection().addRequest(new HttpRequest< PrescriptionModel>() {
			
			@Override
			public String getUrl() {
				return "listPatientPre";
			}
			@Override
			public void onResult(PrescriptionModel t) {
				// Only code 0 reaches the UI. Other codes, and every onError, leave the list as it
				// was.
				if (t.code == 0) {
					// Message 0 carries the model to handleMessage below.
					ActivityHandler.getInstance(PrescriptionMainFragment.this).sendMessage(0, t);
				}
			}

			@Override
			public Class<PrescriptionModel> getObjectType() {
				return PrescriptionModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				// The endpoint takes no parameters, so an empty list is sent.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				return list;
			}
			@Override
			public void onError(ErrorEnum errorEnum) {
				
			}

		});
	}
	@Override
	public void handleMessage(Message msg) {
		PrescriptionModel model = (PrescriptionModel) msg.obj;
		// Clearing first means each reply replaces the previous entries instead of adding to them.
		list.clear();
		for (PrescriptionModelList mlist : model.list) {
			PrescriptionModeSublList s = new PrescriptionModeSublList();
			s.labelDate = mlist.date;
			s.type = PrescriptionModel.SECTION;
			// Each entry is tagged ITEM and given its group's date, so the flat list keeps the
			// group date without keeping the group objects.
			for (PrescriptionModeSublList subList : mlist.subList) {
				subList.type = PrescriptionModel.ITEM;
				subList.labelDate = mlist.date;
				list.add(subList);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	class PrescriptionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PrescriptionModeSublList getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its child views are cached in a ViewHolder tag. A recycled
			// row reuses that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.prescript_adapter, null);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PrescriptionModeSublList item = list.get(position);
			// The image path is appended to a fixed base URL, and rows whose img is null skip the
			// load.
			if (item.img != null) {
				ImageLoader.getInstance().displayImage("https://www.clinic.example/yao2/" + item.img, viewHolder.icon);
			}
			viewHolder.time.setText(getDateFormat(item.labelDate));
			return convertView;
		}
		
		/**
		 * A string with three dash-separated parts becomes the 年/月/日 form, e.g. "x-y-z" becomes
		 * "x年y月z日". Null, empty, or any other number of parts comes back unchanged.
		 */
		private String getDateFormat(String sourDate){
			try {
				if (sourDate != null && sourDate.length() > 0) {
					String[] spe = sourDate.split("-");
					if (spe.length == 3) {
						sourDate = spe[0] + "年" + spe[1] + "月" + spe[2] + "日";
					}
				}
			} catch (Exception e) {
			}
			return sourDate;
		}
		@Override
		public int getViewTypeCount() {
			// Must cover both type values, ITEM 0 and SECTION 1, because getItemViewType returns
			// each entry's type unchanged.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}

		public final class ViewHolder{
			public TextView time;
			public ImageView icon;
		}
	}
	
}
