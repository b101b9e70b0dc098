package com.lanvalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import activity.MainUIActivity;

import com.lanvalio.login.fragment.LoginFragment;
import com.lanvalio.net.connect.HttpConnection;
import com.lanvalio.net.model.BaseJsonModel;
import com.lanvalio.net.request.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.clinic.ClinicServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;

/**
 * Test helper: idles the main looper while the app's HTTP worker thread talks to the clinic
 * stand-in server, and starts the app the way Android starts its launcher activity.
 */
public class AppDriver {

    /** What the screens toast when a request gets no answer. */
    public static final String NET_ERROR = "网络异常，请稍后重试";

    /** The seed patient of stubs/seed.json, who has a pharmacy. */
    public static final String ID_NO = "110105198203154518", PASSWORD = "123456";

    /** Idles the main looper for about the given time, so posts from other threads arrive. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the launcher activity as Android does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launch).setup();
    }

    /** A finger put down and lifted at (x, y) of the view, dispatched as Android does. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the view. */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps tab index of the main activity's tab bar. */
    public static void tapTab(MainUIActivity activity, int index) {
        int width = activity.toolBar.getWidth() / 4;
        tap(activity.toolBar, width * index + width / 2f, activity.toolBar.getHeight() / 2f);
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Resets the stand-in server, starts the app and logs in through the login screen. */
    public static MainUIActivity startLoggedIn(String idNo, String password) throws Exception {
        MainUIActivity activity = startApp();
        View root = activity.getCurrentFragment().getView();
        ((EditText) root.findViewById(R.id.phone)).setText(idNo);
        ((EditText) root.findViewById(R.id.passWord)).setText(password);
        tap(root.findViewById(R.id.login));
        waitFor("login", () -> !(activity.getCurrentFragment() instanceof LoginFragment)
                && activity.getCurrentFragment().getView() != null);
        return activity;
    }

    /** Resets the stand-in server and the app's session, then starts the app. */
    public static MainUIActivity startApp() throws Exception {
        ClinicServer.ensureStarted();
        ClinicServer.reset();
        HttpConnection.SESSION_ID = null;
        MainUIActivity activity = (MainUIActivity) launch().get();
        idle(50);
        return activity;
    }

    /**
     * Drops a library singleton kept in a static field, as a new app process starts without it:
     * Robolectric keeps static fields from test to test but gives each test a new application.
     */
    public static void clearStatic(Class<?> owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the requests still in the app's queue finish and their replies reach the screens, so
     * that nothing of this test arrives in the next one: a last request through the same
     * single-threaded queue is answered only after all that were sent before it.
     */
    public static void settle() {
        final CountDownLatch done = new CountDownLatch(1);
        HttpConnection.getConnection().addRequest(new HttpRequest<BaseJsonModel>() {
            public String getUrl() { return "settle"; }
            public void onResult(BaseJsonModel t) { done.countDown(); }
            public Class<BaseJsonModel> getObjectType() { return BaseJsonModel.class; }
            public List<NameValuePair> getParams() { return null; }
            public void onError(ErrorEnum e) { done.countDown(); }
        });
        waitFor("the request queue", () -> done.getCount() == 0);
        idle(100);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
