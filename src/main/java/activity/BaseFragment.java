package activity;

import activity.base.ActivityHandler;
import activity.base.dialog.LoadingDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.frame.R;

import ui.UINavigationBar;

/**
 * Base page shown in the body of a MainUIActivity: a navigation bar above a body container that
 * setContentView inflates into. Call setContentView from onActivityCreated, after the view exists.
 */
public class BaseFragment extends Fragment implements ActivityHandler.ActivityHandlerListener {

	public UINavigationBar navigationBar;

	private ViewGroup mainBody;

	private LoadingDialog mProgressDialog;

	/** Lets the progress dialog be shown and closed from any thread. */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.base_fragment, container, false);
		navigationBar = (UINavigationBar) root.findViewById(R.id.navigationBar);
		mainBody = (ViewGroup) root.findViewById(R.id.main_body);
		return root;
	}

	public void setContentView(int layoutResID) {
		LayoutInflater.from(getActivity()).inflate(layoutResID, mainBody);
	}

	public void hideNavigationBar(boolean ishide) {
		if (ishide) {
			navigationBar.setVisibility(View.GONE);
		} else {
			navigationBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides or shows the tab bar of the host MainUIActivity.
	 */
	public void hideToolBar(boolean ishide) {
		MainUIActivity activity = (MainUIActivity) getActivity();
		if (ishide) {
			activity.toolBar.setVisibility(View.GONE);
		} else {
			activity.toolBar.setVisibility(View.VISIBLE);
		}
	}

	public void showProgressMum() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
					mProgressDialog.setOnTouchOutsideCancel(true);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void closeProgressMum() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Returns false: the page does not handle back itself, so the host does.
	 */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeProgressMum();
	}
}
