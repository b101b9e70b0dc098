/*
 * Shows a grid of picked images with an add tile, and drives the pick, capture, crop and remove
 * flow whose results the hosting activity forwards to onActivityResult. Gallery picks (request 0)
 * and camera shots (request 1) both go to the system crop action, which is started with request
 * 55. The crop result is read from a fixed external file, saved under a timestamped name, reported
 * to the listener and appended to paths. Request 100 removes the entry at the returned position.
 * The paths list is shared with the adapter, so changes show once notifyDataSetChanged runs.
 */
package com.lanvalio.util.gridview;

import activity.base.StackController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.lanvalio.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ui.GridView.image.ImageUtils;
import ui.GridView.image.StringUtils;

import util.SendImgOrSoundTool;

public class GridEditView extends FrameLayout {

	List<String> paths = new ArrayList<String>();
	public GridViewEditAdapter adapter;
	private String zoomPath;

	private GridView gridView;
	private File imgFile;
	/**
	 * Crop output location: startPhotoZoom sets it, and request 55 reads from it, rebuilding the
	 * same path if it is null.
	 */
	private Uri uritempFile;
	private String theLarge;
	private String theThumbnail;
	public String fileName = "temp_image";

	/**
	 * Only disabling touches the click listener, clearing it; enabling leaves the listener as it
	 * is.
	 */
	public void enableEdit(boolean isEdit) {
		if (adapter != null) {
			adapter.enableEdit(isEdit);
			if (!isEdit) {
				gridView.setOnItemClickListener(null);
			}
		}
	}

	public GridEditView(Context context) {
		super(context);
		init();
	}

	public GridEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.grid_edit_view, this);

		adapter = new GridViewEditAdapter(paths);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		// Grid clicks are passed to the adapter, which opens the chooser only for the add tile.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.onItemClick(arg0, arg1, arg2, arg3);
			}
		});

	}

	/**
	 * 处理相册选择、拍照、裁剪和删除图片的返回结果。
	 * 
	 * @param listenr
	 * 
	 */
	@SuppressLint("HandlerLeak")
	public void onActivityResult(final int requestCode, final int resultCode,
			Intent imageReturnIntent, final OnImageLoadListener listenr) {

		if (resultCode == Activity.RESULT_OK) {

			// The refresh is posted as message 1 to this handler, which is bound to the calling
			// thread's looper, so notifyDataSetChanged runs after the current result handling
			// returns.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						adapter.notifyDataSetChanged();
					}
				}
			};

			if (requestCode == 0) {
				if (imageReturnIntent != null) {
					Uri selectedImageUri = imageReturnIntent.getData();
					if (selectedImageUri != null) {
						String selectedImagePath = ImageUtils.getImagePath(
								selectedImageUri, StackController.getInstance()
								.getTopActivity());
						// The listener is only checked here and not passed on; a null listener
						// skips the crop.
						if (null != listenr) {
							startPhotoZoom(Uri.fromFile(new File(selectedImagePath)));
						}
					}
				}
			} else if (requestCode == 1) {
				// The camera's target path comes from the adapter's static field, which was set
				// when the capture was started.
				if (!StringUtils.isEmpty(GridViewEditAdapter.cature_url)) {
					theLarge = GridViewEditAdapter.cature_url;
					if (null != listenr) {
						startPhotoZoom(Uri.fromFile(new File(theLarge)));
					}
				}
			}

			else if (requestCode == 55) {

				// A crop that was given an output file may return no intent; the file holds the crop.
				Bundle extras = imageReturnIntent == null ? null : imageReturnIntent.getExtras();

				// Proceeds when extras are present or there is no intent at all; an intent without
				// extras skips saving but still refreshes below.
				if (extras != null || imageReturnIntent == null) {
					Bitmap photo;

					try {
						if (uritempFile == null)
							uritempFile = Uri
									.parse("file:///"
											+ Environment
													.getExternalStorageDirectory()
													.getPath() + "/small.jpg");
						InputStream in = StackController.getInstance()
								.getTopActivity().getContentResolver()
								.openInputStream(uritempFile);
						photo = BitmapFactory.decodeStream(in);
						in.close();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String fullPath;

						// The file is named by the yyyyMMddHHmmss timestamp, so two crops saved in
						// the same second share one file.
						fullPath = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/OSChina/Camera/"
								+ sdf.format(new Date()) + ".jpg";
						zoomPath = fullPath;

						SendImgOrSoundTool tools = new SendImgOrSoundTool();
						tools.saveBitmapToLocal(fullPath, photo);
						// The compressed copy overwrites the file just written, because source and
						// target are the same path.
						tools.saveCompressBitmapToLocal(fullPath, fullPath, 0);
						// Only a crop saved here is reported and added to the grid.
						listenr.onImageLoad(zoomPath, null);
						paths.add("file://"+zoomPath);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// Sent whether or not a crop was saved; an IOException leaves paths unchanged.
				final Message m = new Message();
				m.what = 1;
				m.obj = null;

				handler.sendMessage(m);

			}

			else if(requestCode == 100) {
				int pos = imageReturnIntent.getIntExtra("position", -1);
				// A missing position extra gives -1, and a position at or past the list size is
				// ignored, so nothing is removed or refreshed.
				if(paths.size() > pos && pos != -1) {
					paths.remove(pos);
					
					final Message m = new Message();
					m.what = 1;
					m.obj = null;
					handler.sendMessage(m);
				}				
			}
		}

	}


	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Requests a square 1:1 crop scaled to 360 by 360 pixels, written as JPEG to a fixed
		// external file instead of being returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 360);
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/small.jpg");
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Started from the stack's top activity, which must forward the result with request code
		// 55 to onActivityResult.
		StackController.getInstance().getTopActivity()
				.startActivityForResult(intent, 55);
		System.out.println("");

	}

	public interface OnImageLoadListener {

		void onImageLoad(String pash, Bitmap bitmap);

	}

}
