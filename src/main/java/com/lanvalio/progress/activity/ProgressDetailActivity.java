/*
 * Shows one progress record that arrives as the serializable extra "obj". Up to five non-blank
 * attachment URLs are gathered into a list that a ViewPager pages through with a circle indicator,
 * and the symptom codes are turned into labels by ProgressListFragment.getItemName. The edit
 * button asks for confirmation, starts EditProgressActivity with the same record and closes this
 * screen. The delete button asks for confirmation and then sends a "removeReport" request; on
 * success it shows a toast and closes. The URL list must be filled before the pager adapter is
 * created, because the adapter reads it for its page count and pages.
 */
package com.lanvalio.progress.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;
import activity.base.StackController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.login.model.LoginModel;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.progress.fragment.ProgressListFragment;
import com.lanvalio.progress.model.ProgressListModel;
import com.lanvalio.util.FieldManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.TouchEventListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ui.UIButton;
import ui.viewpager.CirclePageIndicator;

import util.ToastTool;

public class ProgressDetailActivity extends BaseActivity{

	/**
	 * These view fields are not assigned anywhere in this class; they are only read after
	 * FieldManger.initContext(this) has run in onCreate.
	 */
	private TextView kesou,ketanliang,qichuan,buliangfanying,tanse,tiwen,createTime;
	private UIButton save,delete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_progress);
		navigationBar.setTitle("\u67e5\u770b\u75c5\u60c5\u8bb0\u5f55");
		FieldManger.initContext(this);
	

		// The extra is required: the checks below dereference item directly, so a missing "obj"
		// fails at the first file check.
		final ProgressListModel.ProgressListItem item = (ProgressListModel.ProgressListItem) getIntent().getSerializableExtra("obj");
		// Collect the non-empty attachment URLs for the image pager
		if(item.file1!=null&&item.file1.trim().length()>0){
			// The file1 to file5 order is kept, so pager positions skip blanks; with file1 blank
			// and file2 set, position 0 shows file2.
			list.add(item.file1);
		}
		if(item.file2!=null&&item.file2.trim().length()>0){
			list.add(item.file2);
		}
		if(item.file3!=null&&item.file3.trim().length()>0){
			list.add(item.file3);
		}
		
		if(item.file4!=null&&item.file4.trim().length()>0){
			list.add(item.file4);
		}
		if(item.file5!=null&&item.file5.trim().length()>0){
			list.add(item.file5);
		}
		
		save.setIcon(R.drawable.icon_green_button, R.drawable.icon_green_button_f);
		save.setText("\u7f16\u8f91",Color.WHITE);
		save.setTouchListener(new TouchEventListener() {
			
			@Override
			public void touchEvent(View sender, MotionEvent v) {
				// Editing goes through a confirm dialog; the negative button's listener is empty,
				// so cancelling only dismisses it.
				new AlertDialog.Builder(ProgressDetailActivity.this)
				.setTitle("\u7f16\u8f91\u56fe\u7247\u786e\u8ba4")
				.setMessage("\u4fee\u6539\u9700\u8981\u91cd\u65b0\u4e0a\u4f20\u6240\u6709\u56fe\u7247\uff0c\u786e\u8ba4\u4fee\u6539\u5417?")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The intent takes the main UI activity from StackController as its context,
					// and the record is passed on under the same "obj" key.
					intent.setClass(StackController.getInstance().getMainUIActivity(), EditProgressActivity.class);
					bundle.putSerializable("obj", item);
					intent.putExtras(bundle);  
					startActivityForResult(intent, 100);
					// Finishing right after the start removes this screen, so going back from the
					// editor skips past it.
					ProgressDetailActivity.this.finish();
				}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			}
		});
		
		delete.setIcon(R.drawable.icon_gray_button, R.drawable.icon_gray_button_f);
		delete.setText("\u5220\u9664",Color.WHITE);
		delete.setTouchListener(new TouchEventListener() {
			
			@Override
			public void touchEvent(View sender, MotionEvent v) {
				new AlertDialog.Builder(ProgressDetailActivity.this)
				.setTitle("\u5220\u9664\u56fe\u7247\u786e\u8ba4")
				.setMessage("\u5220\u9664\u56fe\u7247\u540e\u5c06\u65e0\u6cd5\u6062\u590d\uff0c\u786e\u8ba4\u5220\u9664\u5417?")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The numeric record id is sent as a string and is the only parameter of the
					// delete request.
					delete(String.valueOf(item.id));
				}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				}).show();
			}
		});
		
		// The first argument picks the category scale in getItemName: 1, 2 and 4 share one
		// four-level scale, 3 has its own four labels, 5 has three and 6 has two; a code outside a
		// scale shows empty text.
		kesou.setText(ProgressListFragment.getItemName(1, item.kesou));
		ketanliang.setText(ProgressListFragment.getItemName(2, item.ketanliang));
		qichuan.setText(ProgressListFragment.getItemName(4, item.qichuan));
		buliangfanying.setText(ProgressListFragment.getItemName(6, item.buliangfanying));
		tanse.setText(ProgressListFragment.getItemName(3, item.tanse));
		tiwen.setText(ProgressListFragment.getItemName(5, item.tiwen));
		// The pager adapter is built on the fragment manager of StackController's top activity,
		// not on this activity's own manager.
		adapter = new TabPageIndicatorAdapter(StackController.getInstance().getTopActivity().getSupportFragmentManager());
        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The indicator is bound only after the pager has its adapter, so it can read the page
        // count.
        indicator.setViewPager(pager);
	}
	
	private void delete(final String id){
		// The request is queued on the shared connection; the success path reaches the UI through
		// ActivityHandler, while the other paths call ToastTool directly.
		HttpConnection.getConnection().addRequest(new HttpRequest<LoginModel>() {

			@Override
			public String getUrl() {
				return "removeReport";
			}

			@Override
			public void onResult(LoginModel t) {
				// Only a code of 0 counts as deleted; any other code shows the server's msg and
				// the screen stays open.
				if(t.code==0){
					ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
						
						@Override
						public void handleMessage(Message msg) {
							ToastTool.showToast("\u5220\u9664\u6210\u529f");
							ProgressDetailActivity.this.finish();
						}
					}).sendEmptyMessage(0);
				}else{
					ToastTool.showToast(t.msg);
				}
			}

			@Override
			public void onError(HttpRequest.ErrorEnum errorEnum) {
				ToastTool.showToast("网络异常，请稍后重试");
			}

			@Override
			public Class<LoginModel> getObjectType() {
				return LoginModel.class;
			}

			@Override
			public List<NameValuePair> getParams() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id",id));
				return list;
			}
		});
		
	}
	
	/**
	 * No request code is handled here, so a result from the editor started with code 100 is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private FragmentPagerAdapter adapter;
	
	/**
	 * Attachment URLs in pager order; the adapter reads its size and entries each time it asks for
	 * a page.
	 */
	private List<String> list = new ArrayList<String>();
	private Map<String, String> map = new HashMap<String, String>();
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
    	
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives its position, its own URL and the whole URL list, and
            // the URL is also stored in its arguments under "url".
            Fragment fragment = new ItemFragment(position,list.get(position),list);
            Bundle args = new Bundle();
			args.putString("url", list.get(position));
			fragment.setArguments(args);
			return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            
        	return null;
        }
        
        @Override
		public int getCount() {
			// With no non-blank attachments the count is 0 and the pager shows no pages.
			return list.size();
		}
    }
	
	

}
