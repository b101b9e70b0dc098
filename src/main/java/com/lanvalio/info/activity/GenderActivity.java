/*
 * Lets the user pick a gender from a two-row list and returns it to the caller. onCreate disables
 * the header, sets the footer state and fills the inherited list locally with 男 and 女 entries
 * stored as HospitalModel.HospitalItemModel. getAdapterView binds each name into the
 * hospital_adapter row layout. onItemClick puts the chosen name into the "gender" extra with
 * RESULT_OK and finishes.
 */
package com.lanvalio.info.activity;

import activity.BaseListActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.info.model.HospitalModel;

public class GenderActivity extends BaseListActivity<HospitalModel.HospitalItemModel> implements
        AdapterView.OnItemClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBar.setTitle("性别选择");
        setHeaderViewEnable(false);
        setFooterViewState(2);
        getDragListView().setOnItemClickListener(this);
        getList();
    }

    private void getList() {
        // Only id and name are set: id 1 is 男 (male) and id 2 is 女 (female). Only name is sent
        // back to the caller.
        HospitalModel.HospitalItemModel m = new HospitalModel.HospitalItemModel();
        m.id = 1;
        m.name = "男";
        list.add(m);

        m = new HospitalModel.HospitalItemModel();
        m.id = 2;
        m.name = "女";
        list.add(m);
    }

    @Override
    public void handleMessage(Message msg) {
        // Replaces the list only when the HospitalModel in msg.obj has a non-null list; the
        // adapter is refreshed either way.
        HospitalModel model = (HospitalModel) msg.obj;
        if (model.list != null) {
            list.clear();
            list.addAll(model.list);
        }
        notifyDataSetChanged();
        setFooterViewState(2);
    }

    class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView address;
        public TextView phone;
        public TextView time;
    }

    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled. A new row inflates the layout and stores its holder as the tag, and a
        // reused row gets the holder back from the tag. Only the name view is looked up.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hospital_adapter, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HospitalModel.HospitalItemModel model = list.get(position);
        viewHolder.name.setText(model.name);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is shifted down by one before indexing list. The name goes into the
        // activity's own Intent, which is then returned as the result.
        HospitalModel.HospitalItemModel model = list.get(position - 1);
        Intent i = this.getIntent();
        i.putExtra("gender", model.name);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

}
