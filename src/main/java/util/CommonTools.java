package util;

import android.graphics.Paint;

/**
 * Paints shared by the custom views. Each caller sets style, colour and size before drawing.
 */
public class CommonTools {

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static Paint getPaint() {
		return paint;
	}

	public static Paint getTextPaint() {
		return textPaint;
	}
}
