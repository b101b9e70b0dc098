package activity.base;

import activity.BaseActivity;
import activity.MainUIActivity;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open BaseActivity screens above the main (tab) activity. The main activity is not
 * in the list but counts in the size, so a screen opened from it has a size of 2.
 */
public class StackController {

	private static StackController instance;

	private final List<BaseActivity> stack = new ArrayList<BaseActivity>();
	private MainUIActivity mainUIActivity;

	private StackController() {
	}

	public static synchronized StackController getInstance() {
		if (instance == null) {
			instance = new StackController();
		}
		return instance;
	}

	/**
	 * Registers the main activity, which is at the bottom of the stack.
	 */
	public static StackController getInstance(MainUIActivity activity) {
		StackController controller = getInstance();
		controller.mainUIActivity = activity;
		return controller;
	}

	public void pushActivity(BaseActivity activity) {
		stack.add(activity);
	}

	/**
	 * Removes the top screen. Does nothing when only the main activity is left.
	 */
	public void popActivity() {
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1);
		}
	}

	public void clear() {
		stack.clear();
		mainUIActivity = null;
	}

	public int getStackSize() {
		return stack.size() + (mainUIActivity != null ? 1 : 0);
	}

	/**
	 * The top screen, or the main activity when no screen is open above it.
	 */
	public FragmentActivity getTopActivity() {
		if (stack.isEmpty()) {
			return mainUIActivity;
		}
		return stack.get(stack.size() - 1);
	}

	/**
	 * The top screen, or null when no screen is open above the main activity.
	 */
	public BaseActivity getTopBaseActivity() {
		if (stack.isEmpty()) {
			return null;
		}
		return stack.get(stack.size() - 1);
	}

	public MainUIActivity getMainUIActivity() {
		return mainUIActivity;
	}
}
