package util;

import listener.DisposeListener;

public class DisposeHelper {

	/**
	 * Calls dispose on the object; null is ignored.
	 */
	public static void dispose(DisposeListener object) {
		if (object != null) {
			object.dispose();
		}
	}
}
