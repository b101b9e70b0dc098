/*
 * Edits an existing condition record passed in as the "obj" extra. Six symptom rows each open
 * ItemlListActivity with an index from 1 to 6. The chosen id comes back through onActivityResult
 * and is stored in map under the matching key. Images that gridEditView reports are collected into
 * imageList without duplicates. Save posts map, fileNum, the record id and each image as a
 * multipart request to "editReport". A code 0 reply reaches handleMessage, which builds a new item
 * from map and imageList and opens ProgressDetailActivity in place of this screen.
 */
package com.lanvalio.progress.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvalio.R;
import com.lanvalio.net.connect.HttpImageConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpImageRequest;
import com.lanvalio.net.request.HttpRequest;
import com.lanvalio.progress.fragment.ProgressListFragment;
import com.lanvalio.progress.model.ProgressListModel;
import com.lanvalio.util.FieldManger;
import com.lanvalio.util.gridview.GridEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.TouchEventListener;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import ui.UIButton;
import ui.bell.ViewSelector;

import util.ToastTool;

public class EditProgressActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private GridEditView gridEditView;
	private TextView kesou;//咳嗽
	private TextView ketanliang;//咯痰量
	private TextView tanse;//咯痰色
	private TextView qichuan;//气喘
	private TextView tiwen;//体温
	private TextView buliangfanying;//不良反应
	private TextView createTime;//创建时间
	private UIButton save;
	private UIButton cancel;
	private RelativeLayout line1;
	private RelativeLayout line2;
	private RelativeLayout line3;
	private RelativeLayout line4;
	private RelativeLayout line5;
	private RelativeLayout line6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_progress);
		navigationBar.setTitle("编辑病情记录");
		FieldManger.initContext(this);
		save.setIcon(R.drawable.icon_green_button, R.drawable.icon_green_button_f);
		save.setText("保存", Color.WHITE);
		save.setTouchListener(new TouchEventListener() {
			@Override
			public void touchEvent(View sender, MotionEvent event) {
				openOptionsMenu();
				// The progress indicator is shown before submit. It is closed in handleMessage, on
				// a non-zero code, or on a network error.
				showProgressMum();
				submit();
			}
		});
		cancel.setIcon(R.drawable.icon_gray_button, R.drawable.icon_gray_button_f);
		cancel.setText("取消", Color.WHITE);
		cancel.setTouchListener(new TouchEventListener() {
			@Override
			public void touchEvent(View sender, MotionEvent event) {
				// Cancel only asks for confirmation. Nothing is sent, and confirming just finishes
				// the activity.
				new AlertDialog.Builder(EditProgressActivity.this)
						.setTitle("取消确认")
						.setMessage("您还没保存修改，确认取消吗?")
						.setPositiveButton("确认",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								finish();
							}
						})
						.setNegativeButton("暂不取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
							}
						}).show();
			}
		});
		
		// All six rows share one listener, which tells them apart by object identity.
		line1.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line1.setOnClickListener(listener);
		line2.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line2.setOnClickListener(listener);
		line3.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line3.setOnClickListener(listener);
		line4.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line4.setOnClickListener(listener);
		line5.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line5.setOnClickListener(listener);
		line6.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector,R.drawable.list_selector));
		line6.setOnClickListener(listener);
		
		// The caller must supply a ProgressListItem as "obj". Its six values seed map, so fields
		// the user leaves unchanged are still sent on save.
		ProgressListModel.ProgressListItem item = (ProgressListModel.ProgressListItem) getIntent().getSerializableExtra("obj");
		map.put("kesou", String.valueOf(item.kesou));
		map.put("ketanliang", String.valueOf(item.ketanliang));
		map.put("tanse", String.valueOf(item.tanse));
		map.put("qichuan", String.valueOf(item.qichuan));
		map.put("tiwen", String.valueOf(item.tiwen));
		map.put("buliangfanying", String.valueOf(item.buliangfanying));
		// reportId is sent as the "id" part of the edit request.
		reportId = item.id;
		
		// The first getItemName argument is the same index, 1 to 6, used in the row intents and in
		// onActivityResult. For example, 3 is tanse even though it is set out of order here.
		kesou.setText(ProgressListFragment.getItemName(1, item.kesou));
		ketanliang.setText(ProgressListFragment.getItemName(2, item.ketanliang));
		qichuan.setText(ProgressListFragment.getItemName(4, item.qichuan));
		buliangfanying.setText(ProgressListFragment.getItemName(6, item.buliangfanying));
		tanse.setText(ProgressListFragment.getItemName(3, item.tanse));
		tiwen.setText(ProgressListFragment.getItemName(5, item.tiwen));
	}
	/**
	 * This is a field initializer, so the listener already exists when onCreate attaches it. Each
	 * row sends its index with request code 1.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			if(view == line1){
				intent.putExtra("index", 1);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}else if(view == line2){
				intent.putExtra("index", 2);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}else if(view == line3){
				intent.putExtra("index", 3);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}else if(view == line4){
				intent.putExtra("index", 4);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}else if(view == line5){
				intent.putExtra("index", 5);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}else if(view == line6){
				intent.putExtra("index", 6);
				intent.setClass(EditProgressActivity.this, ItemlListActivity.class);
			}
			startActivityForResult(intent, 1);
		}
	};
	/**
	 * Keyed by the form field names sent to editReport. Values are integer ids stored as strings,
	 * so handleMessage can parse them back.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Local file paths of the added images, in upload order. Position 0 becomes file1, position 1
	 * becomes file2, and so on.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Id of the record being edited. It is sent as "id" and copied to the result item.
	 */
	private int reportId;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only a successful request-code-1 result that carries data counts as a row choice.
		// Everything else, including a cancelled row choice, goes to gridEditView.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null){
			int index = intent.getExtras().getInt("index");
			String name = intent.getExtras().getString("name");
			int id = intent.getExtras().getInt("id");
			// index selects which row text and which map key take the chosen name and id.
			switch (index) {
			case 1://咳嗽
				kesou.setText(name);
				map.put("kesou", String.valueOf(id));
				break;
			case 2://咯痰量
				ketanliang.setText(name);
				map.put("ketanliang", String.valueOf(id));
				
				break;
			case 3://咯痰色
				tanse.setText(name);
				map.put("tanse", String.valueOf(id));
				break;
			case 4://气喘
				qichuan.setText(name);
				map.put("qichuan", String.valueOf(id));
				break;
			case 5://体温
				tiwen.setText(name);
				map.put("tiwen", String.valueOf(id));
				break;
			case 6://不良反应
				buliangfanying.setText(name);
				map.put("buliangfanying", String.valueOf(id));
				break;
			default:
				break;
			}
		}else{
			// gridEditView reports loaded images back through imageListener.
			gridEditView.onActivityResult(requestCode, resultCode, intent,imageListener);
		}
	}
	
	private GridEditView.OnImageLoadListener imageListener = new GridEditView.OnImageLoadListener() {
		@Override
		public void onImageLoad(String url, Bitmap bitmap) {
			// Blank paths are ignored, and a path already in imageList is not added again, so
			// reloading an image does not upload it twice.
			if (url != null && url.trim().length() > 0) {
				boolean isAdd = true;
				for (String string : imageList) {
					if (url.equals(string)) {
						isAdd = false;
					}
				}
				if (isAdd) {
					imageList.add(url);
				}
			}
		}
	};
	
	private void submit() {
		HttpImageConnection.getConnection().addRequest(
				new HttpImageRequest<BaseJsonModel>() {

					@Override
					public String getUrl() {
						return "editReport";
					}

					@Override
					public void onResult(BaseJsonModel t) {
						if (t.code == 0) {
							ActivityHandler.getInstance(
									EditProgressActivity.this).sendMessage(0, t);
						} else {
							closeProgressMum();
							ToastTool.showToast(t.msg);
						}
					}

					@Override
					public Class<BaseJsonModel> getObjectType() {
						return BaseJsonModel.class;
					}

					@Override
					public MultipartEntity getParams() {
						MultipartEntity entity = new MultipartEntity();
						try {
							// map is a HashMap, so the six text parts are added in no fixed order.
							for (String key : map.keySet()) {
								StringBody body = new StringBody(map.get(key));
								entity.addPart(key, body);
							}
							// fileNum is the adapter count minus one, e.g. 4 cells send 3. If a
							// StringBody throws, the rest of this block is skipped, but the id and
							// image parts below are still added.
							int size = gridEditView.adapter.getCount() - 1;
							StringBody fileNumBody = new StringBody(String.valueOf(size));
							entity.addPart("fileNum", fileNumBody);
						} catch (Exception e) {
						}
						try {
							// Images are numbered from 1. Each gets an empty fileNUrl text part
							// and a fileN JPEG part, e.g. two images give file1Url, file1,
							// file2Url, file2.
							int index = 1;
							StringBody sb = new StringBody("");
							StringBody idbody = new StringBody(reportId+"");
							entity.addPart("id", idbody);
							for(String url:imageList){
								File file = new File(url);
								
								FileBody fileBody = new FileBody(file,
										"image/jpeg");
								entity.addPart("file" + index + "Url", sb);
								entity.addPart("file" + index, fileBody);
								index++;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return entity;
					}

					@Override
					public void onError(HttpRequest.ErrorEnum errorEnum) {
						// Every error kind gets the same generic toast.
						closeProgressMum();
						ToastTool.showToast("网络异常，请稍后重试");
					}

				});
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs only after a code 0 reply. It builds a fresh item instead of editing the passed
		// one. Up to five images go to file1 through file5 in imageList order, and any further
		// images are left out.
		ToastTool.showToast("添加成功");
		this.closeProgressMum();
		ProgressListModel.ProgressListItem items = new ProgressListModel.ProgressListItem();
		for (int i = 0; i < imageList.size(); i++) {
			if(i == 0){
				items.file1 = imageList.get(i);
			}else if(i == 1){
				items.file2 = imageList.get(i);
			}else if(i == 2){
				items.file3 = imageList.get(i);
			}else if(i == 3){
				items.file4 = imageList.get(i);
			}else if(i == 4){
				items.file5 = imageList.get(i);
			}
		}
		// The map values came from String.valueOf on ints, so these parses get well-formed
		// numbers.
		items.kesou = Integer.parseInt(map.get("kesou"));
		items.ketanliang = Integer.parseInt(map.get("ketanliang"));
		items.tanse= Integer.parseInt(map.get("tanse"));
		items.qichuan= Integer.parseInt(map.get("qichuan"));
		items.tiwen= Integer.parseInt(map.get("tiwen"));
		items.buliangfanying= Integer.parseInt(map.get("buliangfanying"));
		items.id = reportId;
		Intent intent = new Intent(this, ProgressDetailActivity.class);
		intent.putExtra("obj", items);
		startActivity(intent);
		// Finishing leaves the detail view in place of this screen.
		this.finish();
	}

	/**
	 * Any item click closes the screen without saving.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.finish();
	}
	
	/**
	 * Removes the image at position i when it exists. It then passes request code 100 with a
	 * "position" extra to gridEditView, routed through imageListener like a picker result.
	 */
	public void callBack(int i){
		if(imageList.size()>i){
			imageList.remove(i);
		}
		Intent intent = new Intent();
		intent.putExtra("position", i);
		gridEditView.onActivityResult(100, Activity.RESULT_OK,intent,imageListener);
	}
}
