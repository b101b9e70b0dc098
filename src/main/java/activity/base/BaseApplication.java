package activity.base;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no screen at hand (toasts, database).
 */
public class BaseApplication extends Application {

	public static Context baseContext;

	@Override
	public void onCreate() {
		super.onCreate();
		baseContext = getApplicationContext();
	}
}
