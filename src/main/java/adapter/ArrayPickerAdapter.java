/*
 * Exposes an array to a picker as strings: getItem returns the element's toString() or null for an
 * index outside the array, and getMaximumLength returns the given length, which the one-argument
 * constructor sets to DEFAULT_LENGTH (-1).
 */
package adapter;

import ui.adapter.PickerAdapter;

public class ArrayPickerAdapter<T> implements PickerAdapter {
    public static final int DEFAULT_LENGTH = -1;
    private int length;
    private T[] items;

    public ArrayPickerAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayPickerAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < items.length ? items[index].toString() : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
