/*
 * Provides a tabbed main-screen base. onCreate sets up ActivityHandler with a listener that
 * ignores messages, initialises toasts and StackController, records device info, installs a layout
 * with a bottom toolbar and a body container, then configures the image loader. Toolbar touches
 * reach touchEvent, which calls the subclass's changeTab only when the selected index changes, and
 * replaceFragment swaps the body fragment while recording it as curFragment. Back presses go to
 * curFragment first; otherwise two presses within three seconds finish the screen, which clears
 * the stack and kills the process. The start helpers follow BaseActivity's ANIMATION_TYPE
 * convention.
 */
package activity;

import activity.base.ActivityHandler;
import activity.base.DevieceInfo;
import activity.base.StackController;
import activity.base.StoreData;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.frame.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.List;

import listener.TouchEventListener;

import ui.UIScreen;
import ui.UIToolBarView;

import util.ToastTool;

/**
 * 主界面基类 可以用来实现底部可点击切换标签页样式
 * 
 */
public abstract class MainUIActivity extends FragmentActivity implements
		TouchEventListener {

	/** 底栏要用到的一些参数 */
	public UIToolBarView toolBar;
	/** 主体内容区 */
	public ViewGroup container;

	/** 记录前一次选中的索引 */
	public int preIndex = -1;

	public static int app_icon;

	private BaseFragment fragment;
	/** 防手误 三秒内再按一次退出 */
	private long lastCancelTime = 0;
	/**
	 * Window in milliseconds in which a second back press exits.
	 */
	private final int EXIT_TIME = 3000;
	/** 判断网络状态的标记 */
	public static boolean monitoringNetWork = false;
	/** 判断退出状态的标识 */
	private static boolean isExit = false;

	/**
	 * 切换页面
	 * 
	 * @param index
	 *            切换页面的index
	 */
	public abstract void changeTab(int index);

	public abstract View getBackView();

	private BaseFragment curFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any other setup, with a listener whose handleMessage ignores every message.
		ActivityHandler.getInstance(new ActivityHandler.ActivityHandlerListener() {
			@Override
			public void handleMessage(Message msg) {
			}
		});
		ToastTool.initToast();
		// Must come before init, because init sets the content view and window features cannot be
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StackController.getInstance(this);
		init();
		initImageLoader(this);
	}

	/**
	 * Gives the loader 3 download threads at priority Thread.NORM_PRIORITY - 1, which is 4, served
	 * first-in first-out. It uses an LRU memory cache of 2 * 1024 * 1024 = 2,097,152 bytes, and a
	 * disk cache of 50 * 1024 * 1024 = 52,428,800 bytes capped at 100 files and named by hash
	 * code.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds a new options object on every call; RGB_565 stores 2 bytes per pixel, half the size
	 * of ARGB_8888.
	 */
	public static DisplayImageOptions getImageLoaderOption() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UIScreen.getMainScreen(this);
	}

	/** 初始化 */
	protected void init() {
		UIScreen.getMainScreen(this);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// A null or empty device id is stored as the placeholder "NO_DEVICEID", so
		// DevieceInfo.deviceID is never left null here.
		if (telephonyManager.getDeviceId() == null
				|| telephonyManager.getDeviceId().equals("")) {
			DevieceInfo.deviceID = "NO_DEVICEID";
		} else {
			DevieceInfo.deviceID = telephonyManager.getDeviceId();
		}
		DevieceInfo.simState = telephonyManager.getSimState();
		DevieceInfo.deviceName = android.os.Build.MODEL;
		initialView();
	}

	/** 初始化界面 */
	private void initialView() {
		setContentView(R.layout.base_main_ui);
		toolBar = (UIToolBarView) findViewById(R.id.toolbar);
		container = (ViewGroup) findViewById(R.id.main_body);
		container.setBackgroundColor(StoreData.bgColor);
	}

	/** 监听切换界面的事件 */
	public void touchEvent(View sender, MotionEvent event) {
		// preIndex starts at -1, so the first touch calls changeTab for any selected index other
		// than -1; touching the current tab again does nothing.
		int index = toolBar.selectedIndex;
		if (preIndex != index)
			changeTab(index);
		preIndex = index;
	}

	/**
	 * 初始化底栏标签按钮
	 * 
	 * @param name
	 *            标签名称
	 * @param nor_icon
	 *            按钮图标
	 * @param pre_icon
	 *            按钮按下的图标
	 */
	public void buildToolBar(List<String> name, List<Integer> nor_icon,
			List<Integer> pre_icon) {
		toolBar.addItem(name, nor_icon, pre_icon, this);
	}

	public BaseFragment getFragment() {
		return curFragment;
	}

	public String getExitMessage() {
		return "是否要退出？";
	}

	/**
	 * 设置是否是要退出主界面
	 * 
	 * @param isExit
	 *            true是要退出界面
	 */
	public static void setExit(boolean isExit) {
		MainUIActivity.isExit = isExit;
	}

	/**
	 * Example for a back key-down with curFragment set and onBackPressed returning false: the
	 * first press shows a toast and records the time. A second press 2000 ms later finishes, while
	 * one 4000 ms later shows the toast again and restarts the window. At exactly 3000 ms neither
	 * check passes and nothing happens. With curFragment null, back does nothing. Back key-downs
	 * always return false, and every other event goes to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 代表是否应该屏蔽掉事件,false为不屏蔽
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (curFragment != null && !curFragment.onBackPressed()) {
				if (lastCancelTime == 0 || (System.currentTimeMillis() - lastCancelTime) > EXIT_TIME) {
					ToastTool.showToast("再按一次，退出程序");
					lastCancelTime = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - lastCancelTime < EXIT_TIME) {
						ToastTool.cancalToast();
						finish();
					}
				}
			}
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Besides finishing, clears StackController and kills this process, so every other activity in
	 * the process ends with it.
	 */
	public void finish() {
		super.finish();
		StackController.getInstance().clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void startActivity(Intent intent) {
		startActivity(intent, BaseActivity.ANIMATION_LEFT_RIGHT);
	}

	public void toNextActivity(Class nextActivity) {
		Intent intent = new Intent();
		intent.setClass(this, nextActivity);
		startActivity(intent);
	}

	/**
	 * The input is passed under the extra key "string".
	 */
	public void toNextActivity(Class nextActivity, String input) {
		Intent intent = new Intent();
		intent.putExtra("string", input);
		intent.setClass(this, nextActivity);
		startActivity(intent);
	}

	public void startActivity(Intent intent, final int animationType) {
		intent.putExtra(BaseActivity.ANIMATION_TYPE, animationType);
		super.startActivity(intent);
		if (animationType == BaseActivity.ANIMATION_LEFT_RIGHT) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (animationType == BaseActivity.ANIMATION_TOP_BOTTOM) {
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, BaseActivity.ANIMATION_LEFT_RIGHT);
	}

	public void startActivityForResult(Intent intent, int requestCode,
			final int animationType) {
		intent.putExtra(BaseActivity.ANIMATION_TYPE, animationType);
		super.startActivityForResult(intent, requestCode);
		if (animationType == BaseActivity.ANIMATION_LEFT_RIGHT) {
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (animationType == BaseActivity.ANIMATION_TOP_BOTTOM) {
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
		}
	}

	public void startActivity(Intent intent, int enterAnim, int exitAnim) {
		super.startActivity(intent);
		overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * The fragment is tagged with its simple class name and recorded as curFragment before the
	 * transaction is committed. A plain commit throws IllegalStateException if called after the
	 * activity has saved its state.
	 */
	public void replaceFragment(BaseFragment fragment) {
		this.curFragment = fragment;
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.main_body, fragment, fragment.getClass()
				.getSimpleName());
		trans.commit();
	}

	/**
	 * Same as replaceFragment, but commitAllowingStateLoss avoids that exception and may lose the
	 * change if the state is restored.
	 */
	public void replaceFragmentAllowingStateLoss(BaseFragment fragment) {
		this.curFragment = fragment;
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.main_body, fragment, fragment.getClass()
				.getSimpleName());
		trans.commitAllowingStateLoss();
	}

	public BaseFragment getCurrentFragment() {
		return curFragment;
	}
}
