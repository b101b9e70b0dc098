/*
 * Builds a press-sensitive background from two drawable resources, switching between them by the
 * view's pressed state.
 */
package ui.bell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ViewSelector {

	/**
	 * A background that shows pressedResId while pressed and normalResId otherwise.
	 */
	public static Drawable newSelector(Context context, int normalResId, int pressedResId) {
		StateListDrawable selector = new StateListDrawable();
		Drawable normal = context.getResources().getDrawable(normalResId);
		Drawable pressed = context.getResources().getDrawable(pressedResId);
		// StateListDrawable uses the first entry that matches, and the empty state set matches
		// every state, so the pressed entry must be added first.
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
