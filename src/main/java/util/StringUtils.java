package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

/**
 * Size conversion and bitmap loading. Sizes use the system display metrics, so they work before
 * any screen exists.
 */
public class StringUtils {

	/**
	 * Rounded to the nearest pixel.
	 */
	public static int dipToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Converts a raw layout size attribute such as "48.0dip", "20dp", "14sp", "30px" or "-1" to
	 * pixels. A plain number is returned as is, so "-1" and "-2" stay MATCH_PARENT and
	 * WRAP_CONTENT. Null and anything else (a reference such as "@dimen/x") give 0.
	 */
	public static int stringToPX(String value) {
		if (value == null) {
			return 0;
		}
		int unit;
		String number;
		if (value.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 3);
		} else if (value.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("sp")) {
			unit = TypedValue.COMPLEX_UNIT_SP;
			number = value.substring(0, value.length() - 2);
		} else if (value.endsWith("px")) {
			unit = TypedValue.COMPLEX_UNIT_PX;
			number = value.substring(0, value.length() - 2);
		} else {
			unit = TypedValue.COMPLEX_UNIT_PX;
			number = value;
		}
		try {
			return (int) TypedValue.applyDimension(unit, Float.parseFloat(number),
					Resources.getSystem().getDisplayMetrics());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static Bitmap readBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The image scaled to w x h pixels.
	 */
	public static Bitmap readBitmap(Context context, int resId, int w, int h) {
		return Bitmap.createScaledBitmap(readBitmap(context, resId), w, h, true);
	}

	/**
	 * The bitmap scaled to the given width, keeping its aspect ratio.
	 */
	public static Bitmap readBitmap(Bitmap bitmap, int width) {
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
