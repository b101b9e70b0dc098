/*
 * Lets the screen follow device rotation. While the activity is resumed, an accelerometer listener
 * runs, and when a reading looks upright it posts message 10001 after one second, whose handler
 * switches the requested orientation to SCREEN_ORIENTATION_USER. On each configuration change, the
 * screen size is re-read, the orientation is locked to match width against height, and landscape
 * hides the navigation bar and goes fullscreen while portrait restores both; the screenChange hook
 * runs last. Back in landscape returns to portrait instead of closing.
 */
package activity;

import activity.base.StoreData;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import ui.UIScreen;

public class OrientationBaseActivity extends BaseActivity {

	/**
	 * The three sensor fields are set only in initSensor, which onCreate calls only when
	 * isScreenChangeSurrpot returns true; onResume and onPause check the same flag before using
	 * them.
	 */
	SensorManager sensorManager;
	SensorEventListener sensorEventListener;
	Sensor sensor;
	boolean isLandscape = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isScreenChangeSurrpot()) {
			sendEmptyMessageDelayed(10001, 1000);
			initSensor();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isScreenChangeSurrpot()) {
			sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isScreenChangeSurrpot()) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	private void initSensor() {
		sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				requestedOrientation(x, y, z);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}

	private void requestedOrientation(float x, float y, float z) {
		// Example: with x=1 and y=9.5 the difference is 8.5 and |x| < |y|, so 10001 is posted.
		// With x=9 and y=1 nothing is posted, and with x=5 and y=6 the difference is 1, below the
		// threshold of 2.
		if (Math.abs(x - y) >= 2) {
			if (Math.abs(x) < Math.abs(y)) {
				sendEmptyMessageDelayed(10001, 1000);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// 10001: 跟随用户设置旋转, 10002: 固定竖屏
		if (msg.what == 10001) {
			// 10001 is honoured only while isScreenChangeSurrpot returns true; 10002 always locks
			// portrait.
			if (isScreenChangeSurrpot())
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else if (msg.what == 10002) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UIScreen.getMainScreen(this);
		StoreData.screenWidth = UIScreen.screenWidth;
		StoreData.screenHeight = UIScreen.screenHeight;
		// Locks landscape when width exceeds height, and portrait otherwise, including when they
		// are equal.
		int orientation = (StoreData.screenWidth > StoreData.screenHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setRequestedOrientation(orientation);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			quitFullScreen();
			hideNavigationBar(false);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			hideNavigationBar(true);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		screenChange(this.getResources().getConfiguration().orientation);
	}

	public void screenChange(int orientation) {

	}

	protected boolean isScreenChangeSurrpot() {
		return true;
	}

	/**
	 * If realScreenChangeSurrpot returns true, starts listening and schedules 10001 to release the
	 * lock. Otherwise it stops listening and schedules 10002, which forces portrait one second
	 * later.
	 */
	protected void sensorRegister() {
		if (realScreenChangeSurrpot()) {
			sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			sendEmptyMessageDelayed(10001, 1000);
		} else {
			sensorManager.unregisterListener(sensorEventListener);
			sendEmptyMessageDelayed(10002, 1000);
		}
	}

	protected boolean realScreenChangeSurrpot() {
		return true;
	}

	/**
	 * Clears FLAG_FULLSCREEN through the window attributes and also clears FLAG_LAYOUT_NO_LIMITS.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	@Override
	public void onBack() {
		if (isLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			super.onBack();
	}
}
