/*
 * Shows a swipeable row of images loaded from URLs. setList keeps the list and sets a new adapter,
 * whose pages are ImageViews built on demand, handed to ImageLoader and removed when the pager
 * releases them.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pager with one image per URL, each loaded through the app's ImageLoader.
 */
public class ImagePager extends ViewPager {
	private List<String> urls;

	public ImagePager(Context context) {
		super(context);
	}

	/**
	 * Shows the images at urls and opens the page at startIndex.
	 */
	public void setList(List<String> urls, int startIndex) {
		this.urls = urls;
		// A new adapter on each call makes the pager rebuild its pages from the new list.
		setAdapter(new ImageAdapter());
		setCurrentItem(startIndex);
	}

	private class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(urls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
