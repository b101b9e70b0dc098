/*
 * Exercises ShakeSensor, ThreadPool, DatabaseThread, TimeCalculate and ToastTool through the calls
 * a caller makes, under Robolectric. The shake test feeds accelerometer readings through the
 * shadow SensorManager with real sleeps between them. The pool tests rebuild the singleton by
 * clearing its static instance_ field, then use latches and the states of the worker threads,
 * polled by waitUntil for up to five seconds, to see which threads ran a task and whether they
 * stay parked for more. The date test pins worked results, and the toast test shows toasts from a
 * worker and from the main thread.
 */
package util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.Toast;

import com.lanvalio.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import sensor.ShakeSensor;
import threadpool.DatabaseThread;
import threadpool.ThreadPool;

/** Job 28: ShakeSensor, ThreadPool, DatabaseThread, TimeCalculate and ToastTool as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryToolsTest {

    /** The phone reads x (m/s²) across, after the given pause since the last reading. */
    private static void move(SensorManager sensors, Sensor accelerometer, float x, long pause) throws InterruptedException {
        // The pause is real wall time between readings, not looper time.
        Thread.sleep(pause);
        // x varies; y is 0 and z 9.8, about gravity.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
    }

    @Test
    public void shakeOverTheThresholdReachesTheListenerAndVibrates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        final int[] shakes = {0};
        ShakeSensor shake = new ShakeSensor(app);
        shake.setOnShakeListener(new ShakeSensor.OnShakeListener() {
            @Override
            public void onShake() {
                shakes[0]++;
            }
        });
        shake.start();
        // Readings of 0 and 1 m/s², 100 ms apart, must give no shake and no vibration; a jump to
        // 500 gives one shake and a 500 ms vibration.
        move(sensors, accelerometer, 0, 100);
        move(sensors, accelerometer, 1, 100);
        assertEquals(0, shakes[0]);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        move(sensors, accelerometer, 500, 100);
        assertEquals(1, shakes[0]);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        shake.stop();
        // stop must unregister the sensor listener.
        assertFalse(shadowOf(sensors).hasListener(shake));
    }

    @Test
    public void poolRunsTasksOnItsThreadsReusesThemDropsPastTheMaximumAndShutsDown() throws Exception {
        // Clearing the static field makes instance() build a new pool, so the limit of 2 holds
        // here whatever earlier tests set.
        AppDriver.clearStatic(ThreadPool.class, "instance_");
        ThreadPool pool = ThreadPool.instance();
        pool.setMaxThreadCount(2);
        final CountDownLatch hold = new CountDownLatch(1);
        final List<Thread> ran = new Vector<Thread>();
        Runnable held = new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
                try {
                    hold.await(10, SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The two held tasks occupy both allowed threads; the third, past the maximum, is expected
        // to be dropped, since ran stays at 2 after the held tasks end.
        pool.start(held);
        pool.start(held);
        pool.start(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
            }
        });
        waitUntil(() -> ran.size() == 2);
        hold.countDown();
        // held tasks wait timed; a repooled thread waits untimed for its next task
        waitUntil(() -> ran.get(0).getState() == Thread.State.WAITING && ran.get(1).getState() == Thread.State.WAITING);
        assertEquals(2, ran.size());
        // The two held tasks ran on different threads.
        assertNotSame(ran.get(0), ran.get(1));

        final CountDownLatch done = new CountDownLatch(1);
        // A task started now runs on one of the two parked threads, and no third thread is
        // created.
        pool.start(new Runnable() {
            @Override
            public void run() {
                ran.add(Thread.currentThread());
                done.countDown();
            }
        });
        assertTrue(done.await(5, SECONDS));
        assertTrue(ran.subList(0, 2).contains(ran.get(2)));
        assertEquals(2, pool.getCreatedThreadsCount());

        // shutdown must end both pooled threads; join waits up to 5 s for each.
        pool.shutdown();
        for (Thread thread : ran.subList(0, 2)) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void databaseThreadRunsQueuedTasks() throws Exception {
        final CountDownLatch queued = new CountDownLatch(2);
        final List<Thread> databaseThreads = new Vector<Thread>();
        // Two tasks count down one latch; passing means both ran, and the first ran off the
        // calling thread.
        for (int i = 0; i < 2; i++) {
            DatabaseThread.getInstance().startTask(new Runnable() {
                @Override
                public void run() {
                    databaseThreads.add(Thread.currentThread());
                    queued.countDown();
                }
            });
        }
        assertTrue(queued.await(5, SECONDS));
        assertNotSame(Thread.currentThread(), databaseThreads.get(0));
    }

    @Test
    public void aFailingTaskLeavesThePoolAndTheDatabaseThreadRunningLaterTasks() throws Exception {
        AppDriver.clearStatic(ThreadPool.class, "instance_");
        ThreadPool pool = ThreadPool.instance();
        // One thread only: the failing task's exception must not keep later tasks from running,
        // whether its thread returns to the pool or ends.
        pool.setMaxThreadCount(1);
        final List<Thread> failed = new Vector<Thread>();
        Runnable failing = () -> {
            failed.add(Thread.currentThread());
            throw new IllegalStateException("task failed");
        };
        pool.start(failing);
        // a repooled thread waits for its next task; a thread ended by the failure is terminated
        waitUntil(() -> failed.size() == 1 && (failed.get(0).getState() == Thread.State.WAITING
                || failed.get(0).getState() == Thread.State.TERMINATED));
        final CountDownLatch ran = new CountDownLatch(2);
        pool.start(ran::countDown);

        // The same failing task goes to the database thread, then a counting one; the latch
        // reaches zero only when the pool's task and this one have both run.
        DatabaseThread.getInstance().startTask(failing);
        waitUntil(() -> failed.size() == 2);
        DatabaseThread.getInstance().startTask(ran::countDown);
        assertTrue(ran.await(5, SECONDS));
        pool.shutdown();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Checks every 10 ms and fails with "timed out" once 5 s have passed; an exception thrown
        // by the condition fails the test as well.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void dateHelpers() {
        TimeCalculate time = TimeCalculate.getInstance();
        // 2024 is a leap year, so the day before 1 March is 29 February; the day before 1 January
        // rolls back the year.
        assertEquals("2024-02-29", TimeCalculate.getSpecifiedDayBefore("2024-03-01"));
        assertEquals("2023-12-31", TimeCalculate.getSpecifiedDayBefore("2024-01-01"));
        // Days from the first date to the second: 30 Dec 2023 to 2 Jan 2024 is 3 and the reverse
        // is negative. From 08:00 on the 2nd back to 20:00 on the 30th is 2.5 days in time, yet -3
        // is expected, the date difference alone.
        assertEquals(3, time.CalculateDays("2023-12-30", "2024-01-02"));
        assertEquals(-3, time.CalculateDays("2024-01-02 08:00:00", "2023-12-30 20:00:00"));
        assertEquals(-9, time.CalculateDays("2024-03-10", "2024-03-01"));
        assertEquals(time.getCurrentDate(), time.getCurrentDateBeforeDays(0));
        assertEquals(-3, time.ComToday(time.getCurrentDateBeforeDays(3)));
        assertEquals("2024/03", time.getDateFormate("yyyy/mm", "2024/3"));
        assertEquals("04/1", time.getDayOfMonth("2024/3/31", "2024/4/1"));
        assertEquals("15", time.getDayOfMonth("2024/4/1", "2024/04/15"));
        assertEquals("2000-01-02", time.daysIntToString(36527));
        // The expected values treat month 1 as February: the day after the 28th is the 29th in
        // 2024 and the 1st in 2023.
        assertEquals(29, time.GetTomorrowDate(2024, 1, 28));
        assertEquals(1, time.GetTomorrowDate(2023, 1, 28));
        // 1709251200000 ms is 1 March 2024 at 00:00 UTC and 3725000 ms is 1 h 2 min 5 s, so the
        // round trips through CalTick give 20240301 and 010205.
        assertEquals("20240301", time.TicksToDate(time.CalTick(1709251200000L)));
        assertEquals("010205", time.TicksToTime(time.CalTick(3725000L)));
        // Ten days on from 20 Feb 2024 crosses the 29-day February to 1 March; from 25 Dec 2023 it
        // crosses the year to 4 January.
        assertEquals("20240301", time.DateFrom("20240220", 10));
        assertEquals("20240104", time.DateFrom("20231225", 10));
    }

    @Test
    public void showToastFromAnyThreadShowsTheLatestText() throws Exception {
        // The first toast comes from a worker thread and the second from the main thread; after
        // the looper idles the latest text is the second, two toasts were counted, and the first
        // was cancelled.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastTool.showToast("saved");
            }
        });
        worker.start();
        worker.join();
        ToastTool.showToast("deleted");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("deleted", AppDriver.latestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        Toast first = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0);
        assertTrue(shadowOf(first).isCancelled());
    }
}
