/*
 * Callback receiving the position chosen in a picker.
 */
package listener;

/**
 * 选择器监听对象
 */

public interface OnPickerSelectListener {
    void onSelect(int pos);
}
