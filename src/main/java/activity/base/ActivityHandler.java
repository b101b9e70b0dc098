package activity.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Handler on the main looper that hands every message to one listener, so a listener can be
 * given messages from any thread and handles them on the UI thread. Each listener has its own
 * handler: the same listener always gets the same handler while that handler is still in use
 * (held by a caller or by a pending message), so hasMessages and removeMessages see its messages.
 */
public class ActivityHandler extends Handler {

	public interface ActivityHandlerListener {
		void handleMessage(Message msg);
	}

	/**
	 * The handler holds its listener, so the map holds the handler only weakly; otherwise neither
	 * would ever be released.
	 */
	private static final Map<ActivityHandlerListener, WeakReference<ActivityHandler>> handlers = new WeakHashMap<ActivityHandlerListener, WeakReference<ActivityHandler>>();

	private final ActivityHandlerListener listener;

	private ActivityHandler(ActivityHandlerListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	public static synchronized ActivityHandler getInstance(ActivityHandlerListener listener) {
		WeakReference<ActivityHandler> ref = handlers.get(listener);
		ActivityHandler handler = ref == null ? null : ref.get();
		if (handler == null) {
			handler = new ActivityHandler(listener);
			handlers.put(listener, new WeakReference<ActivityHandler>(handler));
		}
		return handler;
	}

	public boolean sendMessage(int what, Object obj) {
		return sendMessage(obtainMessage(what, obj));
	}

	@Override
	public void handleMessage(Message msg) {
		listener.handleMessage(msg);
	}
}
