package ui.adapter;

/**
 * Items shown by a WheelView.
 */
public interface PickerAdapter {
	/** The item text at index, or null when index is out of range. */
	String getItem(int index);

	int getItemsCount();

	/** The longest item text in characters, or a value below 1 when unknown. */
	int getMaximumLength();
}
