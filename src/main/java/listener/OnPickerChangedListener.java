package listener;

import ui.WheelView;

/**
 * Told whenever the current item of a WheelView changes.
 */
public interface OnPickerChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
