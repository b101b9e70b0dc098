/*
 * Shows long toast messages through BaseApplication.baseContext, building each one inside an
 * ActivityHandler listener triggered by an empty message and cancelling the previous toast first.
 */
package util;

import activity.base.ActivityHandler;
import activity.base.BaseApplication;

import android.os.Message;
import android.widget.Toast;

public class ToastTool {
	/**
	 * Holds the last shown toast so cancalToast can dismiss it.
	 */
	public static Toast toast = null;

	public static void initToast() {

	}

	public static void showToast(final String text) {

		ActivityHandler handler = ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
			@Override
			public void handleMessage(Message msg) {
				// Cancels the previous toast so messages replace each other instead of queuing.
				cancalToast();
				toast = Toast.makeText(BaseApplication.baseContext, text, Toast.LENGTH_LONG);
				toast.show();

			}
		});
		handler.sendEmptyMessage(1);

	}

	public static void cancalToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
}
