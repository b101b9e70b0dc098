/*
 * Checks by pixel colors that PinnedSectionListView keeps a section row drawn at the top while its
 * rows scroll under it, until the next section pushes it away. Sections supplies 33 rows of 40 px,
 * pixel lets the main looper run 50 ms and then draws the list into a bitmap, and the test scrolls
 * by fixed amounts and samples colors near the top. Native graphics mode makes the bitmap hold the
 * colors actually drawn.
 */
package ui.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import activity.BaseActivity;
import activity.base.StackController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Job 25: a section row stays at the top while its rows scroll under it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinnedSectionListViewTest {

	private static final int[] SECTION_COLORS = { Color.RED, Color.GREEN, Color.BLUE };

	/** Three sections of ten 40 px rows; a section row is of the pinned view type 1. */
	static class Sections extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		public int getCount() {
			return 33;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			// Positions 0, 11 and 22 are section rows, so each section is one header and ten plain
			// rows.
			return position % 11 == 0 ? 1 : 0;
		}

		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(parent.getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40));
			row.setText("行 " + position);
			// position / 11 gives 0, 1 or 2 for the section rows, picking red, green or blue.
			row.setBackgroundColor(position % 11 == 0 ? SECTION_COLORS[position / 11] : Color.WHITE);
			return row;
		}
	}

	private static int pixel(View view, int y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Samples at x = 200 inside the 300 px wide list.
		return bitmap.getPixel(200, y);
	}

	@After
	public void clearStack() {
		StackController.getInstance().clear();
	}

	@Test
	public void sectionRowStaysOnTopUntilTheNextPushesItAway() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		PinnedSectionListView list = new PinnedSectionListView(screen);
		list.setAdapter(new Sections());
		list.setDividerHeight(0);
		screen.mainBody.addView(list, new ViewGroup.LayoutParams(300, 400));
		assertEquals(Color.RED, pixel(list, 5));
		// 130 px at 40 px a row puts row 3 first, 10 px scrolled off; the pinned red section still
		// covers y = 5.
		list.scrollListBy(130);
		assertEquals(3, list.getFirstVisiblePosition());
		assertEquals(Color.RED, pixel(list, 5));
		// At 430 px the green section row 11, at 440 px in the content, starts at y = 10, so the
		// red one pushed up above it still shows at y = 5 while y = 25 is green.
		list.scrollListBy(300);
		assertEquals(Color.RED, pixel(list, 5));
		assertEquals(Color.GREEN, pixel(list, 25));
		// At 490 px row 12 is first (480 to 520, drawn from -10); green is now pinned over the top
		// 40 px and y = 45 falls in row 13, white.
		list.scrollListBy(60);
		assertEquals(12, list.getFirstVisiblePosition());
		assertEquals(Color.GREEN, pixel(list, 5));
		assertEquals(Color.WHITE, pixel(list, 45));
	}
}
