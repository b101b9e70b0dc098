/*
 * Tries UINavigationBar, UIButton and UIToolBarView inside BaseActivity screens under Robolectric
 * with native graphics, so views really draw into bitmaps. One helper reads a single rendered
 * pixel and another records every text drawn with its x and colour. AppDriver lays out with idle
 * and touches with tap. StackController is cleared before and after each test, because each built
 * activity joins the stack and a screen's position there decides whether its bar gets a back view.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import activity.BaseActivity;
import activity.base.StackController;

import com.frame.R;
import com.lanvalio.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/** Job 22: the navigation bar and the button, where the app's screens leave them untried. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsJobsTest {

	private static int pixel(View view, int x, int y) {
		// Bitmap.createBitmap throws on a zero width or height, so the view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** The texts the view draws, each with its x and colour. */
	private static List<Object> drawnTexts(View view) {
		List<Object> texts = new ArrayList<>();
		// Only the drawText(String, float, float, Paint) overload is captured. Each call adds a
		// flat triple, so index 1 is the first text's x and index 2 its colour.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.addAll(List.of(text, (int) x, paint.getColor()));
			}
		});
		return texts;
	}

	/**
	 * Running both before and after keeps activities from other tests from making a first screen
	 * look like a second.
	 */
	@Before
	@After
	public void clearStack() {
		StackController.getInstance().clear();
	}

	@Test
	public void secondScreenBarHasBackTextButtonAndNoticeLabel() {
		UINavigationBar.normalID = R.drawable.back_button;
		UINavigationBar.focusID = R.drawable.back_button_focus;
		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The first screen on the stack gets no back view; the second one does.
		assertNull(first.navigationBar.getBackView());
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UINavigationBar bar = second.navigationBar;
		assertNotNull(bar.getBackView());
		bar.setTitle("详情");
		bar.setRightView("完成", Color.BLACK);
		List<Object> touched = new ArrayList<>();
		bar.setListener((view, event) -> touched.add(view.getTag()));
		// The badge is placed 6 dp left of x, so the point at 90 dp by 23 dp falls on it.
		int x = StringUtils.dipToPx(90), y = StringUtils.dipToPx(23);
		bar.setNoticeLabel("3", x - StringUtils.dipToPx(6));
		AppDriver.idle(0);
		assertEquals("详情", bar.getTitleView().getText().toString());
		// The last child is the right button, and the listener receives its tag, RIGHT_BUTTON.
		AppDriver.tap(bar.getChildAt(bar.getChildCount() - 1));
		assertEquals(List.of(UINavigationBar.RIGHT_BUTTON), touched);

		int badge = pixel(bar, x, y);
		// A count of "0" hides the badge: the pixel changes and matches the bar's pixel at row 1
		// of the same column.
		bar.setNoticeLabel("0", x - StringUtils.dipToPx(6));
		assertNotEquals(badge, pixel(bar, x, y));
		assertEquals(pixel(bar, x, 1), pixel(bar, x, y));

		// Going back finishes the second screen, leaves one on the stack and does not reach the
		// listener.
		AppDriver.tap(bar.getBackView());
		assertTrue(second.isFinishing());
		assertEquals(1, StackController.getInstance().getStackSize());
		assertEquals(List.of(UINavigationBar.RIGHT_BUTTON), touched);
	}

	@Test
	public void buttonDeleteStripClearsTextAndDisabledButtonIsQuiet() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UIButton button = new UIButton(screen);
		button.setIcon(R.drawable.pop_button, R.drawable.pop_button_focus, R.drawable.edit_search,
				R.drawable.add_item, 0, 30, Gravity.CENTER);
		button.setText("abc", Color.WHITE);
		int[] calls = new int[1];
		button.setTouchListener((view, event) -> calls[0]++);
		screen.mainBody.addView(button, new ViewGroup.LayoutParams(200, 50));
		AppDriver.idle(0);
		AppDriver.tap(button, 100, 25);
		assertEquals(1, calls[0]);
		AppDriver.tap(button, 190, 25);
		assertEquals(1, calls[0]);
		assertEquals("", button.getText());
		// A disabled button ignores taps, so the count stays at 1.
		button.setEnabled(false);
		AppDriver.tap(button, 100, 25);
		assertEquals(1, calls[0]);
	}

	@Test
	public void layoutButtonShowsItsStyledTextAlsoWhilePressed() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UIButton button = new UIButton(screen, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.icon, "@drawable/pop_button").addAttribute(R.attr.iconFocus, "@drawable/pop_button_focus")
				.addAttribute(R.attr.text, "确定").build());
		screen.mainBody.addView(button, new ViewGroup.LayoutParams(200, 50));
		AppDriver.idle(0);
		assertEquals("确定", button.getText());
		long t = SystemClock.uptimeMillis();
		// Only a DOWN event is sent, so the button is drawn in its pressed state, and the text's
		// colour is still white.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 25, 0));
		assertEquals(Color.WHITE, drawnTexts(button).get(2));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sideIconsPlaceTheTextAndTheDeleteStrip() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UIButton labelled = new UIButton(screen);
		labelled.setIcon(R.drawable.pop_button, R.drawable.pop_button_focus, R.drawable.edit_search, 10, 0, Gravity.LEFT);
		labelled.setText("abc", Color.WHITE);
		UIButton deleting = new UIButton(screen);
		deleting.setIcon(R.drawable.pop_button, R.drawable.pop_button_focus, R.drawable.edit_search,
				R.drawable.add_item, 0, 30, Gravity.CENTER);
		deleting.setText("abc", Color.WHITE);
		screen.mainBody.addView(labelled, new ViewGroup.LayoutParams(400, 100));
		screen.mainBody.addView(deleting, new ViewGroup.LayoutParams(400, 100));
		AppDriver.idle(0);
		int iconWidth = StringUtils.readBitmap(screen, R.drawable.edit_search).getWidth();
		// A left icon with padding 10 puts the text at the icon's width plus 10 on each side of
		// the icon.
		assertEquals(iconWidth + 2 * 10, drawnTexts(labelled).get(1));
		AppDriver.tap(deleting, 400 - StringUtils.dipToPx(30) + 5, 50);
		assertEquals("", deleting.getText());
	}

	@Test
	public void toolBarTouchedBeforeItsItemsStaysOnTheFirst() {
		BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
		UIToolBarView bar = new UIToolBarView(screen);
		screen.mainBody.addView(bar, new ViewGroup.LayoutParams(300, 60));
		AppDriver.idle(0);
		// Even with no items added, a touch leaves selectedIndex at 0.
		AppDriver.tap(bar, 100, 30);
		assertEquals(0, bar.selectedIndex);
	}
}
