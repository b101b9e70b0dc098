/*
 * Exercises the condition-record screens against the reports array in ClinicServer: the list tab,
 * the add form, the detail screen and the edit form. The @Before method clears the
 * StackController, logs in, opens tab 1 and waits for five rows, so every test starts from that
 * list. Robolectric only records the activities the app starts, so start builds each one from its
 * recorded intent. The helpers pick, chooseSource, addGalleryPhoto, addCameraPhoto and crop play
 * the picker, gallery, camera and crop screens: they write JPEG files where asked and feed results
 * back through receiveResult. Server state is edited directly to make later requests change or
 * fail.
 */
package com.lanvalio.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import activity.MainUIActivity;
import activity.base.StackController;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvalio.AppDriver;
import com.lanvalio.R;
import com.lanvalio.progress.activity.EditProgressActivity;
import com.lanvalio.progress.activity.ImageViewActivity;
import com.lanvalio.progress.activity.InsertProgressActivity;
import com.lanvalio.progress.activity.ItemlListActivity;
import com.lanvalio.progress.activity.ProgressDetailActivity;
import com.lanvalio.progress.model.ProgressListModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.clinic.ClinicServer;

import ui.UINavigationBar;
import uk.co.senab.photoview.ImagePager;

/** Jobs 8-11: condition records list, add with photos, detail and delete, edit. */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobsTest {

    /**
     * JUnit calls this after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        AppDriver.settle();
    }

    /**
     * Index 0 is padding, so both arrays are indexed by the form's line number 1 to 6. LINES holds
     * the tappable rows, and VALUES holds the views showing each line's chosen label, in the same
     * order.
     */
    private static final int[] LINES = {0, R.id.line1, R.id.line2, R.id.line3, R.id.line4, R.id.line5, R.id.line6};
    private static final int[] VALUES = {0, R.id.kesou, R.id.ketanliang, R.id.tanse, R.id.qichuan, R.id.tiwen, R.id.buliangfanying};

    private MainUIActivity main;
    private ListView list;

    @Before
    public void openRecordsTab() throws Exception {
        // The StackController instance is static and outlives the previous test, so it is cleared
        // before logging in.
        StackController.getInstance().clear();
        main = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        AppDriver.tapTab(main, 1);
        list = (ListView) main.getCurrentFragment().getView().findViewById(R.id.listView);
        // Five rows are expected on the first page; one more record is on page 2.
        waitForRows(5);
    }

    @Test
    public void job8_listShowsRecordsAndOpensAddAndDetail() throws Exception {
        assertRow(0, "附件0张", "轻", "轻", "正常", "无", "37.2以下正常", "无");
        // The leading text is the number of attached photos, followed by the six labels in LINES
        // order.
        assertRow(2, "附件3张", "中", "中", "黄痰", "轻", "37.2-38.5中低烧", "有");
        assertEquals("2024-03-02 08:30:00", text(row(2), R.id.createTime));

        assertTrue(openAdd() instanceof InsertProgressActivity);

        Intent detail = openRow(2);
        assertEquals(ProgressDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the whole list item as the serializable extra "obj"; row 2 is
        // record 304.
        assertEquals(304, ((ProgressListModel.ProgressListItem) detail.getSerializableExtra("obj")).id);
    }

    @Test
    public void loadMoreAppendsLastPageAndRefreshReloadsFirst() throws Exception {
        assertEquals("加载更多", text(footer()));
        // Clicking the footer view loads the next page, which adds one record.
        footer().performClick();
        waitForRows(6);
        assertEquals("附件2张", text(row(5), R.id.num));
        assertEquals("没有更多了", text(footer()));

        // Removing the first server record means that after the pull-down the first row shows what
        // was the second record.
        reports().remove(0);
        pullDown();
        AppDriver.waitFor("refreshed first page", () -> "附件1张".equals(text(row(0), R.id.num)));
        // getCount() - 2 leaves out the header and footer views; a refresh reloads only one page
        // of five.
        assertEquals(5, list.getAdapter().getCount() - 2);
    }

    @Test
    public void job9_addWithPickersAndGalleryPhoto() throws Exception {
        InsertProgressActivity add = (InsertProgressActivity) openAdd();
        // Option indexes per line, with index 0 unused. The saved record later stores these same
        // numbers: 3 1 2 0 1 1.
        int[] options = {0, 3, 1, 2, 0, 1, 1};
        String[] labels = {null, "重 ", "轻", "黄痰", "无", "37.2-38.5中低烧", "有"};
        for (int line = 1; line <= 6; line++) {
            pick(add, line, options[line]);
            assertEquals(labels[line], text(add.findViewById(VALUES[line])));
        }
        addGalleryPhoto(add);
        // 2 = the cropped photo + the grid's add cell.
        assertEquals(2, grid(add).getAdapter().getCount());

        AppDriver.tap(add.findViewById(R.id.save));
        AppDriver.waitFor("添加成功", () -> "添加成功".equals(AppDriver.latestToast()));
        assertTrue(add.isFinishing());
        JSONObject report = reports().getJSONObject(0);
        // The new record is put at index 0 of the server array and gets id 307.
        assertEquals(307, report.getIntValue("id"));
        // The six line values equal the chosen option indexes, followed by fileNum 1 for the one
        // photo.
        assertEquals("3 1 2 0 1 1 1", report.getString("kesou") + " " + report.getString("ketanliang") + " "
                + report.getString("tanse") + " " + report.getString("qichuan") + " " + report.getString("tiwen") + " "
                + report.getString("buliangfanying") + " " + report.getString("fileNum"));
        // Reads the uploaded file back from the server's image path to check that it was stored.
        byte[] served = new java.net.URL("https://www.image-host.example/yao2/" + report.getString("file1")).openStream().readAllBytes();
        assertTrue(served.length > 0);

        // Resuming the tab screen is expected to reload the list, with the new record first.
        backToMain();
        AppDriver.waitFor("new record listed", () -> "附件1张".equals(text(row(0), R.id.num)));
        assertEquals("重", text(row(0), R.id.kesou));
    }

    @Test
    public void cropReplyWithoutIntentIsAddedAndOneWithoutExtrasIsNot() throws Exception {
        InsertProgressActivity add = (InsertProgressActivity) openAdd();
        Intent gallery = chooseSource(add, 0);
        File picture = image(new File(storage(), "DCIM/gallery.jpg"));
        // The gallery reply points at a picture file in external storage; the form then asks for a
        // crop.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        // Writes the cropped image at the output path that the crop request named.
        image(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        // A reply intent without an output extra must not add a photo, so the grid keeps only the
        // add cell.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppDriver.idle(50);
        assertEquals(1, grid(add).getAdapter().getCount());
        // A null reply intent adds the photo that was written at the requested output path, making
        // 2 cells.
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
        AppDriver.idle(50);
        assertEquals(2, grid(add).getAdapter().getCount());
    }

    @Test
    public void addRefusesUnsetRowsAndTakesCameraPhotoThatCanBeRemoved() throws Exception {
        InsertProgressActivity add = (InsertProgressActivity) openAdd();
        AppDriver.tap(add.findViewById(R.id.save));
        assertEquals("请选择咳嗽条目", AppDriver.latestToast());
        for (int line = 1; line <= 5; line++) {
            pick(add, line, 0);
        }
        AppDriver.tap(add.findViewById(R.id.save));
        AppDriver.idle(300);
        assertEquals("请选择不良反应", AppDriver.latestToast());
        // Still six records (five on page 1 and one on page 2), so nothing was sent.
        assertEquals(6, reports().size());

        addCameraPhoto(add);
        assertEquals(2, grid(add).getAdapter().getCount());
        // The delete icon on the first cell removes that photo, leaving only the add cell.
        grid(add).getChildAt(0).findViewById(R.id.deleteicon).performClick();
        AppDriver.idle(50);
        assertEquals(1, grid(add).getAdapter().getCount());

        pick(add, 6, 0);
        AppDriver.tap(add.findViewById(R.id.save));
        AppDriver.waitFor("添加成功", () -> "添加成功".equals(AppDriver.latestToast()));
        // A record saved after its only photo was removed carries no file.
        assertEquals(0, reports().getJSONObject(0).getIntValue("fileNum"));
        assertNull(reports().getJSONObject(0).getString("file1"));
    }

    @Test
    public void job10_detailShowsPhotosOpensViewerAndDeletes() throws Exception {
        ProgressDetailActivity detail = (ProgressDetailActivity) start(openRow(2));
        assertEquals("中", text(detail.findViewById(R.id.kesou)));
        assertEquals("黄痰", text(detail.findViewById(R.id.tanse)));
        assertEquals("有", text(detail.findViewById(R.id.buliangfanying)));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppDriver.idle(50);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment for page 1.
        ImageView photo = (ImageView) detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.icon);
        AppDriver.waitFor("photo from the stand-in", () -> photo.getDrawable() != null);

        // Clicking a photo opens the viewer with every photo path and the index of the clicked
        // one.
        photo.performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("https://www.image-host.example/yao2/upload/report/r304_2.png",
                ((List<?>) view.getSerializableExtra("pathlist")).get(1));
        ImageViewActivity viewer = (ImageViewActivity) start(view);
        // The viewer's content view has the ImagePager as its first child, and it opens at index
        // 1.
        assertEquals(1, ((ImagePager) ((ViewGroup) viewer.getContentView()).getChildAt(0)).getCurrentItem());
        viewer.finish();

        AppDriver.tap(detail.findViewById(R.id.delete));
        // Confirming the delete dialog sends the request; on success the detail screen finishes.
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("删除成功", () -> "删除成功".equals(AppDriver.latestToast()));
        assertTrue(detail.isFinishing());
        backToMain();
        // After the list reloads, row 2 shows the record that came after the deleted one.
        AppDriver.waitFor("record gone", () -> "2024-02-20 21:00:00".equals(text(row(2), R.id.createTime)));
    }

    @Test
    public void detailPagerComesBackAfterRecreation() throws Exception {
        ActivityController<ProgressDetailActivity> detail = Robolectric.buildActivity(ProgressDetailActivity.class, openRow(2)).setup();
        // recreate destroys the activity and builds it again, as on a configuration change; the
        // pager's pages and photos must come back.
        detail.recreate();
        AppDriver.idle(50);
        assertEquals(3, ((ViewPager) detail.get().findViewById(R.id.pager)).getAdapter().getCount());
        ImageView photo = (ImageView) detail.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.icon);
        AppDriver.waitFor("photo after recreation", () -> photo.getDrawable() != null);
        photo.performClick();
        // The viewer still receives all three paths after recreation.
        assertEquals(3, ((List<?>) shadowOf(detail.get()).getNextStartedActivity().getSerializableExtra("pathlist")).size());
    }

    @Test
    public void cancelledDialogsSendNothingAndFailedDeleteStaysOpen() throws Exception {
        ProgressDetailActivity detail = (ProgressDetailActivity) start(openRow(2));
        AppDriver.tap(detail.findViewById(R.id.delete));
        // On the detail screen, delete and save both ask first. The negative button must send
        // nothing and start nothing.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.tap(detail.findViewById(R.id.save));
        confirm(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.idle(300);
        assertFalse(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(6, reports().size());

        // Removing record 304 on the server makes the confirmed delete fail with the server's
        // message, and the screen stays open.
        reports().remove(2);
        AppDriver.tap(detail.findViewById(R.id.delete));
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("server's msg", () -> "病情记录不存在".equals(AppDriver.latestToast()));
        assertFalse(detail.isFinishing());

        AppDriver.tap(detail.findViewById(R.id.save));
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The save button of the detail screen opens the edit form for a result.
        EditProgressActivity edit = (EditProgressActivity) start(shadowOf(detail).getNextStartedActivityForResult().intent);
        AppDriver.tap(edit.findViewById(R.id.cancel));
        // Cancelling the edit form asks first; only the positive button finishes it.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        AppDriver.tap(edit.findViewById(R.id.cancel));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void job11_editSavesChangesAndOpensEditedDetail() throws Exception {
        ProgressDetailActivity detail = (ProgressDetailActivity) start(openRow(2));
        AppDriver.tap(detail.findViewById(R.id.save));
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The detail screen finishes as soon as the edit form is opened.
        assertTrue(detail.isFinishing());
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        EditProgressActivity edit = (EditProgressActivity) start(editIntent);
        assertEquals("中", text(edit.findViewById(R.id.kesou)));
        assertEquals("有", text(edit.findViewById(R.id.buliangfanying)));
        pick(edit, 1, 1);
        pick(edit, 5, 2);
        addGalleryPhoto(edit);

        AppDriver.tap(edit.findViewById(R.id.save));
        AppDriver.waitFor("saved", () -> edit.isFinishing());
        JSONObject report = reports().getJSONObject(2);
        assertEquals(304, report.getIntValue("id"));
        assertEquals("1 2 1", report.getString("kesou") + " " + report.getString("tiwen") + " " + report.getString("buliangfanying"));
        // fileNum is 1 after one photo is added in the form. The uploaded name starts with the
        // record id and photo number.
        assertEquals(1, report.getIntValue("fileNum"));
        assertTrue(report.getString("file1").startsWith("upload/report/304_1_"));

        // Saving starts a fresh detail screen for the edited record.
        ProgressDetailActivity edited = (ProgressDetailActivity) start(shadowOf(edit).getNextStartedActivity());
        assertEquals("轻", text(edited.findViewById(R.id.kesou)));
        assertEquals("38.5以上高烧", text(edited.findViewById(R.id.tiwen)));
        assertEquals("有", text(edited.findViewById(R.id.buliangfanying)));
        AppDriver.tap(edited.findViewById(R.id.delete));
        confirm(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("删除成功", () -> "删除成功".equals(AppDriver.latestToast()));
        assertEquals(5, reports().size());
        // With 304 deleted, the next record, 303, moves up to index 2.
        assertEquals(303, reports().getJSONObject(2).getIntValue("id"));
    }

    @Test
    public void failedEditAndAddSavesCloseProgressAndSayWhy() throws Exception {
        ProgressDetailActivity detail = (ProgressDetailActivity) start(openRow(2));
        AppDriver.tap(detail.findViewById(R.id.save));
        confirm(DialogInterface.BUTTON_POSITIVE);
        EditProgressActivity edit = (EditProgressActivity) start(shadowOf(detail).getNextStartedActivityForResult().intent);
        // Deleting the record on the server makes the save return its message. The progress dialog
        // must be closed afterwards.
        reports().remove(2);
        AppDriver.tap(edit.findViewById(R.id.save));
        AppDriver.waitFor("the server's msg", () -> "病情记录不存在".equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server stopped, the same save fails with AppDriver's network error, and the
        // form stays open.
        ClinicServer.stop();
        AppDriver.tap(edit.findViewById(R.id.save));
        AppDriver.waitFor("the error", () -> AppDriver.NET_ERROR.equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(edit.isFinishing());

        // Restarts the server so the add form can be opened and filled.
        ClinicServer.ensureStarted();
        InsertProgressActivity add = (InsertProgressActivity) openAdd();
        for (int line = 1; line <= 6; line++) {
            pick(add, line, 0);
        }
        // Clearing sessions makes the server answer that the login has expired.
        ClinicServer.state().getJSONObject("sessions").clear();
        AppDriver.tap(add.findViewById(R.id.save));
        AppDriver.waitFor("the server's msg", () -> "登录已失效，请重新登录".equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ClinicServer.stop();
        AppDriver.tap(add.findViewById(R.id.save));
        AppDriver.waitFor("the error", () -> AppDriver.NET_ERROR.equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(add.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Brings up the activity an intent names, as Android would. */
    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create, resume and the other lifecycle steps in order;
        // the idle lets work posted during them start.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppDriver.idle(50);
        return activity;
    }

    /** What Android does when the screen above the tabs closes: the tab screen pauses and resumes. */
    private void backToMain() {
        // Unlike the messages test, no idle follows; callers use waitFor for the reload.
        Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
    }

    /** Taps "+" in the records' navigation bar and brings up the screen it starts. */
    private Activity openAdd() throws Exception {
        // The "+" is the navigation bar child tagged RIGHT_BUTTON.
        AppDriver.tap(main.getCurrentFragment().navigationBar.findViewWithTag(UINavigationBar.RIGHT_BUTTON));
        return start(shadowOf(main).getNextStartedActivity());
    }

    private void waitForRows(int n) {
        // The adapter is null until the list is set up. Its count includes the header and footer
        // views, hence - 2.
        AppDriver.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == n);
    }

    private View row(int index) {
        // The index is shifted by 1 past the header view; getView with null builds a fresh row,
        // whether or not it is laid out.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private Intent openRow(int index) {
        // The list position is index + 1. The recorded intent is returned, or null if the click
        // started nothing.
        list.performItemClick(row(index), index + 1, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertRow(int index, String num, String... labels) {
        View row = row(index);
        assertEquals(num, text(row, R.id.num));
        // The labels are compared in this order: six labels after the photo count.
        int[] ids = {R.id.kesou, R.id.ketanliang, R.id.tanse, R.id.qichuan, R.id.tiwen, R.id.buliangfanying};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], text(row, ids[i]));
        }
    }

    /** The text view of the list's load-more footer. */
    private View footer() {
        // The footer is the last adapter item, and its first child is its text view.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((ViewGroup) footer).getChildAt(0);
    }

    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = 10;
        // DOWN at the top center, ten MOVEs 60 px apart, then UP 600 px below the start, 200 ms
        // after the down. The events are not recycled, and the caller waits for the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
    }

    /** Taps a row of the add/edit form and plays the picker screen: taps option, returns its result. */
    private static void pick(Activity form, int line, int option) throws Exception {
        form.findViewById(LINES[line]).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // The picker request must carry the tapped line's number as "index".
        assertEquals(line, request.intent.getIntExtra("index", -1));
        ItemlListActivity picker = (ItemlListActivity) start(request.intent);
        ListView options = picker.getDragListView();
        // Position option + 1 skips the picker list's header, and the child index equals the
        // position only while the list shows from its top.
        options.performItemClick(options.getChildAt(option + 1), option + 1, 0);
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and intent back into the form's onActivityResult.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle(10);
    }

    private static GridView grid(Activity form) {
        return (GridView) form.findViewById(R.id.gridView);
    }

    /** Taps the grid's add cell and chooses item (0 gallery, 1 camera) in the dialog; returns the request. */
    private static Intent chooseSource(Activity form, int item) {
        GridView grid = grid(form);
        // The add cell is always the last grid item, after the photos.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("从相册 拍摄", dialog.getItems()[0] + " " + dialog.getItems()[1]);
        // Item 0 is the gallery and item 1 the camera, matching the labels checked above.
        dialog.clickOnItem(item);
        AppDriver.idle(10);
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    /** Plays the gallery: hands back a picture file it made; then plays the crop. */
    private static void addGalleryPhoto(Activity form) throws Exception {
        Intent gallery = chooseSource(form, 0);
        File picture = image(new File(storage(), "DCIM/gallery.jpg"));
        // The gallery's result carries the file URI as its data.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(form);
    }

    /** Plays the camera: writes the picture where it was asked to; then plays the crop. */
    private static void addCameraPhoto(Activity form) throws Exception {
        Intent camera = chooseSource(form, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the picture at the EXTRA_OUTPUT path and replies with null data, so the form must
        // find the picture at the path it supplied.
        image(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        crop(form);
    }

    private static void crop(Activity form) throws Exception {
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form must ask for a crop with this action and name an output URI.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra("output");
        image(new File(output.getPath()));
        // The reply repeats the output URI in its extras.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        AppDriver.idle(50);
    }

    private static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        // Fails with the directory path as the message when external storage is missing or not
        // writable.
        assertTrue(dir.getPath(), dir.isDirectory() && dir.canWrite());
        return dir;
    }

    private static File image(File file) throws Exception {
        // Creates the parent directories, then writes a 40 × 40 RGB JPEG with one pixel set, using
        // the host JVM's ImageIO.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the given button of the most recent AlertDialog and lets its click handlers run.
        dialog.getButton(button).performClick();
        AppDriver.idle(10);
    }

    private static JSONArray reports() {
        // The live reports array; tests edit it to change or break later requests.
        return ClinicServer.state().getJSONArray("reports");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }
}
