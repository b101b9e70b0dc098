/*
 * Shows the date picker and the picker view as dialogs on a Robolectric BaseActivity, turns their
 * wheels with synthetic drags and checks the dates, values and tags that come back through the
 * getters and select listeners. turn converts a row count into a run of touch moves; the tests tap
 * the dialog buttons by id and ask Robolectric for the latest dialog to see whether it closed. The
 * StackController is cleared after each test.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import activity.BaseActivity;
import activity.base.StackController;

import com.frame.R;
import com.lanvalio.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 23: the date picker and the picker view, turned by the finger. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

	/** Drags the wheel up by the given rows (down for negative), as a finger does. */
	private static void turn(WheelView wheel, int rows) {
		// step is a quarter of 36 dp in px, signed like rows, and positive rows move the finger
		// up. At density 1.5, 36 * 1.5 = 54 and 54 / 4 = 13 px (integer division); rows = 2 runs i
		// = 0..8, nine moves, 117 px in all. rows = 0 gives one move of 0 px.
		int step = (int) (36 * wheel.getResources().getDisplayMetrics().density) / 4 * Integer.signum(rows);
		long t = SystemClock.uptimeMillis();
		// The drag starts at the wheel's centre; the moves are 1 ms apart and the up comes at t +
		// 100.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i <= Math.abs(rows) * 4; i++) {
			y -= step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * A fresh activity per call; pickedPositionsReachTheListener shares one between both pickers.
	 */
	private static BaseActivity screen() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void clearStack() {
		StackController.getInstance().clear();
	}

	@Test
	public void dateRangeWithStartAfterEndIsRefused() {
		UIDatePicker picker = new UIDatePicker(screen());
		picker.setTimeTitleView(true);
		picker.setTag(5);
		List<Integer> selected = new ArrayList<>();
		picker.setOnPickerSelectListener(selected::add);
		// Start 10 March, end 1 March 2024: start after end, so confirm shows the alert message
		// asserted below and the select listener gets -1 instead of the tag.
		picker.setLeftRightTime(2024, 3, 10, 2024, 3, 1);
		picker.show();
		AppDriver.idle(0);
		AppDriver.tap(picker.findViewById(R.id.rightButtonForDatePicker));
		assertEquals("开始时间不能大于结束时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(List.of(-1), selected);

		picker.show();
		AppDriver.idle(0);
		// After the title's right button is tapped, the month turn moves the end date, 03/01 to
		// 04/01, now after the start, so confirm passes the picker's tag 5 and closes the dialog.
		AppDriver.tap(picker.findViewById(R.id.rightButtonForDatePickerTitle));
		turn((WheelView) picker.findViewById(R.id.month), 1);
		assertEquals("2024/03/10-2024/04/01", picker.getTitleTime());
		AppDriver.tap(picker.findViewById(R.id.rightButtonForDatePicker));
		assertEquals(List.of(-1, 5), selected);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The custom left button carries tag 7, which its listener reads back through
		// getLeftButtonTag.
		picker.setLeftButton("关闭", 7, Color.BLACK, R.drawable.button_gh_normal, R.drawable.button_gh_focus,
				(v, e) -> selected.add(picker.getLeftButtonTag()));
		picker.show();
		AppDriver.idle(0);
		AppDriver.tap(picker.findViewById(R.id.leftButtonForDatePicker));
		assertEquals(List.of(-1, 5, 7), selected);
	}

	@Test
	public void dayWheelFollowsMonthAndLeapYears() {
		UIDatePicker picker = new UIDatePicker(screen());
		// From 31 January 2024 one month on clamps the day to 29 because 2024 is a leap year; one
		// year back then gives 28 February 2023, in the dash form of getSelectDateValue.
		picker.setWheelDate(2024, 1, 31);
		picker.show();
		AppDriver.idle(0);
		turn((WheelView) picker.findViewById(R.id.month), 1);
		assertEquals("2024/02/29", picker.getSelectDate());
		turn((WheelView) picker.findViewById(R.id.year), -1);
		assertEquals("2023-02-28", picker.getSelectDateValue());
		// Two months on reaches April, which has 30 days; the day stays 28.
		turn((WheelView) picker.findViewById(R.id.month), 2);
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		assertEquals(30, day.getAdapter().getItemsCount());
		assertEquals("2023/04/28", picker.getSelectDate());
		// The day count follows the Gregorian rule: 1900 is divisible by 100 but not by 400, so
		// February has 28 days; 2000 is divisible by 400, so 29.
		picker.setWheelDate(1900, 2, 1);
		assertEquals(28, day.getAdapter().getItemsCount());
		picker.setWheelDate(2000, 2, 1);
		assertEquals(29, day.getAdapter().getItemsCount());
		AppDriver.tap(picker.findViewById(R.id.leftButtonForDatePicker));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pickedPositionsReachTheListener() {
		BaseActivity screen = screen();
		UIPickerView one = new UIPickerView(screen);
		// One wheel of three values; two rows up selects index 2, and the right button reports tag
		// 3 with that value.
		one.setWheelValue(new String[] { "早", "中", "晚" });
		one.setTag(3);
		List<Object> got = new ArrayList<>();
		one.setOnPickerSelectListener(tag -> got.add(tag + ":" + one.getSelectWheelValue()));
		one.show();
		AppDriver.idle(0);
		ViewGroup wheels = (ViewGroup) one.findViewById(R.id.wheelViewLinearLayout);
		turn((WheelView) wheels.getChildAt(0), 2);
		AppDriver.tap(one.findViewById(R.id.emptyrightButton));
		assertEquals(List.of("3:晚"), got);

		UIPickerView two = new UIPickerView(screen);
		// Two wheels of equal weight: wheel 0 gets the two strings and wheel 1 the numbers, where
		// the expected result reads index 3 as the value 4.
		two.creatMultiWheelView(2, new float[] { 1, 1 });
		two.setWheelValue(new String[] { "上午", "下午" }, 0);
		two.setWheelValue(1, 12, 1);
		two.setOnPickerSelectListener(tag -> got.add(Arrays.toString(two.getCurrentItems()) + two.getSelectWheelValues()));
		two.show();
		AppDriver.idle(0);
		wheels = (ViewGroup) two.findViewById(R.id.wheelViewLinearLayout);
		turn((WheelView) wheels.getChildAt(1), 3);
		List<String> changes = new ArrayList<>();
		// The changing listener is added after wheel 1 was turned, so only wheel 0's move from 0
		// to 1 is recorded, under the wheel id 0.
		two.addChangingListener((wheel, from, to) -> changes.add(wheel.getId() + ":" + from + ">" + to));
		turn((WheelView) wheels.getChildAt(0), 1);
		assertEquals(List.of("0:0>1"), changes);
		AppDriver.tap(two.findViewById(R.id.emptyrightButton));
		assertEquals("[1, 3][下午, 4]", got.get(1));

		Dialog dialog = ShadowDialog.getLatestDialog();
		two.show();
		AppDriver.idle(0);
		// The left button closes the dialog without calling the select listener, so got keeps its
		// two entries.
		AppDriver.tap(two.findViewById(R.id.emptyleftButton));
		assertFalse(dialog.isShowing());
		assertEquals(2, got.size());
	}
}
