/*
 * Checks the messages tab and the message detail under Robolectric against the messages array in
 * ClinicServer. messagesTab opens tab 2 and waits until the first page is laid out. assertRow then
 * reads a laid-out row's text, icon resource and colors. message(id) finds a live server record,
 * so a test can edit it before loading or poll its status after reading it. After a detail screen
 * closes, backTo pauses and resumes the main activity, and the test expects the list to show the
 * new read state.
 */
package com.lanvalio.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import activity.MainUIActivity;

import com.alibaba.fastjson.JSONObject;
import com.lanvalio.AppDriver;
import com.lanvalio.R;
import com.lanvalio.message.activity.MessageDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.clinic.ClinicServer;

/** Job 12: the messages tab and the message detail. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @After
    public void settle() {
        // JUnit calls this after every test, whether it passed or failed.
        AppDriver.settle();
    }

    @Test
    public void messagesMarkUnreadLoadMoreAndReadingOneMarksItRead() throws Exception {
        MainUIActivity main = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        ListView list = messagesTab(main);
        // An unread row has the unread icon, a green time and gray content; a read row, as at
        // index 3, is light gray throughout.
        assertRow(list, 0, "来自王建国的消息", "2024-03-20\n 10:00:00", R.drawable.icon_unread, R.color.text_green, R.color.text_gray);
        assertRow(list, 3, "来自王建国的消息", "2024-03-01\n 09:40:00", R.drawable.icon_read, R.color.text_gray_light, R.color.text_gray_light);

        // Selecting count - 2, the last message before the footer, scrolls to the end and is
        // expected to fetch page 2. After that the count is 9: the header, seven messages and the
        // footer.
        list.setSelection(list.getCount() - 2);
        AppDriver.waitFor("the next page", () -> list.getCount() == 9);
        list.setSelection(list.getCount() - 2);
        // A second scroll to the end must load nothing more, so a fixed idle is followed by the
        // same count.
        AppDriver.idle(300);
        assertEquals(9, list.getCount());
        // With the list scrolled to the end, the last laid-out child is the footer; its first
        // child is the text view.
        View footer = ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        assertEquals("没有更多了", ((TextView) footer).getText().toString());
        assertRow(list, 6, "来自王建国的消息", "2024-01-30\n 17:00:00", R.drawable.icon_read, R.color.text_gray_light, R.color.text_gray_light);

        list.setSelection(0);
        AppDriver.idle(50);
        // List position 1 is adapter item 0, since the header view takes position 0.
        list.performItemClick(row(list, 0), 1, 0);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("来自王建国的消息", text(detail.findViewById(R.id.title)));
        assertEquals("下周一上午请来门诊复查胸片，记得空腹。", text(detail.findViewById(R.id.content)));
        // Polls the server until message 707, the one opened from row 0, has status 1.
        AppDriver.waitFor("setMsgReaded", () -> message(707).getIntValue("status") == 1);

        detail.finish();
        backTo(main);
        // row(list, 0) can be null while the list lays out again after resume, hence the null
        // check before reading the icon.
        AppDriver.waitFor("the row shown read", () -> row(list, 0) != null
                && shadowOf(((ImageView) row(list, 0).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId() == R.drawable.icon_read);
        assertRow(list, 1, "来自王建国的消息", "2024-03-18\n 16:20:00", R.drawable.icon_unread, R.color.text_green, R.color.text_gray);
    }

    @Test
    public void messageWithoutSenderNameShowsXXAndPercentSignIsKept() throws Exception {
        MainUIActivity main = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        // Without fromName, the row and the detail are expected to fill in XX as the sender.
        message(705).remove("fromName");
        // The new content contains a '%' that must appear unchanged on the detail screen.
        message(705).put("content", "您的购药申请已收到，医保报销80%，药品周三到店。");
        ListView list = messagesTab(main);
        assertEquals("来自XX的消息", text(row(list, 2).findViewById(R.id.content)));
        // Adapter item 2 is list position 3 because of the header.
        list.performItemClick(row(list, 2), 3, 0);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("来自XX的消息", text(detail.findViewById(R.id.title)));
        assertEquals("您的购药申请已收到，医保报销80%，药品周三到店。", text(detail.findViewById(R.id.content)));
    }

    /** Opens tab 2 and waits for the first page: the header, 5 rows and the footer. */
    private static ListView messagesTab(MainUIActivity main) {
        AppDriver.tapTab(main, 2);
        ListView list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.listView);
        // 7 = header view + five messages + footer. A non-null row 0 means the first page is laid
        // out, not just counted.
        AppDriver.waitFor("the first page", () -> list.getCount() == 7 && row(list, 0) != null);
        return list;
    }

    /** The row of adapter item i (the list's header is position 0), if it is laid out. */
    private static View row(ListView list, int i) {
        // getChildAt returns null for an index outside the laid-out children, so a row that is not
        // laid out gives null.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private static void assertRow(ListView list, int i, String content, String time, int icon, int timeColor, int contentColor) {
        View row = row(list, i);
        TextView contentView = row.findViewById(R.id.content), status = row.findViewById(R.id.status);
        assertEquals(content, text(contentView));
        assertEquals(time, text(status));
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // Color resources are resolved to int values, so they can be compared with the text views'
        // current colors.
        assertEquals(list.getResources().getColor(timeColor), status.getCurrentTextColor());
        assertEquals(list.getResources().getColor(contentColor), contentView.getCurrentTextColor());
    }

    /** As Android does when a screen opened over the activity closes: pause, then resume. */
    private static void backTo(Activity activity) {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        // Gives work posted by onResume 50 ms to start before the caller's checks.
        AppDriver.idle(50);
    }

    private static JSONObject message(int id) {
        // Linear search that returns the live server object, so changes to it affect later
        // responses; null if no message has that id.
        for (Object row : ClinicServer.state().getJSONArray("messages")) {
            if (((JSONObject) row).getIntValue("id") == id) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
