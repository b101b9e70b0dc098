package ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and display density, read by views when they are built. getMainScreen
 * must run before the first such view is created.
 */
public class UIScreen {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void getMainScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
