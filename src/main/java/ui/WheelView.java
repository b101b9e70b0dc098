package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import listener.DisposeListener;
import listener.OnPickerChangedListener;

import ui.adapter.PickerAdapter;

/**
 * Vertical picker wheel. The current item sits in the middle row with the label beside it, and
 * dragging up or down moves the current item one row per item height.
 */
public class WheelView extends View implements DisposeListener {

	/**
	 * Told when a drag of the wheel starts and when it ends.
	 */
	public interface OnPickerScrollListener {
		void onScrollingStarted(WheelView wheel);

		void onScrollingFinished(WheelView wheel);
	}

	/** Rows drawn, the current one in the middle. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFBBBBBB;

	private PickerAdapter adapter;
	private int currentItem = 0;
	private String label;
	private boolean cyclic = false;

	private List<OnPickerChangedListener> changingListeners = new ArrayList<OnPickerChangedListener>();
	private List<OnPickerScrollListener> scrollingListeners = new ArrayList<OnPickerScrollListener>();

	private Paint itemPaint;
	private Paint labelPaint;
	private Paint linePaint;
	private int itemHeight;
	private int gap;
	private int touchSlop;

	/** Pixel offset of the rows from their resting place while dragging. */
	private int scrollOffset = 0;
	private float lastY;
	private float downY;
	private boolean scrolling = false;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(18 * density);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(16 * density);
		labelPaint.setColor(ITEM_COLOR);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (36 * density);
		gap = (int) (6 * density);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setAdapter(PickerAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current index, moved into the new range if the adapter is shorter.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public PickerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * An index outside the adapter's range is clamped to its first or last item.
	 */
	public void setCurrentItem(int index) {
		if (adapter != null) {
			index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		}
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** A cyclic wheel goes on from the last item to the first and back. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnPickerScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnPickerChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnPickerChangedListener listener : new ArrayList<OnPickerChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * The item shown at offset rows from the current one, or null for none.
	 */
	private String getItemAt(int offset) {
		int count = adapter.getItemsCount();
		int index = currentItem + offset;
		if (cyclic && count > 0) {
			index = ((index % count) + count) % count;
		}
		if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	/** Width of the widest item, from getMaximumLength when the adapter gives one. */
	private float getMaxItemWidth() {
		if (adapter == null) {
			return 0;
		}
		if (adapter.getMaximumLength() > 0) {
			StringBuilder sample = new StringBuilder();
			for (int i = 0; i < adapter.getMaximumLength(); i++) {
				sample.append('0');
			}
			return itemPaint.measureText(sample.toString());
		}
		float width = 0;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				width = Math.max(width, itemPaint.measureText(item));
			}
		}
		return width;
	}

	private float getLabelWidth() {
		return label != null && label.length() > 0 ? gap + labelPaint.measureText(label) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getMaxItemWidth() + getLabelWidth()) + 4 * gap + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int top = getPaddingTop();
		int contentHeight = getHeight() - top - getPaddingBottom();
		float centerY = top + contentHeight / 2f;

		// Items are centred in their column, and the label follows the column on the right.
		float itemWidth = getMaxItemWidth();
		float labelWidth = getLabelWidth();
		int contentLeft = getPaddingLeft();
		int contentWidth = getWidth() - contentLeft - getPaddingRight();
		float columnLeft = contentLeft + (contentWidth - itemWidth - labelWidth) / 2f;
		float itemX = columnLeft + itemWidth / 2f;

		canvas.save();
		canvas.clipRect(contentLeft, top, contentLeft + contentWidth, top + contentHeight);

		// Lines above and below the middle row.
		float rowTop = centerY - itemHeight / 2f;
		float rowBottom = centerY + itemHeight / 2f;
		canvas.drawLine(contentLeft, rowTop, contentLeft + contentWidth, rowTop, linePaint);
		canvas.drawLine(contentLeft, rowBottom, contentLeft + contentWidth, rowBottom, linePaint);

		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2;
		// One extra row each side so rows slide in while dragging.
		for (int i = -half - 1; i <= half + 1; i++) {
			String item = getItemAt(i);
			if (item == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Rows fade with their distance from the middle.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 1)));
			int alpha = (int) (255 * (1f - distance * 0.8f));
			itemPaint.setColor(ITEM_COLOR);
			itemPaint.setAlpha(alpha);
			itemPaint.setFakeBoldText(i == 0 && scrollOffset == 0);
			canvas.drawText(item, itemX, y + baselineShift, itemPaint);
		}

		if (labelWidth > 0) {
			Paint.FontMetrics lfm = labelPaint.getFontMetrics();
			canvas.drawText(label, columnLeft + itemWidth + gap, centerY - (lfm.ascent + lfm.descent) / 2f, labelPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnPickerScrollListener listener : new ArrayList<OnPickerScrollListener>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int dy = (int) (event.getY() - lastY);
				dragBy(dy);
				lastY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The wheel settles on the row nearest the middle, which is already the current item.
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnPickerScrollListener listener : new ArrayList<OnPickerScrollListener>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels. Each half row passed makes the neighbouring item current:
	 * dragging down goes to earlier items, dragging up to later ones.
	 */
	private void dragBy(int dy) {
		int count = adapter.getItemsCount();
		scrollOffset += dy;
		while (scrollOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			scrollOffset -= itemHeight;
			changeCurrentItem(cyclic ? (currentItem - 1 + count) % count : currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			scrollOffset += itemHeight;
			changeCurrentItem(cyclic ? (currentItem + 1) % count : currentItem + 1);
		}
		// A wheel that is not cyclic stops at its first and last item.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}

	@Override
	public void dispose() {
		changingListeners.clear();
		scrollingListeners.clear();
		adapter = null;
	}
}
