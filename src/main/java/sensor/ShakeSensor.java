/*
 * Detects a shake from accelerometer readings and reacts with a callback and a 500 ms vibration.
 * start looks up the sensor and vibrator services and registers this object for accelerometer
 * events. onSensorChanged then takes a sample at most every 80 ms, measures how far the reading
 * moved since the previous sample and fires when the scaled speed reaches the threshold. stop
 * unregisters and clears the saved readings. Readings and timestamps are fields kept between
 * calls, so start must come before any events and stop ends them.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇晃手机的重力感应器，实现震动效果
 * <br>具体效果需要在manifest文件里获取权限,例如:<br><uses-permission
android:name="android.permission.VIBRATE"></uses-permission>
 */
public class ShakeSensor implements SensorEventListener{
	private OnShakeListener onShakeListener;
	
	/**
	 * Threshold on the scaled speed from onSensorChanged; with 80 ms between samples a change of
	 * magnitude 28 reaches it (28 / 80 * 10000 = 3500).
	 */
	private static final int SPEED_SHRESHOLD = 3500;
	/*获取时间间隔，值越小，获取数据间隔越少*/
	private static final int UPTATE_INTERVAL_TIME = 80;
	/*手机上的切换重力三个变量X, Y, Z*/
	private float lastX, lastY, lastZ;
	private float x, y, z;
	
	/*需要创建的类*/
	private SensorManager sensorManager;
	private Sensor sensor;
	private Vibrator vibrator;
	
	private long currentUpdateTime;
	private long lastUpdateTime;
	private long timeInterval;
	private float deltaX, deltaY, deltaZ;
	private Context mContext ;
	public ShakeSensor(Context context) {
		mContext = context;
	}
	
	/**启动重力感应器**/
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	/**停止重力感应器**/
	public void stop() {
		// Zeroing the last reading makes the first sample after the next start compare against (0,
		// 0, 0).
		lastX = 0;
		lastY = 0;
		lastZ = 0;
		deltaX = 0;
		deltaY = 0;
		deltaZ = 0;
		x = 0;
		y = 0;
		z = 0;
		currentUpdateTime = 0;
		timeInterval = 0;
		
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		sensorManager = null;
		vibrator = null;
	}

	/**
	 * 实现一个我们定义的晃动接口<br>
	 * OnShakeListener
	*/
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}
	
	/**
	 * 移除重力监听
	 */
	public void removeOnShakeListener(){
		onShakeListener = null;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	public void onSensorChanged(SensorEvent event) {
		//现在检测时间
		currentUpdateTime = System.currentTimeMillis();
		//两次检测的时间间隔
		timeInterval = currentUpdateTime - lastUpdateTime;
		//判断是否达到了检测时间间隔
		if (timeInterval < UPTATE_INTERVAL_TIME) return;
		//现在的时间变成上一个时刻
		lastUpdateTime = currentUpdateTime;
		//获得x, y, z的变化值
		
		deltaX = 0;
		deltaY = 0;
		deltaZ = 0;
		
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];
		
		deltaX = x - lastX;
		deltaY = y - lastY;
		deltaZ = z - lastZ;

		// Length of the change vector, divided by the elapsed milliseconds, times 10000; a change
		// of 3 over 100 ms gives 300, far below the threshold.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		
		//判断晃动速度是否达到了效果
		if (speed >= SPEED_SHRESHOLD) {
			if (onShakeListener != null) {
				onShakeListener.onShake();
			}
			vibrator.vibrate(500);	
		} 
		
		// The previous reading moves forward on every accepted sample, shake or not, so each delta
		// spans only one interval.
		lastX = x;
		lastY = y;
		lastZ = z;
		x = 0;
        y = 0;
        z = 0;
	}
	
	/**
	 * 定义一个监听接口，相当于一个模板/规范。
	 * <br>需要实现一个new OnShakeListener(){}
	 *
	 */
	public interface OnShakeListener {
		public abstract void onShake();
	}
}
