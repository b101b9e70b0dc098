/*
 * Collects a symptom record of six chosen options plus optional photos and uploads it as one
 * multipart request. Each of the six rows opens ItemlListActivity with its row number as "index".
 * onActivityResult writes the returned label into that row and stores the returned id in map under
 * the row's key. Photos come back through gridEditView, whose load callback adds each new path to
 * imageList. The save button checks that all six keys are in map before submit sends them, and a
 * success reply goes through ActivityHandler to handleMessage, which closes the screen.
 */
package com.lanvalio.progress.activity;

import activity.BaseActivity;
import activity.base.ActivityHandler;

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

import util.SendImgOrSoundTool;
import util.ToastTool;

/**
 * Also registered as an item click listener; any item click just closes the screen.
 */
public class InsertProgressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private UIButton save;
	private UIButton cancel;

	private RelativeLayout line1;
	private RelativeLayout line2;
	private RelativeLayout line3;
	private RelativeLayout line4;
	private RelativeLayout line5;
	private RelativeLayout line6;
	private TextView createTime;
	private TextView kesou;
	private TextView ketanliang;
	private TextView tanse;
	private TextView qichuan;
	private TextView tiwen;
	private TextView buliangfanying;
	/**
	 * Photo grid: results that are not row picks are forwarded to it, and its adapter count sets
	 * fileNum at upload.
	 */
	private GridEditView gridEditView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_progress);
		navigationBar.setTitle("添加病情记录");
		FieldManger.initContext(this);
		save.setIcon(R.drawable.icon_green_button, R.drawable.icon_green_button_f);
		save.setText("保存", Color.WHITE);
		save.setTouchListener(new TouchEventListener() {
			public void touchEvent(View sender, MotionEvent event)
			{
				openOptionsMenu();
				// Checks the rows in display order and stops at the first one with no stored id,
				// so only one missing choice is reported per tap; submit runs only once all six
				// keys are present.
				if (map.get("kesou") == null)
				{
					ToastTool.showToast("请选择咳嗽条目");
				}
				else if (map.get("ketanliang") == null)
				{
					ToastTool.showToast("请选择咳痰量条目");
				}
				else if (map.get("tanse") == null)
				{
					ToastTool.showToast("请选择痰色条目");
				}
				else if (map.get("qichuan") == null)
				{
					ToastTool.showToast("请选择气喘条目");
				}
				else if (map.get("tiwen") == null)
				{
					ToastTool.showToast("请选择体温条目");
				}
				else if (map.get("buliangfanying") == null)
				{
					ToastTool.showToast("请选择不良反应");
				}
				else
				{
					submit();
				}

			}
		});
		cancel.setIcon(R.drawable.icon_gray_button, R.drawable.icon_gray_button_f);
		cancel.setText("取消", Color.WHITE);
		cancel.setTouchListener(new TouchEventListener() {
			public void touchEvent(View sender, MotionEvent event)
			{
				finish();

			}
		});
		line1.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line1.setOnClickListener(listener);
		line2.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line2.setOnClickListener(listener);
		line3.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line3.setOnClickListener(listener);
		line4.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line4.setOnClickListener(listener);
		line5.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line5.setOnClickListener(listener);
		line6.setBackgroundDrawable(ViewSelector.newSelector(this, R.drawable.list_selector, R.drawable.list_selector));
		line6.setOnClickListener(listener);
	}

	/**
	 * One listener serves all six rows: it finds the row by reference and passes its number, 1 to
	 * 6, as "index", which the picker returns so onActivityResult knows which row to fill.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0)
		{
			Intent intent = new Intent();
			if (arg0 == line1)
			{
				intent.putExtra("index", 1);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			else if (arg0 == line2)
			{
				intent.putExtra("index", 2);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			else if (arg0 == line3)
			{
				intent.putExtra("index", 3);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			else if (arg0 == line4)
			{
				intent.putExtra("index", 4);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			else if (arg0 == line5)
			{
				intent.putExtra("index", 5);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			else if (arg0 == line6)
			{
				intent.putExtra("index", 6);
				intent.setClass(InsertProgressActivity.this, ItemlListActivity.class);
			}
			// Request code 5 is what onActivityResult tests to tell a row pick apart from photo
			// grid results.
			startActivityForResult(intent, 5);
		}
	};
	/**
	 * Maps each row key to the id of the chosen option as a string; submit sends every entry as a
	 * form field, so the keys become the field names.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Any other result, including a cancelled pick under code 5, goes to the photo grid.
		// Example: picking the second option for row 3 returns index 3 and id 1, so tanse shows
		// that label and map gets tanse=1.
		if (requestCode == 5 && resultCode == RESULT_OK)
		{
			int index = intent.getExtras().getInt("index");
			String msg = intent.getExtras().getString("name");
			int id = intent.getExtras().getInt("id");
			switch (index)
			{
			case 1:
				kesou.setText(msg);
				map.put("kesou", String.valueOf(id));
				break;
			case 2:
				ketanliang.setText(msg);
				map.put("ketanliang", String.valueOf(id));
				break;
			case 3:
				tanse.setText(msg);
				map.put("tanse", String.valueOf(id));
				break;
			case 4:
				qichuan.setText(msg);
				map.put("qichuan", String.valueOf(id));
				break;
			case 5:
				tiwen.setText(msg);
				map.put("tiwen", String.valueOf(id));
				break;
			case 6:
				buliangfanying.setText(msg);
				map.put("buliangfanying", String.valueOf(id));
				break;

			default:
				break;
			}
		}
		else
		{
			gridEditView.onActivityResult(requestCode, resultCode, intent, imageListener);
		}

	}

	/**
	 * Paths of loaded photos in the order they arrived; their positions match the file1, file2 and
	 * later part names in submit, and the indexes that callBack removes.
	 */
	private List<String> imageList = new ArrayList<String>();

	private GridEditView.OnImageLoadListener imageListener = new GridEditView.OnImageLoadListener() {
		@Override
		public void onImageLoad(String path, Bitmap bitmap)
		{
			// Null or blank paths are ignored, and a path already in the list is not added again,
			// so loading the same photo twice uploads it once.
			if (path != null && path.trim().length() > 0)
			{
				boolean alreadyAdded = false;
				for (String string : imageList)
				{
					if (path.equals(string))
					{
						alreadyAdded = true;
						break;
					}
				}
				if (alreadyAdded == false)
				{
					imageList.add(path);
				}
			}
		}
	};

	private void submit()
	{
		// The progress display shown here is closed by onError, by a non-zero result code, or by
		// handleMessage after success.
		showProgressMum();
		HttpImageConnection.getConnection().addRequest(
				new HttpImageRequest<BaseJsonModel>() {

					/**
					 * 直接传递图片
					 * 
					 * @see com.lanvalio.net.request.HttpImageRequest#getParams()
					 */
					@Override
					public MultipartEntity getParams()
					{
						MultipartEntity params = new MultipartEntity();
						try
						{

							// Each of the six ids becomes a text part named by its map key.
							for (String key : map.keySet())
							{
								params.addPart(key, new StringBody(map.get(key)));
							}

							// fileNum is one less than the grid adapter's item count. An exception
							// in this block is swallowed and the entity is still built from
							// whatever parts were added.
							int len = gridEditView.adapter.getCount() - 1;
							params.addPart("fileNum", new StringBody(String.valueOf(len)));

						}
						catch (Exception e)
						{

						}
						try
						{

							// Each path is passed as both source and target to
							// saveCompressBitmapToLocal, then attached as a JPEG part; with three
							// photos the parts are file1, file2 and file3. If any step throws, the
							// loop stops and the remaining photos are left out of the request.
							for (int i = 0; i < imageList.size(); i++)
							{
								String filePath = imageList.get(i);
								tools.saveCompressBitmapToLocal(filePath, filePath, 0);
								File file = new File(filePath);
								FileBody fileBody = new FileBody(file, "image/jpeg");
								String fileName = "file" + (i + 1);
								params.addPart(fileName, fileBody);
							}

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return params;
					}

					@Override
					public void onError(HttpRequest.ErrorEnum error)
					{
						closeProgressMum();
						ToastTool.showToast("网络异常，请稍后重试");
					}

					@Override
					public Class<BaseJsonModel> getObjectType()
					{
						return BaseJsonModel.class;
					}

					@Override
					public String getUrl()
					{
						// Returns only the action name, not a full address.
						return "addReport";
					}

					@Override
					public void onResult(BaseJsonModel result)
					{
						// Only result code 0 is forwarded to handleMessage; any other code shows the
						// server's msg.
						if (result.code == 0)
						{
							ActivityHandler.getInstance(InsertProgressActivity.this).sendMessage(0, result);
						}
						else
						{
							closeProgressMum();
							ToastTool.showToast(result.msg);
						}

					}

				});
	}

	private SendImgOrSoundTool tools = new SendImgOrSoundTool();

	@Override
	public void handleMessage(Message msg)
	{
		ToastTool.showToast("添加成功");
		finish();
		closeProgressMum();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		finish();

	}

	/**
	 * Removes the photo at index from imageList when the index is in range. It then passes a
	 * request code 100, RESULT_OK result with the index as "position" to gridEditView, so the grid
	 * gets the index whether or not imageList had that entry.
	 */
	public void callBack(int index)
	{
		if (imageList.size() > index)
		{
			imageList.remove(index);
		}
		Intent intent = new Intent();
		intent.putExtra("position", index);
		gridEditView.onActivityResult(100, RESULT_OK, intent, imageListener);
	}
}
