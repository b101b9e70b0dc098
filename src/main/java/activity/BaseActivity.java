/*
 * Provides a base screen that wraps each subclass's content in a shared frame: a navigation bar
 * above a body container. onCreate copies the screen size into StoreData, pushes the activity onto
 * StackController, requests no title bar and installs that frame, so later setContentView calls
 * fill the body instead of replacing the frame. The start helpers stamp the chosen animation type
 * into the launched intent under ANIMATION_TYPE, and finish reads the same extra from its own
 * intent to play the reverse transition and pop the stack. A loading dialog is built on first use
 * and is shown, relabelled and dismissed through runOnUiThread, so worker threads may call these
 * methods. The message and post helpers pass this activity to ActivityHandler.getInstance and
 * forward the call to what it returns.
 */
package activity;

import activity.base.ActivityHandler;
import activity.base.StackController;
import activity.base.StoreData;
import activity.base.dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.frame.R;

import ui.UIAlertView;
import ui.UINavigationBar;
import ui.UIScreen;

public class BaseActivity extends FragmentActivity implements ActivityHandler.ActivityHandlerListener {

	public int windowID;

	/**
	 * Intent extra key for the transition type; the launched activity's finish reads it back to
	 * choose its closing transition.
	 */
	public static final String ANIMATION_TYPE = "activity_animation_type";
	/**
	 * Values stored under ANIMATION_TYPE. NO_ANIMATION, or any unlisted value, matches no branch,
	 * so no transition override is applied; ANIMATION_RIGHT_LEFT is matched only in finish.
	 */
	public static final int ANIMATION_LEFT_RIGHT = 0, ANIMATION_TOP_BOTTOM = 1, NO_ANIMATION = -1,
			ANIMATION_RIGHT_LEFT = 2;

	public UINavigationBar navigationBar;

	public ViewGroup mainBody;
	/**
	 * Label inside the loading dialog, looked up on the first setProgressLabel call while the
	 * dialog is showing.
	 */
	private TextView mProgressTxt;

	/**
	 * The dialog is built only on the first call, so the cancel flag takes effect only then; a
	 * later call with a different value reuses the existing dialog unchanged.
	 */
	public void showProgressMum(final boolean cancel) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new LoadingDialog(BaseActivity.this, R.style.CustomProgressDialog);
					mProgressDialog.setOnTouchOutsideCancel(cancel);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});

	}

	public void showProgressMum() {
		showProgressMum(true);
	}

	/**
	 * The null check runs on the calling thread before anything is posted, so nothing is queued if
	 * the dialog was never built.
	 */
	public void closeProgressMum() {
		if (mProgressDialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Text changes only while the dialog is visible. The first update looks up the label by
	 * R.id.progressBar1 and also turns off touch-outside cancel, so a dialog showing progress text
	 * stays up when the user taps outside it.
	 */
	public void setProgressLabel(final String progress) {
		if (mProgressDialog != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog.isShowing()) {
						if (mProgressTxt == null) {
							mProgressTxt = (TextView) mProgressDialog.findViewById(R.id.progressBar1);
							mProgressDialog.setOnTouchOutsideCancel(false);
						}
						mProgressTxt.setText(progress);
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UIScreen.screenWidth and screenHeight are read right after this call and copied into
		// StoreData.
		UIScreen.getMainScreen(this);
		StoreData.screenWidth = UIScreen.screenWidth;
		StoreData.screenHeight = UIScreen.screenHeight;
		StackController.getInstance().pushActivity(this);
		// Android requires window features to be requested before content is added, and init below
		// sets the content view, so this call must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	private void init() {
		// Calls the superclass version because the overrides below inflate into mainBody, which is
		// not assigned until after this line.
		super.setContentView(R.layout.main_ui);
		navigationBar = (UINavigationBar) findViewById(R.id.navigationBar);
		mainBody = (ViewGroup) findViewById(R.id.main_body);
		hideNavigationBar(false);
		navigationBar.setDefaultBack();
		mainBody.setBackgroundColor(StoreData.bgColor);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Inflating with mainBody as the root attaches the new views to it, so repeated calls append
	 * to the body; the View overload below clears the body first.
	 */
	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(layoutResID, mainBody);
	}

	@Override
	public void setContentView(View view) {
		mainBody.removeAllViews();
		mainBody.addView(view);
	}

	/**
	 * Returns the first child of the body, or null when nothing has been set.
	 */
	public View getContentView() {
		return mainBody.getChildAt(0);
	}

	public void hideNavigationBar(boolean ishide) {
		if (ishide) {
			navigationBar.setVisibility(View.GONE);
		} else {
			navigationBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Plain starts slide right to left by default.
		startActivity(intent, ANIMATION_LEFT_RIGHT);
	}

	/**
	 * The extra is added before starting so the new activity can read it in its own finish. The
	 * transition is overridden after super.startActivity. For example, ANIMATION_TOP_BOTTOM plays
	 * push_top_in with push_bottom_out, while NO_ANIMATION leaves the system default.
	 */
	public void startActivity(Intent intent, final int animationType) {
		intent.putExtra(ANIMATION_TYPE, animationType);
		super.startActivity(intent);
		if (animationType == ANIMATION_LEFT_RIGHT) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (animationType == ANIMATION_TOP_BOTTOM) {
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, ANIMATION_LEFT_RIGHT);
	}

	public void startActivityForResult(Intent intent, int requestCode, final int animationType) {
		intent.putExtra(ANIMATION_TYPE, animationType);
		super.startActivityForResult(intent, requestCode);
		if (animationType == ANIMATION_LEFT_RIGHT) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (animationType == ANIMATION_TOP_BOTTOM) {
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		}
	}

	/**
	 * Stores no ANIMATION_TYPE extra, so a started BaseActivity falls back to the left-right
	 * closing transition when it finishes.
	 */
	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		super.startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * The index extra is added only when index is 0 or more, and "name" only when data is
	 * non-null; the start uses the default left-right animation.
	 */
	public void toNextPageRight(Activity currentactivity, String data, int index, Class nextActivity) {
		Intent intent = new Intent();
		if (index >= 0) {
			intent.putExtra("index", index);
		}
		if (data != null) {
			intent.putExtra("name", data);
		}
		intent.setClass(currentactivity, nextActivity);
		startActivity(intent);
	}

	public void toNextActivity(Class nextActivity) {
		Intent intent = new Intent();
		intent.setClass(this, nextActivity);
		startActivity(intent);
	}

	/**
	 * data is the extra key and value is its value; a null key skips the extra entirely.
	 */
	public void toNextActivity(String data, String value, Class nextActivity) {
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtra(data, value);
		}
		intent.setClass(this, nextActivity);
		startActivity(intent);
	}

	public void toNextActivityForResult(Class nextActivity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, nextActivity);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The type is read before finishing. A missing extra defaults to ANIMATION_LEFT_RIGHT, which
	 * plays push_left_in with push_right_out, the mirror of the opening slide.
	 * ANIMATION_RIGHT_LEFT replays the opening pair. Every call pops StackController once.
	 */
	@Override
	public void finish() {
		final int type = getIntent().getIntExtra(ANIMATION_TYPE, ANIMATION_LEFT_RIGHT);
		super.finish();
		StackController.getInstance().popActivity();
		if (type == ANIMATION_LEFT_RIGHT) {
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (type == ANIMATION_TOP_BOTTOM) {
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
		} else if (type == ANIMATION_RIGHT_LEFT) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * Closes without popping StackController and without overriding the transition.
	 */
	public void defaultFinish() {
		super.finish();
	}

	@Override
	public void handleMessage(Message msg) {

	}

	public void onBack() {
		finish();
	}

	protected View getBackView() {
		return null;
	}

	/**
	 * Each call replaces uiAlertView with a new alert that has a fixed title and only the given
	 * message.
	 */
	protected void showAlertView(String message) {
		uiAlertView = new UIAlertView(this, "", "", null);
		uiAlertView.setTitle("提示");
		uiAlertView.setMessage(message);
		uiAlertView.show();
	}

	private UIAlertView uiAlertView;

	/**
	 * The listener is attached to the left button. The optional right button's handler only calls
	 * closeProgressMum.
	 */
	protected void showAlertView(String message, DialogInterface.OnClickListener listener, boolean isShowCancelButton) {
		uiAlertView = new UIAlertView(this, "", "", null);
		uiAlertView.setTitle("提示");
		uiAlertView.setMessage(message);
		uiAlertView.setLeftButton("确定", listener);
		if (isShowCancelButton) {
			uiAlertView.setRightButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					closeProgressMum();
				}
			});
		}
		uiAlertView.show();
	}

	public boolean isNeedFinish() {
		return true;
	}

	/**
	 * Back is always consumed by returning true, even when isNeedFinish returns false, so the
	 * platform's default back handling never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNeedFinish()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private LoadingDialog mProgressDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing loading dialog after the activity is destroyed.
		closeProgressMum();
	}

	/**
	 * Despite its name, forwards both the what value and obj to the handler's sendMessage(int,
	 * Object).
	 */
	public boolean sendEmptyMessage(int msg, Object obj) {
		return ActivityHandler.getInstance(this).sendMessage(msg, obj);
	}

	public boolean sendEmptyMessage(int id) {
		return ActivityHandler.getInstance(this).sendEmptyMessage(id);
	}

	public boolean sendEmptyMessageDelayed(int id, long delayMillis) {
		return ActivityHandler.getInstance(this).sendEmptyMessageDelayed(id, delayMillis);
	}

	public boolean sendMessage(Message msg) {
		return ActivityHandler.getInstance(this).sendMessage(msg);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return ActivityHandler.getInstance(this).sendMessageDelayed(msg, delayMillis);
	}

	public boolean hasMessages(int id) {
		return ActivityHandler.getInstance(this).hasMessages(id);
	}

	public void removeMessages(int id) {
		ActivityHandler.getInstance(this).removeMessages(id);
	}

	public final boolean post(Runnable runnable) {
		return ActivityHandler.getInstance(this).post(runnable);
	}

	public final boolean postDelayed(Runnable runnable, long delayMillis) {
		return ActivityHandler.getInstance(this).postDelayed(runnable, delayMillis);
	}

}
