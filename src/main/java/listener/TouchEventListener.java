/*
 * Callback receiving a view together with a touch event on it.
 */
package listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch事件监听器
 */

public interface TouchEventListener {
    void touchEvent(View view, MotionEvent motionEvent);
}
