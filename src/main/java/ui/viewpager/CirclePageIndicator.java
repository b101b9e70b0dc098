/*
 * Draws one dot for each page of an attached ViewPager and marks the selected page. setViewPager
 * stores the pager, reads its current item and registers a listener that updates currentPage and
 * redraws on each selection. onMeasure and onDraw both ask the pager's adapter for the page count,
 * so with no pager or adapter the view measures to its padding alone and draws nothing.
 */
package ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View {
	private static final int PAGE_COLOR = 0xFFBBBBBB;
	private static final int FILL_COLOR = 0xFF888888;

	private ViewPager viewPager;
	private int currentPage;

	private Paint pagePaint;
	private Paint fillPaint;
	private float radius;
	private float spacing;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Sizes scale with screen density, and the outline stroke is one density-independent pixel
		// wide.
		radius = 3 * density;
		spacing = 6 * density;
		pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setStrokeWidth(density);
		pagePaint.setColor(PAGE_COLOR);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(FILL_COLOR);
	}

	/**
	 * Takes over the pager's page change listener to follow the current page.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Read here because the listener reports only later selections.
		currentPage = pager.getCurrentItem();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The measured width depends on the page count, so a new layout pass is requested.
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		float stroke = pagePaint.getStrokeWidth();
		// Each dot takes a box 2 * (radius + stroke) wide. For example, at density 1 with radius
		// 3, stroke 1, spacing 6 and 3 pages, the width is 3 * 8 + 2 * 6 = 36 pixels plus padding.
		int width = (int) Math.ceil(count * 2 * (radius + stroke) + Math.max(0, count - 1) * spacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * (radius + stroke)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float stroke = pagePaint.getStrokeWidth();
		float step = 2 * (radius + stroke) + spacing;
		// No spacing follows the last dot, so 3 pages with a step of 14 span 42 - 6 = 36, the same
		// width onMeasure asks for.
		float total = count * step - spacing;
		// The dots are centred in the view.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step + radius + stroke;
			if (i == currentPage) {
				// The stroke straddles the outline circle and reaches radius + stroke / 2, so the
				// filled dot is drawn to that radius to match its outer edge.
				canvas.drawCircle(cx, cy, radius + stroke / 2f, fillPaint);
			} else {
				canvas.drawCircle(cx, cy, radius, pagePaint);
			}
		}
	}
}
