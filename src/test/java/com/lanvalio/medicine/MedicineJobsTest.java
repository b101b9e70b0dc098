/*
 * Drives the app under Robolectric against the in-memory state of ClinicServer to check the
 * medicine-record list, its detail screen, the purchase-request dialogs, the image viewer and the
 * prescription grid. Each test logs in through AppDriver and reads the screen back as plain
 * strings through helpers such as rows and footer. It then edits the server's JSON arrays (orders,
 * applies, sessions) directly, so the next request returns something different. The touch helpers
 * dispatch raw MotionEvents and then run the main looper's clock on by 500 ms, so layout passes
 * and delayed callbacks happen before anything is asserted.
 */
package com.lanvalio.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import activity.MainUIActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanvalio.AppDriver;
import com.lanvalio.R;
import com.lanvalio.medicine.activity.PrescriptionDetailActivity;
import com.lanvalio.prescription.fragment.PrescriptionMainFragment;
import com.lanvalio.progress.activity.ImageViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.clinic.ClinicServer;

import ui.UIButton;
import ui.viewpager.CirclePageIndicator;

import uk.co.senab.photoview.ImagePager;

/** Jobs 5, 6, 7, 18 and 19: medicine records, medicine detail, purchase request, image viewer, prescription grid. */
@RunWith(RobolectricTestRunner.class)
public class MedicineJobsTest {

    /**
     * JUnit calls this after every test, whether it passed or failed, so AppDriver.settle runs
     * before the next test starts.
     */
    @After
    public void settle() {
        AppDriver.settle();
    }

    /**
     * The message the confirmation dialog must show once a purchase request has gone through.
     */
    private static final String SENT = "您的购药申请已发送至药店，稍后将电话通知您取药时间。";

    @Test
    public void recordsShowDateHeadersRefreshAndLoadMore() throws Exception {
        // The first page holds 11 entries between the list's header and footer views: four date
        // headers and seven medicine rows from five order numbers. Order DD20240318006 contributes
        // two rows under one header.
        ListView list = records(AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD));
        assertEquals(Arrays.asList("#2024-03-20", "复方甘草片 DD20240320007 1瓶", "#2024-03-18", "异烟肼片 DD20240318006 2盒",
                "维生素B6片 DD20240318006 1瓶", "利福平胶囊 DD20240318005 3盒", "#2024-03-05", "维生素B6片 DD20240305004 2瓶",
                "#2024-02-26", "乙胺丁醇片 DD20240226003 2瓶", "吡嗪酰胺片 DD20240226003 2瓶"), rows(list));
        // The footer still offers to load more, because the server has older orders.
        assertEquals("加载更多", footer(list));

        // A 3000 px upward drag from near the bottom scrolls past the end of the list, which is
        // expected to fetch page 2.
        drag(list, -3000);
        // Page 2 appends two dates with one medicine each, so 11 + 4 = 15 rows.
        AppDriver.waitFor("page 2", () -> rows(list).size() == 15);
        assertEquals(Arrays.asList("#2024-02-10", "复方甘草片 DD20240210002 2瓶", "#2024-01-30", "异烟肼片 DD20240130001 1盒"),
                rows(list).subList(11, 15));
        assertEquals("没有更多了", footer(list));

        // Putting order 508 at index 0 of the live server array makes it the newest order that the
        // next first-page load returns.
        orders().add(0, JSON.parseObject("{'id':508,'patientId':1,'orderNo':'DD20240321008','shopId':1,'preId':0,"
                + "'createTime':'2024-03-21','subList':[{'medicineName':'复方甘草片','medicineUnit':'瓶','num':3}]}"));
        // Dragging down from the top pulls the list to refresh, which reloads only page 1.
        drag(list, 3000);
        // The 10 rows are the earlier 11, plus the new date header and its row, less the last
        // date's header and its two rows.
        AppDriver.waitFor("page 1 again", () -> rows(list).size() == 10);
        assertEquals(Arrays.asList("#2024-03-21", "复方甘草片 DD20240321008 3瓶"), rows(list).subList(0, 2));
        assertEquals("加载更多", footer(list));
    }

    @Test
    public void pullOnARowOnlyRefreshesAndOpensNoDetail() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        ListView list = records(activity);
        // Lets layout run, so that getChildAt and the row's top and height are real before the
        // drag starts.
        frames();
        // ListView children exist only for laid-out rows, so the adapter position is shifted by
        // the first visible position to find the child.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        // A 100 px drag that starts on a medicine row must not count as a tap, so no detail screen
        // may open.
        drag(list, row.getTop() + row.getHeight() / 2f, 100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Changing the first order's date makes a completed refresh visible as a different first
        // header.
        orders().getJSONObject(0).put("createTime", "2024-03-21");
        // A 300 px drag from the same row is long enough to refresh; the wait below checks that it
        // did, and the assert after it checks that the drag still opened nothing.
        drag(list, row.getTop() + row.getHeight() / 2f, 300);
        AppDriver.waitFor("page 1 again", () -> rows(list).get(0).equals("#2024-03-21"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailOfRowWithPrescriptionShowsItAndOpensItsImage() throws Exception {
        // Position 4 is the row for the first medicine of order DD20240318006, which has a
        // prescription. Position 0 is the list's header view, 1 the first date header, 2 that
        // date's medicine and 3 the next date header.
        PrescriptionDetailActivity detail = openRow(4);
        AppDriver.waitFor("preDetail", () -> text(detail, R.id.date).length() > 0);
        // medicineNum is only the tapped row's amount, while medicinesName joins both medicines of
        // the order with a comma.
        assertEquals(Arrays.asList("2024-03-18", "张伟", "男", AppDriver.ID_NO, "506", "已用药", "王建国", "康宁大药房", "2盒",
                "异烟肼片,维生素B6片"), texts(detail, R.id.date, R.id.patientName, R.id.patientGender, R.id.patientIdNo,
                R.id.code, R.id.comfirmText, R.id.docotorName, R.id.shopName, R.id.medicineNum, R.id.medicinesName));
        ImageView icon = (ImageView) detail.findViewById(R.id.icon);
        // Waits for a BitmapDrawable, because the image loads asynchronously after the detail data
        // arrives.
        AppDriver.waitFor("the prescription image", () -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // Tapping the prescription image starts the viewer with a one-element path list, opened at
        // index 0.
        AppDriver.tap(icon);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("https://www.app-host.example/yao2/upload/pre/pre_204.png"), intent.getSerializableExtra("pathlist"));
        assertEquals(0, intent.getIntExtra("index", -1));
    }

    @Test
    public void detailOfRowWithoutPrescriptionShowsPatientAndRow() throws Exception {
        // Position 2 is the medicine row of an order without a prescription, so the detail fills
        // only the patient fields and that row's values.
        PrescriptionDetailActivity detail = openRow(2);
        AppDriver.waitFor("patientDetail", () -> text(detail, R.id.patientName).length() > 0);
        assertEquals(Arrays.asList("2024-03-20", "张伟", "男", AppDriver.ID_NO, "康宁大药房", "1瓶", "复方甘草片"),
                texts(detail, R.id.date, R.id.patientName, R.id.patientGender, R.id.patientIdNo, R.id.shopName,
                        R.id.medicineNum, R.id.medicinesName));
        // The prescription block and the doctor row are hidden for this kind of order.
        assertEquals(View.GONE, detail.findViewById(R.id.tlayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.docotorNameRL).getVisibility());
    }

    @Test
    public void purchaseRequestAsksSendsAndConfirms() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        AlertDialog ask = applyButtonDialog(activity);
        // Two applies exist before anything is confirmed, so merely asking the question sends
        // nothing.
        assertEquals(2, applies().size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is a new dialog, so the wait is for the latest dialog to stop being the
        // question.
        AppDriver.waitFor("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals(SENT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The new apply is placed at index 0 and carries the logged-in patient's id and the
        // pharmacy id.
        assertEquals(3, applies().size());
        assertEquals(1, applies().getJSONObject(0).getIntValue("patientId"));
        assertEquals(1, applies().getJSONObject(0).getIntValue("shopId"));
    }

    @Test
    public void recordsKeepOneHeaderPerDateMarkPrescriptionsAndKeepRowsOnRefusal() throws Exception {
        ListView list = records(AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD));
        // Index 5 is the first order of page 2, DD20240210002. Giving it the same date as the last
        // group of page 1 tests that page 2 adds no second header for that date.
        orders().getJSONObject(5).put("createTime", "2024-02-26");
        drag(list, -3000);
        // 14 = 15 minus the header that is no longer needed.
        AppDriver.waitFor("page 2", () -> rows(list).size() == 14);
        // Row 11 follows row 10 directly, with no date header between them.
        assertEquals(Arrays.asList("吡嗪酰胺片 DD20240226003 2瓶", "复方甘草片 DD20240210002 2瓶", "#2024-01-30"), rows(list).subList(10, 13));
        // Position 2 is a row without a prescription and position 4 a row with one, and each shows
        // a different icon resource.
        assertEquals(R.drawable.icon_medicine_2, icon(list, 2));
        assertEquals(R.drawable.icon_medicine, icon(list, 4));

        // Emptying the server's sessions makes the refresh request be refused.
        ClinicServer.state().getJSONObject("sessions").clear();
        drag(list, 3000);
        // A fixed idle is used instead of waitFor, because what is expected is that nothing
        // changes: the 14 rows must stay after the refusal.
        AppDriver.idle(500);
        assertEquals(14, rows(list).size());
    }

    @Test
    public void purchaseRequestRefusedWithoutPharmacyAndNotSentOnCancel() throws Exception {
        // A second account that has no pharmacy linked; confirming the question must only raise a
        // toast.
        MainUIActivity activity = AppDriver.startLoggedIn("310104199011022046", "654321");
        applyButtonDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(500);
        assertEquals("该用户没有关联药店,无法申请", AppDriver.latestToast());
        // Still two applies, so nothing was sent for that account.
        assertEquals(2, applies().size());

        activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        // The negative button cancels the question, and no apply is added either.
        applyButtonDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(500);
        assertEquals(2, applies().size());
        // The pharmacy is known now: the next press asks at once, without loading it again.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.tap(applyButton(activity));
        // Checked without waiting, so the new question must be showing as soon as the tap returns.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming this question sends the apply.
        AppDriver.waitFor("addApply", () -> applies().size() == 3);
    }

    @Test
    public void imageViewerPagesFromIndexWithOneDotPerPage() throws Exception {
        AppDriver.startApp();
        List<String> paths = new ArrayList<String>();
        for (int i = 201; i <= 203; i++) {
            paths.add("https://www.app-host.example/yao2/upload/pre/pre_" + i + ".png");
        }
        // putExtra needs a Serializable, and ArrayList is one. Index 1 asks the viewer to open on
        // the middle image.
        Intent intent = new Intent().putExtra("pathlist", (java.io.Serializable) paths).putExtra("index", 1);
        Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImagePager pager = find(viewer.getWindow().getDecorView(), ImagePager.class);
        CirclePageIndicator dots = find(viewer.getWindow().getDecorView(), CirclePageIndicator.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // One circle is drawn per page, and only the current page's circle is filled.
        assertEquals(Arrays.asList(false, true, false), dots(dots));
        // Moving the pager to page 2 moves the filled dot with it.
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList(false, false, true), dots(dots));
        // imagesShown checks only the pages the pager has made, and needs at least one of them.
        AppDriver.waitFor("the pages' images", () -> imagesShown(pager));
    }

    @Test
    public void prescriptionGridShowsImagesWithDates() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        activity.replaceFragment(new PrescriptionMainFragment());
        // Runs the posted fragment transaction, so the fragment's view exists before it is
        // searched.
        AppDriver.idle(0);
        GridView grid = (GridView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
        // Four prescriptions are expected; the first two share a date.
        AppDriver.waitFor("listPatientPre", () -> grid.getCount() == 4);
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            // getView with a null convertView builds each cell fresh, so cells that are not laid
            // out can be read as well.
            dates.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.time)).getText().toString());
        }
        assertEquals(Arrays.asList("2024年03月18日", "2024年03月18日", "2024年02月26日", "2024年01月30日"), dates);
        ImageView icon = (ImageView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.icon);
        AppDriver.waitFor("a prescription image", () -> icon.getDrawable() instanceof BitmapDrawable);
    }

    // ---------------------------------------------------------------- helpers

    /** Lets the main looper's clock run on, so delayed work (layout frames, tap timeouts) happens. */
    private static void frames() {
        // Runs everything queued on the paused main looper that falls due within the next 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the live array from server state, so the tests can count it and read new entries
     * after a request.
     */
    private static JSONArray applies() {
        return ClinicServer.state().getJSONArray("applies");
    }

    /**
     * The live orders array; edits to it change what the next list request returns.
     */
    private static JSONArray orders() {
        return ClinicServer.state().getJSONArray("orders");
    }

    /**
     * Takes the list from the first screen after login and waits for its first page.
     */
    private static ListView records(MainUIActivity activity) {
        ListView list = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
        // A count above 2 means that at least one entry beyond the header and footer views has
        // arrived.
        AppDriver.waitFor("listOrderByPatient", () -> list.getCount() > 2);
        return list;
    }

    /** The list's rows: "#date" for a header, "name orderNo amount" for a medicine. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Adapter positions 0 and getCount() - 1 are the header and footer views, so only the rows
        // between them are read.
        for (int i = 1; i < list.getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            // A row whose title is visible is a date header. Any other row is a medicine, written
            // as name, order number and amount separated by spaces.
            rows.add(title.getVisibility() == View.VISIBLE ? "#" + title.getText() : text(row, R.id.name) + " "
                    + text(row, R.id.medicineID) + " " + text(row, R.id.size));
        }
        return rows;
    }

    private static int icon(ListView list, int position) {
        ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon);
        // Robolectric's drawable shadow records the resource id the drawable was loaded from, so
        // the icon can be compared with R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last adapter item; its first child is the text view that shows the
        // load state.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        return ((TextView) ((ViewGroup) footer).getChildAt(0)).getText().toString();
    }

    /** A finger drawn down (dy > 0) or up the list in steps of 50 px. */
    private static void drag(ListView list, int dy) {
        // The finger starts 10 px inside the edge it moves away from: near the top for a downward
        // drag, near the bottom for an upward one.
        drag(list, dy > 0 ? 10 : list.getHeight() - 10, dy);
    }

    /** The same, with the finger put down at height y of the list. */
    private static void drag(ListView list, float y, int dy) {
        long now = SystemClock.uptimeMillis();
        // One MOVE per 50 px. For example, dy = -3000 gives 60 steps and 62 events, while dy = 100
        // gives 2 steps that end 100 px from the start.
        int steps = Math.abs(dy) / 50;
        for (int i = 0; i <= steps + 1; i++) {
            // Event 0 is DOWN, event steps + 1 is UP, and everything between is a MOVE. When |dy|
            // is under 50 there are 0 steps, so a DOWN followed by an UP at the same point makes a
            // tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time and are 10 ms apart, with x fixed at 50. min(i,
            // steps) keeps the UP at the last MOVE's position.
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, action, 50, y + Integer.signum(dy) * 50 * Math.min(i, steps), 0);
            list.dispatchTouchEvent(event);
            // Hands the event back to MotionEvent's pool once the list has handled it.
            event.recycle();
        }
        // Lets the fling, layout and any refresh callbacks that the gesture started run.
        frames();
    }

    /** Logs in, taps the medicine record at that list position (1 = the first date header) and brings up the detail screen. */
    private static PrescriptionDetailActivity openRow(int position) throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        ListView list = records(activity);
        // Scrolls the target position into the laid-out rows, so getChildAt below can find it.
        list.setSelection(position);
        frames();
        // Child index = adapter position minus first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Taps the row's center. The frames that follow let the tap timeout pass, so the click is
        // delivered.
        AppDriver.tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        frames();
        // Robolectric only records started activities, so the detail screen is built below from
        // the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrescriptionDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PrescriptionDetailActivity.class, intent).setup().get();
    }

    private static UIButton applyButton(MainUIActivity activity) {
        ViewGroup bar = activity.getCurrentFragment().navigationBar;
        // Only the bar's direct children are searched, for a UIButton with the purchase-request
        // label; null is returned when there is none.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof UIButton && "购药申请".equals(((UIButton) bar.getChildAt(i)).getText())) {
                return (UIButton) bar.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the navigation bar's "购药申请" and waits for the question. */
    private static AlertDialog applyButtonDialog(MainUIActivity activity) {
        // Remembers the current dialog, so the wait can tell the newly shown question from an
        // older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.tap(applyButton(activity));
        AppDriver.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question must be the purchase-request prompt.
        assertEquals("是否要提交购药申请？", shadowOf(ask).getMessage().toString());
        return ask;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used for row views made by getView, which are not attached to any activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the texts in the order of the ids given, to match the expected list.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /**
     * Depth-first search in child order that also checks the starting view itself; it returns the
     * first match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The indicator's dots as drawn, true for the filled (current) one. */
    private static List<Boolean> dots(CirclePageIndicator indicator) {
        final List<Boolean> dots = new ArrayList<Boolean>();
        // A Canvas without a bitmap whose drawCircle only records whether the paint style is FILL.
        // The list therefore gets one entry per circle, in drawing order.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(paint.getStyle() == Paint.Style.FILL);
            }
        });
        return dots;
    }

    /** Whether every page the pager holds shows its image. */
    private static boolean imagesShown(ImagePager pager) {
        // Only the page views the pager currently holds are checked, and each one is cast to
        // ImageView.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        // False when the pager has no children yet, so a wait cannot pass before any page exists.
        return pager.getChildCount() > 0;
    }
}
