/*
 * Checks the main screen after login: tapping each slot of the tab bar through AppDriver.tapTab
 * swaps in the matching fragment, whose list or fields are filled from the ClinicServer seed data,
 * and tapping the shown tab again keeps the same fragment instance. The back key toasts on a first
 * press, finishes the activity on a second press within three seconds, and only toasts again after
 * a longer pause. Every test logs in fresh through AppDriver.startLoggedIn, and the @After method
 * drains the app's request queue so that replies do not spill into the next test.
 */
package com.lanvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activity.MainUIActivity;

import com.lanvalio.info.fragment.SelfInfoFragment;
import com.lanvalio.medicine.fragment.MedicineHistoryFragment;
import com.lanvalio.message.fragment.MessageMainFragment;
import com.lanvalio.progress.fragment.ProgressListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: the four tabs, each loaded from the server; the back key on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * JUnit runs this even when a test fails, so the leftover requests of that test are answered
     * here rather than during the next test.
     */
    @After
    public void settle() {
        AppDriver.settle();
    }

    @Test
    public void eachTabShowsItsScreenLoadedFromTheServer() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        // tapTab splits the tool bar into four equal slots and taps the middle of one; for a
        // 400-pixel bar, index 1 is tapped at x = 100 * 1 + 50 = 150.
        AppDriver.tapTab(activity, 1);
        assertTrue(activity.getCurrentFragment() instanceof ProgressListFragment);
        // rowText waits for the list to fill before reading row 0, so the check does not race the
        // tab's load request.
        assertEquals("2024-03-19 20:10:00", rowText(activity, 0, R.id.createTime));
        AppDriver.tapTab(activity, 2);
        assertTrue(activity.getCurrentFragment() instanceof MessageMainFragment);
        assertEquals("来自王建国的消息", rowText(activity, 0, R.id.content));
        AppDriver.tapTab(activity, 3);
        assertTrue(activity.getCurrentFragment() instanceof SelfInfoFragment);
        // The self tab fills its fields after a request, so the name is polled; idNo is read only
        // once the name has arrived.
        AppDriver.waitFor("patientDetail", () -> "张伟".equals(text(activity, R.id.name)));
        assertEquals(AppDriver.ID_NO, text(activity, R.id.idNo));
        AppDriver.tapTab(activity, 0);
        assertTrue(activity.getCurrentFragment() instanceof MedicineHistoryFragment);
        assertEquals("2024-03-20", rowText(activity, 0, R.id.title));
    }

    /**
     * The second tap goes to the tab already shown.
     */
    @Test
    public void touchingTheShownTabKeepsItsScreen() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        AppDriver.tapTab(activity, 2);
        Object messages = activity.getCurrentFragment();
        AppDriver.tapTab(activity, 2);
        // assertSame, not instanceof: a second tap on the shown tab must not replace the fragment
        // with a new instance.
        assertSame(messages, activity.getCurrentFragment());
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishes() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        pressBack(activity);
        assertEquals("再按一次，退出程序", AppDriver.latestToast());
        // The first press only shows the toast and must not finish the activity.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        // This press follows the first at once, well inside the three-second window, so it
        // finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAgainAfterThreeSecondsOnlyToastsAgain() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        pressBack(activity);
        // Clearing the toasts makes the next assert prove that the later press showed a new toast,
        // rather than reading the first press's toast again.
        ShadowToast.reset();
        // 3100 ms is just past the three-second window, so the next press counts as a first press
        // again.
        AppDriver.idle(3100);
        pressBack(activity);
        assertEquals("再按一次，退出程序", AppDriver.latestToast());
        assertFalse(activity.isFinishing());
    }

    private static void pressBack(MainUIActivity activity) {
        // Both down and up are sent, as a real key press is; idle(0) still idles the main looper
        // twice, so any toast or finish posted by the handler takes effect.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(0);
    }

    private static String text(MainUIActivity activity, int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    /** Waits for the current screen's list to fill, then gives the text of one view of a row. */
    private static String rowText(MainUIActivity activity, int position, int id) {
        AppDriver.waitFor("list rows", () -> {
            View root = activity.getCurrentFragment().getView();
            // ListView.getCount includes header and footer views, so a count above two is taken as
            // the data having arrived.
            return root != null && ((ListView) root.findViewById(R.id.listView)).getCount() > 2;
        });
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
        // The position is shifted by the header count because getAdapter returns the wrapping
        // adapter, whose first positions are the headers; building the row through getView does
        // not depend on which rows are laid out.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
