package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert with a title, a message and up to two buttons. Each show() builds and shows a new
 * dialog from the current values.
 */
public class UIAlertView {

	private AlertDialog.Builder builder;

	/**
	 * @param listener
	 *            when not null, the left button "确定" with this listener
	 */
	public UIAlertView(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (listener != null) {
			setLeftButton("确定", listener);
		}
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setLeftButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void setRightButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
	}

	public void show() {
		builder.show();
	}
}
