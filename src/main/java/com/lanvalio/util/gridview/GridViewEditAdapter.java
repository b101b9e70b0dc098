/*
 * Adapts the shared list of image paths to the grid, adding a final add tile while editing is on,
 * and opens a dialog to pick from the gallery or take a photo. Picks and captures are started from
 * the top activity on the stack with request codes 0 and 1. The camera's target path is left in a
 * static field for GridEditView to read when the result arrives. Delete taps are not handled here;
 * they are passed by position to whichever of two known activity classes is on top.
 */
package com.lanvalio.util.gridview;

import activity.base.StackController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanvalio.R;
import com.lanvalio.progress.activity.EditProgressActivity;
import com.lanvalio.progress.activity.InsertProgressActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ui.UIScreen;

import util.StringUtils;

public class GridViewEditAdapter extends BaseAdapter {

	private List<String> paths;
	private boolean enableEdit = true;

	/**
	 * Static, so it holds the latest capture target across all adapter instances until the next
	 * capture overwrites it.
	 */
	public static String cature_url;
	private String theLarge;

	public GridViewEditAdapter(List<String> paths) {
		this.paths = paths;
	}

	public int getCount() {

		// Example: with 3 paths and editing on, the count is 4 and position 3 is the add tile.
		return enableEdit ? paths.size() + 1 : paths.size();
	}

	/**
	 * Only valid below paths.size(); the add tile's position is outside the list.
	 */
	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {

		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		public void onLoadingCancelled(String imageUri, View view) {

		}

	};

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Once five paths exist, any click shows the limit toast, including a click on the add
		// tile.
		if (paths != null && paths.size() >= 5) {
			Toast.makeText(StackController.getInstance().getTopActivity()
					.getApplicationContext(), "最多只能添加5个图片", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (arg2 == paths.size()) {
			CharSequence[] items = new CharSequence[] { "从相册", "拍摄" };
			imageChooseItem(items);
		}

	}

	public void enableEdit(boolean flag) {

		enableEdit = flag;

	}

	class ViewHolder {
		public ImageView icon;
		public ImageView deleteicon;// 图片的删除按钮
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println(position);
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.task_adapter, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			// Six tiles fit across the screen width minus 15 dp; for example, a 1080 px screen
			// where 15 dp is 45 px gives (1080 - 45) / 6 = 172 px squares.
			int width = (UIScreen.screenWidth - StringUtils.dipToPx(15)) / 6;

			holder.icon.setLayoutParams(new RelativeLayout.LayoutParams(width,
					width));
			holder.deleteicon = (ImageView) convertView
					.findViewById(R.id.deleteicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The add tile needs both checks: with editing off, the count equals paths.size(), so that
		// index never appears.
		if (position == paths.size() && enableEdit) {

			holder.icon.setImageResource(R.drawable.icon_add);
			holder.deleteicon.setVisibility(View.INVISIBLE);

		} else {
			String filePath = paths.get(position);
			Bitmap bm = BitmapFactory.decodeFile(filePath.substring(7));
			holder.icon.setImageBitmap(bm);
			holder.deleteicon.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind, so a recycled view always reports its current
		// position.
		final int pos = position;
		holder.deleteicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Matches by simple class name, ignoring case, before casting; with any other
				// activity on top, the tap does nothing.
				String clazz = StackController.getInstance().getTopActivity().getClass().getSimpleName();
				if(clazz.equalsIgnoreCase("EditProgressActivity")){
					((EditProgressActivity)StackController.getInstance().getTopActivity()).callBack(pos);
				}else if(clazz.equalsIgnoreCase("InsertProgressActivity")){
					((InsertProgressActivity)StackController.getInstance().getTopActivity()).callBack(pos);
				}
			}
		});
		return convertView;
	}

	/**
	 * 选择图片弹出框
	 * 
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(
				StackController.getInstance().getTopActivity())
				.setTitle("选择").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							// 判断系统版本
							int currentapiVersion = android.os.Build.VERSION.SDK_INT;
							// Below KitKat the gallery uses ACTION_GET_CONTENT, and from KitKat on
							// it uses ACTION_PICK on external images; both use request 0.
							if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_GET_CONTENT);
								intent.setType("image/*");
								StackController.getInstance().getTopActivity()
										.startActivityForResult(
												Intent.createChooser(intent,
														"选择图片"), 0);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								StackController.getInstance().getTopActivity()
										.startActivityForResult(
												Intent.createChooser(intent,
														"选择图片"), 0);
							}
						} else if (item == 1) {
							String storageState = Environment
									.getExternalStorageState();
							String state = Environment.MEDIA_MOUNTED;
							String savePath = "";
							// The Camera folder is only created when external storage is mounted.
							if (storageState.equals(state)) {
								savePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/OSChina/Camera/";
								File savedir = new File(savePath);
								if (!savedir.exists()) {
									savedir.mkdirs();
								}
							}
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							// Named by the seconds timestamp, so two shots taken in the same
							// second use one file.
							String fileName = "osc_" + sdf.format(new Date())
									+ ".jpg";
							File out = new File(savePath, fileName);
							Uri uri = Uri.fromFile(out);
							theLarge = savePath + fileName;// 该照片的绝对路径
							// Published statically because GridEditView, not this adapter, handles
							// request 1 and reads the path from here.
							cature_url = theLarge;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							StackController
									.getInstance()
									.getTopActivity()
									.startActivityForResult(intent, 1);
						}
					}
				}).create();
		imageDialog.show();
	}

}
