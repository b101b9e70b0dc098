package ui.adapter;

/**
 * Whole numbers from minValue to maxValue, optionally formatted (e.g. "%02d"). Every item parses
 * back with Integer.parseInt.
 */
public class NumericPickerAdapter implements PickerAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericPickerAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericPickerAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		// Like ArrayPickerAdapter, an index outside the range returns null.
		if (index >= 0 && index < getItemsCount()) {
			return format(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(format(minValue).length(), format(maxValue).length());
	}

	private String format(int value) {
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
