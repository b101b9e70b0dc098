package listener;

/**
 * Implemented by views that release their bitmaps and child references when they are no longer
 * used.
 */
public interface DisposeListener {
	void dispose();
}
