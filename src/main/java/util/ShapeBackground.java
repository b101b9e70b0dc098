package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds rounded rectangle backgrounds.
 */
public class ShapeBackground {

	private static ShapeBackground instance;

	public static synchronized ShapeBackground getShapeBackground() {
		if (instance == null) {
			instance = new ShapeBackground();
		}
		return instance;
	}

	/**
	 * A rectangle filled from color1 at the top to color2 at the bottom, with corners of radius
	 * pixels. Equal colours give a solid fill.
	 */
	public Drawable getShape(int color1, int color2, int radius) {
		GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color1,
				color2 });
		shape.setCornerRadius(radius);
		return shape;
	}
}
