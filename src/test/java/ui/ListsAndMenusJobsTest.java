/*
 * Drives the library's menus, lists and small views inside a Robolectric BaseActivity the way a
 * caller would, with taps, swipes and scripted frame time, and checks what reaches the listeners
 * each view is given. Every listener here appends to the shared got list, and each assertion
 * compares the whole list, so an extra or a missing call fails. Two helpers produce the input:
 * frames advances the main looper 16 ms at a time and draws the decor view once per step, so work
 * that runs per frame can progress, and swipe sends a down, ten moves and an up. The
 * StackController is cleared after each test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import activity.BaseActivity;
import activity.base.StackController;

import com.frame.R;
import com.lanvalio.AppDriver;

import datamodel.ChildMenuModel;
import datamodel.GroupMenuModel;
import datamodel.RoundTableModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import util.StringUtils;

/** Job 24: the library's menus, lists and small views as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndMenusJobsTest {

	// The animation clock keeps the last time an earlier test read; reading it now restarts it.
	private final long clock = AnimationUtils.currentAnimationTimeMillis();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up activity; several
	 * tests add their views to its mainBody.
	 */
	private final BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
	/**
	 * Listener output in arrival order; it starts empty in each test.
	 */
	private final List<Object> got = new ArrayList<>();

	/** Lets the time pass frame by frame, drawing the screen each frame as Android does. */
	private void frames(int millis) {
		// The bitmap takes the decor view's size at the time of the call and is reused for every
		// frame, so the draws only reach this off-screen canvas.
		View root = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// One frame per 16 ms step: 1000 gives 63 frames (t = 0, 16, ..., 992), 40 gives 3, any
		// value from 1 to 16 gives one, and 0 gives none.
		for (int t = 0; t < millis; t += 16) {
			// The callback is posted before the looper advances, so each 16 ms step ends with
			// exactly one draw of the screen, as a real frame would.
			Choreographer.getInstance().postFrameCallback(frame -> root.draw(canvas));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** A finger put down at (x0, y0), moved to (x1, y1) in ten 10 ms steps and lifted. */
	private static void swipe(View view, float x0, float y0, float x1, float y1) {
		// All events share the down time t and their event times step by 10 ms, so the up comes
		// 110 ms after the down and 10 ms after the last move.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i lies i tenths of the way; from (100, 350) to (100, 330) y falls by 2 px per
			// move. The coordinates are floats, so no step is rounded.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
		AppDriver.idle(0);
	}

	@After
	public void clearStack() {
		StackController.getInstance().clear();
	}

	@Test
	public void popUpListReportsItemsAndCancelCloses() {
		// The listener records the tag of whichever view it is handed.
		UIPopUpListWindow.getInstance().setList(List.of("拍照", "相册"), true, screen.mainBody, (v, e) -> got.add(v.getTag()));
		// Robolectric keeps the latest popup window the application showed, which is how the test
		// gets hold of the window setList opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppDriver.idle(0);
		// The assertions expect three rows under the content view's first child, the two items and
		// one more row, each with the tappable view as its first child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals(3, rows.getChildCount());
		// The second item's view reports tag 1, and the popup must stay open after it.
		AppDriver.tap(((ViewGroup) rows.getChildAt(1)).getChildAt(0));
		assertEquals(List.of(1), got);
		assertTrue(popup.isShowing());
		// The third row closes the popup without calling the listener, so got still holds only the
		// 1.
		AppDriver.tap(((ViewGroup) rows.getChildAt(2)).getChildAt(0));
		assertFalse(popup.isShowing());
		assertEquals(List.of(1), got);
	}

	@Test
	public void scrollMenuGroupsExpandAndChildTouchReachesListener() {
		// Three groups with one child each; the expected Point(2, 0) later pairs group 2 with its
		// child 0.
		List<GroupMenuModel> groups = new ArrayList<>();
		for (int g = 0; g < 3; g++) {
			groups.add(new GroupMenuModel(g, "组" + g, List.of(new ChildMenuModel(R.drawable.icon_add, "项" + g))));
		}
		UIScrollMenuView menu = new UIScrollMenuView(screen);
		menu.setList(groups, 0, 0);
		menu.setListener((v, e) -> got.add(v.getTag()));
		screen.setContentView(menu);
		// A second of frames lets the menu settle before the group offsets are read.
		frames(1000);
		// h is 43 dp in px. A negative scrollY draws a view that many px lower, so at rest group 2
		// is expected in the last h px of the menu and group 1 just above it; with a 500 px menu
		// and h = 43, bottom is 457, group 1 reads -414 and group 2 -457.
		int h = StringUtils.dipToPx(43), bottom = menu.getHeight() - h;
		assertEquals(-(bottom - h), groups.get(1).groupView.getScrollY());
		assertEquals(-bottom, groups.get(2).groupView.getScrollY());

		// Tapping group 2's header opens it and, per the asserts, folds group 0, so only one group
		// is open at a time.
		AppDriver.tap(groups.get(2).groupView.findViewById(R.id.groupView));
		frames(1000);
		assertTrue(groups.get(2).isExpand);
		assertFalse(groups.get(0).isExpand);
		// With group 0 folded, the headers stack down from the top: group 1 at h and group 2 at
		// 2h.
		assertEquals(-h, groups.get(1).groupView.getScrollY());
		assertEquals(-2 * h, groups.get(2).groupView.getScrollY());
		// The child row of the now open group takes the tap and reports its group and child index.
		AppDriver.tap(groups.get(2).childViewList.get(0));
		assertEquals(List.of(new Point(2, 0)), got);

		// Opening group 0 again sends group 2 back to the bottom.
		AppDriver.tap(groups.get(0).groupView.findViewById(R.id.groupView));
		frames(1000);
		assertEquals(-bottom, groups.get(2).groupView.getScrollY());
	}

	@Test
	public void directoryLayoutOpensAndFoldsByFingerAndMenuButton() {
		UIDirectoryLayout layout = new UIDirectoryLayout(screen);
		layout.addView(new TextView(screen));
		// The order matters: the content is read back below as child 1.
		layout.addView(new UIDirectortChildLayout(screen));
		layout.onFinishInflate(); // as the layout inflater does once the two children are in
		screen.setContentView(layout);
		View content = layout.getChildAt(1);
		// shift is the screen width less offsetWidth. The asserts read a content scrollX of 0 as
		// open and -shift, the content drawn shift px to the right, as folded.
		int shift = UIScreen.screenWidth - layout.offsetWidth;
		assertEquals(-shift, content.getScrollX());
		// The layout starts folded and two seconds of frames animate it open.
		frames(2000);
		assertEquals(0, content.getScrollX());

		// A 10 px vertical move must leave it open.
		swipe(layout, 100, 100, 100, 110);
		frames(1000);
		assertTrue(layout.isOpen);
		// A rightward swipe from near the left edge folds it back to -shift.
		swipe(layout, 20, 100, 200, 100);
		frames(1000);
		assertFalse(layout.isOpen);
		assertEquals(-shift, content.getScrollX());
		// A 10 px leftward swipe that starts on the content still showing past x = shift opens it
		// again.
		swipe(layout, shift + 50, 100, shift + 40, 100);
		frames(1000);
		assertTrue(layout.isOpen);
		assertEquals(0, content.getScrollX());
		// startAnimation on the open layout folds it.
		layout.startAnimation();
		frames(1000);
		assertEquals(-shift, content.getScrollX());

		// A hand-driven drag on the folded layout, all events at one time stamp: 30 one-pixel
		// moves left, from shift + 50 to shift + 20, pull the content 30 px toward open (-shift +
		// 30), and moving back to shift + 50 returns it to -shift, so the content follows the
		// finger both ways.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, shift + 50, 100, 0));
		for (int x = 49; x >= 20; x--) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, shift + x, 100, 0));
		}
		assertEquals(-shift + 30, content.getScrollX());
		for (int x = 21; x <= 50; x++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, shift + x, 100, 0));
		}
		assertEquals(-shift, content.getScrollX());
		// The cancel ends that drag; onTouch is then called directly, and a down at 100 with moves
		// to 90 and 80, a 20 px pull left, leaves scrollX at -shift + 20.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, shift + 50, 100, 0));
		layout.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 90, 100, 0));
		layout.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 100, 0));
		assertEquals(-shift + 20, content.getScrollX());
	}

	@Test
	public void editViewSearchStripCallsListener() {
		UIEditView edit = new UIEditView(screen);
		edit.setRightSearch(true);
		edit.setTouchListener((v, e) -> got.add(e.getAction()));
		screen.mainBody.addView(edit, new ViewGroup.LayoutParams(300, 50));
		AppDriver.idle(0);
		// The edit view is 300 by 50 px; a tap at x = 100 must not reach the touch listener.
		AppDriver.tap(edit, 100, 25);
		assertTrue(got.isEmpty());
		// x = 300 - 20 dp lies in the right-hand search strip; only this tap reports, and it
		// reports ACTION_UP.
		AppDriver.tap(edit, 300 - StringUtils.dipToPx(20), 25);
		assertEquals(List.of(MotionEvent.ACTION_UP), got);
	}

	@Test
	public void roundedListAndRoundTableShowTheirRows() {
		UIRoundedRectListView list = new UIRoundedRectListView(screen);
		list.setList(List.of(new UIRoundedRectListView.RectListModel(R.drawable.icon_add, "设置", Color.RED, 0),
				new UIRoundedRectListView.RectListModel(0, "关于", Color.BLUE, R.drawable.icon_edit)),
				(parent, view, position, id) -> got.add(position));
		UIRoundTableView table = new UIRoundTableView(screen);
		table.setList(List.of(new RoundTableModel("姓名", Color.GRAY, "张三", Color.BLACK),
				new RoundTableModel("电话", Color.GRAY, "123", Color.BLACK)), false);
		screen.mainBody.addView(list, new ViewGroup.LayoutParams(300, 200));
		LinearLayout holder = new LinearLayout(screen);
		holder.addView(table);
		screen.mainBody.addView(holder, new ViewGroup.LayoutParams(300, 300));
		AppDriver.idle(0);
		// The second row's second child is its title view, showing the second model's text in that
		// model's color.
		TextView about = (TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals("关于", about.getText().toString());
		assertEquals(Color.BLUE, about.getCurrentTextColor());
		// The tap lands 10 px inside row 1; after half a second of frames the item click listener
		// gets position 1.
		AppDriver.tap(list, 150, list.getChildAt(1).getTop() + 10);
		frames(500);
		assertEquals(List.of(1), got);
		// The table is expected to build one row per model under R.id.mainView, each with a label
		// and a value TextView.
		ViewGroup rows = (ViewGroup) table.findViewById(R.id.mainView);
		assertEquals(2, rows.getChildCount());
		assertEquals("电话", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals("123", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString());
	}

	@Test
	public void pullPastTheRefreshPanelCallsRefreshListener() {
		UIScrollToRefreshListView list = new UIScrollToRefreshListView(screen);
		list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, List.of("a", "b", "c")));
		list.setonRefreshListener(type -> got.add(type));
		list.setTouchEventListener((v, e) -> got.add(((TextView) v).getText()));
		screen.setContentView(list);
		AppDriver.idle(0);
		// panel is the negated top padding of child 3, the distance the pull is measured against.
		int panel = -list.getChildAt(3).getPaddingTop();
		// A finger move of twice panel up the list reports nothing; four times panel reports
		// refresh type 1. The moves come in steps of a tenth of that distance.
		swipe(list, 100, 350, 100, 350 - panel * 2);
		assertTrue(got.isEmpty());
		swipe(list, 100, 350, 100, 350 - panel * 4);
		assertEquals(List.of(1), got);
		TextView tips = (TextView) list.findViewById(R.id.pull_head_tipsTextView);
		// While refreshing, the tips text shows the refreshing message; onRefreshComplete puts the
		// pull message back.
		assertEquals("正在刷新...", tips.getText().toString());
		list.onRefreshComplete();
		assertEquals("下拉刷新...", tips.getText().toString());
		// A tap 5 px inside child 1 hands that row's TextView to the touch listener, so "b" is
		// recorded after the refresh type.
		AppDriver.tap(list, 100, list.getChildAt(1).getTop() + 5);
		assertEquals(List.of(1, "b"), got);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		// After 40 rows are swapped in and row 20 selected, child 1 is row 21; the 100 ms of
		// frames let the selection lay out before the tap.
		list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, rows));
		list.setSelection(20);
		frames(100);
		AppDriver.tap(list, 100, list.getChildAt(1).getTop() + 5);
		assertEquals(List.of(1, "b", "row 21"), got);
	}

	@Test
	public void customTabMovesToTappedCellThenTellsListener() {
		UICustomTabView tabs = new UICustomTabView(screen);
		tabs.addItem(new Vector<>(List.of("股票", "基金", "债券")));
		tabs.setTouchListener((v, e) -> got.add(tabs.getSelectedIndex()));
		screen.mainBody.addView(tabs, new ViewGroup.LayoutParams(300, 50));
		frames(40);
		// x = 250 falls in the last third of the 300 px strip, cell 2. The index changes at once,
		// but got stays empty until a second of frames has passed, and only then is the listener
		// told.
		AppDriver.tap(tabs, 250, 25);
		assertEquals(2, tabs.getSelectedIndex());
		assertTrue(got.isEmpty());
		frames(1000);
		assertEquals(List.of(2), got);
	}

	@Test
	public void addItemStripReportsThumbnailsAndAddButton() {
		UIAddItemScrollView strip = new UIAddItemScrollView(screen);
		Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The listener records each tapped view's tag.
		strip.setList(List.of(photo, photo), (v, e) -> got.add(v.getTag()));
		screen.setContentView(strip);
		AppDriver.idle(0);
		ViewGroup row = (ViewGroup) strip.getChildAt(0);
		// Two thumbnails and one more view: the thumbnail at index 1 reports tag 1 and the third
		// view, the add button, reports -1.
		assertEquals(3, row.getChildCount());
		AppDriver.tap(row.getChildAt(1));
		AppDriver.tap(row.getChildAt(2));
		assertEquals(List.of(1, -1), got);
	}
}
