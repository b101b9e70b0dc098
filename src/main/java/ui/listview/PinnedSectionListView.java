package ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the current section row at its top while scrolling. A section row is a
 * row whose view type the adapter reports as pinned; the pinned row is the nearest one at or
 * above the first visible row, and the next section row pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapter that marks which view types are section rows.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter pinnedAdapter;
	/** List position of the row in pinnedView, or -1. */
	private int pinnedPosition = -1;
	private View pinnedView;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			pinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (pinnedAdapter != null) {
			pinnedAdapter.unregisterDataSetObserver(observer);
		}
		pinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (pinnedAdapter != null) {
			pinnedAdapter.registerDataSetObserver(observer);
		}
		pinnedPosition = -1;
		pinnedView = null;
		super.setAdapter(adapter);
	}

	/**
	 * Whether the row at list position is a section row. Header and footer rows never are.
	 */
	private boolean isPinned(int position) {
		int viewType = getAdapter().getItemViewType(position);
		return viewType != ITEM_VIEW_TYPE_HEADER_OR_FOOTER && pinnedAdapter.isItemViewTypePinned(viewType);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = -1;
		for (int position = first; position >= 0; position--) {
			if (isPinned(position)) {
				section = position;
				break;
			}
		}
		if (section == -1) {
			return;
		}
		int top = getPaddingTop();
		// A section row that is itself the first row and fully shown needs no copy on top.
		if (section == first && getChildAt(0).getTop() >= top) {
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			// A fresh view, because the old one may be of another pinned view type.
			pinnedView = getAdapter().getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}

		// The next visible section row pushes the pinned one up.
		int offset = 0;
		int pinnedHeight = pinnedView.getHeight();
		for (int i = 1; i < getChildCount(); i++) {
			if (first + i > section && isPinned(first + i)) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + pinnedHeight) {
					offset = nextTop - top - pinnedHeight;
				}
				break;
			}
		}

		canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + pinnedHeight + offset);
		// The rows scrolling below must not show through a see-through section row.
		if (getBackground() != null) {
			getBackground().draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		canvas.translate(getPaddingLeft(), top + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
