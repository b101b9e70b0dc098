/*
 * Shows one image of a swipeable set and opens a full-screen viewer for the whole set when tapped.
 * The constructor with arguments supplies position, url and list. onSaveInstanceState stores them,
 * and onCreate restores them when the system recreates the fragment through the empty constructor.
 * A url beginning with "/storage/" is read from the device; any other url is loaded through
 * ImageLoader under a fixed remote prefix.
 */
package com.lanvalio.progress.activity;

import activity.base.StackController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvalio.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends Fragment {

	private int position;
	private String url;
	/**
	 * Every image of the set in order; the viewer receives all of them and starts at position.
	 */
	List<String> list;

	/** Used when the system recreates the page; onCreate then takes its values back. */
	public ItemFragment()
	{
	}

	public ItemFragment(int position, String url, List<String> list)
	{
		super();
		this.position = position;
		this.url = url;
		this.list = list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			position = savedInstanceState.getInt("position");
			url = savedInstanceState.getString("url");
			list = savedInstanceState.getStringArrayList("list");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putString("url", url);
		// Copied into an ArrayList because the Bundle stores only that type for string lists.
		outState.putStringArrayList("list", new ArrayList<String>(list));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.progress_image_adapter, null);

		ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
		if (url != null && !url.startsWith("/storage/"))
		{
			ImageLoader.getInstance().displayImage("https://www.image-host.example/yao2/" + url, icon);
		}
		else
		{
			Bitmap bm = getLoacalBitmap(url);
			icon.setImageBitmap(bm);
		}
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The tag always holds the prefixed form, even for a local file.
		icon.setTag("https://www.image-host.example/yao2/" + url);
		icon.setOnClickListener(onClickListener);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			List<String> lists = new ArrayList<String>();
			// The viewer opens only if every entry is non-null and does not start with
			// "/storage/"; one such entry ends the click with nothing shown.
			for (String uri : list)
			{
				if (uri != null)
				{
					if (uri.startsWith("/storage/"))
					{
						return;
					}
				}
				else
				{
					return;
				}

				lists.add("https://www.image-host.example/yao2/" + uri);
			}
			Intent intent = new Intent();
			intent.putExtra("pathlist", (Serializable) lists);
			intent.putExtra("index", position);
			// The viewer is started from the activity at the top of the stack, not from this
			// fragment.
			intent.setClass(StackController.getInstance().getTopBaseActivity(), ImageViewActivity.class);
			StackController.getInstance().getTopBaseActivity().startActivity(intent);
		}
	};

	/**
	 * Returns null when the file cannot be opened or read; decodeStream also returns null for data
	 * it cannot decode as an image.
	 */
	public static Bitmap getLoacalBitmap(String url)
	{
		Bitmap bitmap = null;
		try
		{
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
}
