/*
 * Drives the base activity classes through Robolectric the way app screens would. The tests cover
 * a progress dialog and alerts, the back key against the activity stack, sensor-driven orientation
 * with full screen in landscape, and a tab screen's fragment and image disk cache. clearStack
 * empties the shared StackController around each test, because a screen set up in one test is
 * counted on it. Tests idle the main looper so that posted dialog and orientation work runs before
 * the asserts.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import activity.base.StackController;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

/** Jobs 20 and 21: the base screens as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityJobsTest {

	/** A caller's screen; back closes it only when it allows. */
	public static class Screen extends BaseActivity {
		/**
		 * Read by isNeedFinish; the back key test flips it to check both outcomes.
		 */
		boolean needFinish = true;

		@Override
		public boolean isNeedFinish() {
			return needFinish;
		}
	}

	/** A caller's turning screen, declared with configChanges="orientation|screenSize". */
	public static class Turning extends OrientationBaseActivity {
	}

	/** A caller's tab screen. */
	public static class Tabs extends MainUIActivity {
		/**
		 * Stub overrides, because this test never switches tabs or uses a back view.
		 */
		@Override
		public void changeTab(int index) {
		}

		@Override
		public View getBackView() {
			return null;
		}
	}

	/**
	 * Runs both before and after each test, so a screen left on the shared stack cannot change the
	 * stack counts asserted in another test.
	 */
	@Before
	@After
	public void clearStack() {
		StackController.getInstance().clear();
	}

	@Test
	public void progressLabelAlertAndCancel() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.showProgressMum();
		// Idling lets any work the call posted to the main thread run before the dialog is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		screen.setProgressLabel("上传 50%");
		shadowOf(Looper.getMainLooper()).idle();
		// The cast shows that the view under progressBar1 in the progress layout is a TextView
		// holding the label.
		assertEquals("上传 50%", ((TextView) progress.findViewById(com.frame.R.id.progressBar1)).getText().toString());

		boolean[] ok = new boolean[1];
		// The last argument asks for a cancel button. Pressing it must also close the progress
		// dialog and leave the listener uncalled, as the asserts below check.
		screen.showAlertView("删除吗?", (d, which) -> ok[0] = true, true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除吗?", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertFalse(ok[0]);

		screen.showAlertView("保存吗?", (d, which) -> ok[0] = true, false);
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// Without the cancel option the negative button is not shown, and the positive button runs
		// the listener.
		assertNotEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ok[0]);
	}

	@Test
	public void backKeyFinishesOnlyWhenAllowed() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.needFinish = false;
		// With isNeedFinish false the screen stays as the only stack entry; with true it finishes
		// and leaves the stack empty.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		assertEquals(1, StackController.getInstance().getStackSize());
		screen.needFinish = true;
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(0, StackController.getInstance().getStackSize());
	}

	@Test
	public void followsAccelerometerAndGoesFullScreenInLandscape() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager returns only the sensors added to it, so the accelerometer is
		// added before the activity is built.
		shadowOf(sensors).addSensor(accelerometer);
		ActivityInfo info = new ActivityInfo();
		info.name = Turning.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Declaring these changes lets configurationChange deliver the new configuration to the
		// running activity instead of recreating it.
		info.configChanges = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		ActivityController<Turning> controller = Robolectric.buildActivity(Turning.class).setup();
		Turning activity = controller.get();
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
		// The activity is not yet on USER orientation right after setup, but it is after one
		// second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// With portrait forced, a sideways reading (x 9, y 1) still leaves portrait in place after
		// two seconds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 9f, 1f, 0f }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1f, 9.5f, 0f }).build());
		// An upright reading (y 9.5) restores USER orientation only after a full second: it is
		// still portrait at 900 ms and USER at 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		// In landscape, navigationBar is hidden and the window gets the full-screen flag.
		assertEquals(View.GONE, activity.navigationBar.getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// In landscape, onBack does not finish the activity but requests portrait instead.
		activity.onBack();
		assertFalse(activity.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		// Back in portrait, the bar and the flag are restored and onBack finishes the activity.
		assertEquals(View.VISIBLE, activity.navigationBar.getVisibility());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.onBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabScreenHandsOutItsFragmentAndKeepsImagesToTheCacheLimit() throws Exception {
		// ImageLoader is a process-wide singleton, so it is destroyed first to drop any setup left
		// by another test and use the one made while building the tab screen.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		BaseFragment fragment = new BaseFragment();
		tabs.replaceFragment(fragment);
		assertSame(fragment, tabs.getFragment());

		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		File first = null;
		// Saves 101 one-byte entries with keys 0 to 100; first holds the file for key 0, fetched
		// right after that key is saved.
		for (int i = 0; i <= 100; i++) {
			cache.save("http://clinic/" + i + ".png", new ByteArrayInputStream(new byte[] { 1 }), null);
			first = first == null ? cache.get("http://clinic/0.png") : first;
		}
		// Polls for up to five seconds for the first file to vanish. The assert then requires that
		// 101 saves go past the cache's limit and that key 0, saved first, was removed.
		for (long end = System.currentTimeMillis() + 5000; first.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertFalse(first.exists());
	}
}
