package activity.base;

import android.graphics.Color;

/**
 * Values shared by all screens.
 */
public class StoreData {
	public static int screenWidth;
	public static int screenHeight;
	/** Background colour of the screen bodies. */
	public static int bgColor = Color.WHITE;
}
