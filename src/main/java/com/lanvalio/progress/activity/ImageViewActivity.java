/*
 * Full-screen image browser built in code rather than from a layout. An ImagePager fills a
 * RelativeLayout and shows the "pathlist" extra, starting at "index". A CirclePageIndicator bound
 * to the pager sits centred along the bottom edge.
 */
package com.lanvalio.progress.activity;

import activity.BaseActivity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import ui.viewpager.CirclePageIndicator;

import uk.co.senab.photoview.ImagePager;

import util.StringUtils;

public class ImageViewActivity extends BaseActivity{
	private ImageView icon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigationBar.setTitle("图片浏览");
		RelativeLayout parentLayout = new RelativeLayout(this);
		// Both extras are required: getExtras() must be non-null, and "pathlist" must be a
		// serializable List of strings.
		List<String> pathlist = (List<String>) getIntent().getExtras().getSerializable("pathlist");
		int index = getIntent().getExtras().getInt("index");
		ImagePager imagePager = new ImagePager(this);
		RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imagePager.setLayoutParams(imagelp);
		imagePager.setList(pathlist, index);
		parentLayout.addView(imagePager);
		
		CirclePageIndicator circlePageIndicator = new CirclePageIndicator(this);
		circlePageIndicator.setViewPager(imagePager);
		
		// The indicator strip is 8 dp tall with a 6 dp bottom margin, converted to pixels by
		// StringUtils.dipToPx.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StringUtils.dipToPx(8));
		lp.setMargins(0, 0, 0, StringUtils.dipToPx(6));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		parentLayout.addView(circlePageIndicator, lp);
		parentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The content view is set last, after both children have been added.
		this.setContentView(parentLayout);
	}
}
