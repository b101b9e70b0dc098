package activity.base.dialog;

import android.app.Dialog;
import android.content.Context;

import com.frame.R;

/**
 * Progress dialog. Its layout holds the label TextView progressBar1.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
	}

	public void setOnTouchOutsideCancel(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}
}
