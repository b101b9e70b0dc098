/*
 * Drives the self tab and the screens its rows open: profile view and edit with the gender picker,
 * the main doctor's details and referral, the pharmacy with its purchase requests, password
 * change, and logout. Each test logs in through selfTab, which waits until the patient's name is
 * shown. It then opens screens with open, which taps a view, takes the intent the activity started
 * from its shadow and builds that screen as a separate ActivityController, because Robolectric
 * does not start it by itself. Results are checked on screen and in ClinicServer.state(), the
 * server's JSON store, which some tests also edit to shape the answers.
 */
package com.lanvalio.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activity.BaseActivity;
import activity.MainUIActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanvalio.AppDriver;
import com.lanvalio.R;
import com.lanvalio.info.activity.DoctorInfoActivity;
import com.lanvalio.info.activity.GenderActivity;
import com.lanvalio.info.activity.InfoActivity;
import com.lanvalio.info.activity.InfoEditActivity;
import com.lanvalio.info.activity.ModifyPasswordActivity;
import com.lanvalio.info.activity.ShopInfoActivity;
import com.lanvalio.info.activity.TransferTreatmentActivity;
import com.lanvalio.info.fragment.SelfInfoFragment;
import com.lanvalio.login.fragment.LoginFragment;
import com.lanvalio.net.connect.HttpConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.clinic.ClinicServer;

/** Jobs 13-17: "我的" and the profile, doctor, pharmacy and password screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    @Test
    public void selfTabShowsPatientOpensItsScreensAndLogsOut() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        View root = main.getCurrentFragment().getView();
        assertEquals(AppDriver.ID_NO, text(root, R.id.idNo));
        // Index i of rows pairs with index i of screens; getNextStartedActivity consumes each
        // intent, so every pass of the loop checks the intent of its own tap.
        int[] rows = {R.id.line1, R.id.line2, R.id.line3, R.id.line5};
        Class<?>[] screens = {InfoActivity.class, DoctorInfoActivity.class, ShopInfoActivity.class, ModifyPasswordActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AppDriver.tap(root.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The session id is kept before logout so that the server's session map can be checked for
        // it afterwards.
        String session = HttpConnection.SESSION_ID;
        AppDriver.tap(root.findViewById(R.id.line6));
        // The negative button cancels: the fragment stays and the server still knows the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(300);
        assertTrue(main.getCurrentFragment() instanceof SelfInfoFragment);
        assertTrue(sessions().containsKey(session));
        AppDriver.tap(root.findViewById(R.id.line6));
        // The positive button confirms; the app must return to the login fragment, and the server
        // must drop the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("the login screen", () -> main.getCurrentFragment() instanceof LoginFragment);
        assertEquals("注销成功！", AppDriver.latestToast());
        assertFalse(sessions().containsKey(session));
    }

    @Test
    public void profileEditPicksGenderSavesAndShowsNewValues() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        // The controller is kept rather than just its activity, so the test can pause and resume
        // the profile screen later.
        ActivityController<InfoActivity> info = open(main, main.getCurrentFragment().getView().findViewById(R.id.line1), InfoActivity.class);
        assertEquals("男", text(info.get(), R.id.gender));
        assertEquals("13800138000", text(info.get(), R.id.contact));
        // On the profile screen, the right navigation button opens the editor.
        InfoEditActivity edit = open(info.get(), rightButton(info.get()), InfoEditActivity.class).get();

        AppDriver.tap(edit.findViewById(R.id.line2));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Request code 91 must go back through receiveResult for the editor to match the picker's
        // result.
        assertEquals(91, pick.requestCode);
        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class, pick.intent).setup().get();
        ListView genders = gender.getDragListView();
        // Row 2 is checked by its text before it is clicked, so the click picks the expected
        // gender.
        assertEquals("女", text(genders.getChildAt(2), R.id.name));
        genders.performItemClick(genders.getChildAt(2), 2, 0);
        assertTrue(gender.isFinishing());
        // receiveResult hands the picker's result code and intent to the editor, which is the step
        // Android performs when the picker finishes.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
        assertEquals("女", text(edit, R.id.gender));

        ((EditText) edit.findViewById(R.id.contact)).setText("13811112222");
        // The right button saves; the editor finishes only after a successful answer.
        AppDriver.tap(rightButton(edit));
        AppDriver.waitFor("the save", edit::isFinishing);
        assertEquals("保存成功", AppDriver.latestToast());
        // patient(1) reads index 0 of the server's patients array.
        JSONObject me = patient(1);
        assertEquals("女", me.getString("gender"));
        assertEquals("13811112222", me.getString("contact"));
        // The profile screen is expected to refresh on resume, so pausing and resuming it checks
        // that it shows the saved values.
        info.pause().resume();
        assertEquals("女", text(info.get(), R.id.gender));
        assertEquals("13811112222", text(info.get(), R.id.contact));
    }

    @Test
    public void profileEditKeepsGenderWithoutPickAndShowsServerRefusal() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        ActivityController<InfoActivity> info = open(main, main.getCurrentFragment().getView().findViewById(R.id.line1), InfoActivity.class);
        InfoEditActivity edit = open(info.get(), rightButton(info.get()), InfoEditActivity.class).get();
        AppDriver.tap(edit.findViewById(R.id.line2));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // A cancelled result without data must leave the gender unchanged.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("男", text(edit, R.id.gender));

        // Emptying the server's sessions makes the next request fail as an expired login while the
        // app still holds its session id.
        sessions().clear();
        ((EditText) edit.findViewById(R.id.contact)).setText("13811112222");
        AppDriver.tap(rightButton(edit));
        AppDriver.waitFor("the server's msg", () -> "登录已失效，请重新登录".equals(AppDriver.latestToast()));
        // On refusal the editor stays open, the server keeps the old contact, and the resumed
        // profile screen still shows it.
        assertFalse(edit.isFinishing());
        assertEquals("13800138000", patient(1).getString("contact"));
        info.pause().resume();
        assertEquals("13800138000", text(info.get(), R.id.contact));
    }

    @Test
    public void doctorShowsMainDoctorAndReferralToKnownDoctorSucceeds() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        DoctorInfoActivity doctor = open(main, main.getCurrentFragment().getView().findViewById(R.id.line2), DoctorInfoActivity.class).get();
        // The doctor's details arrive by request, so the name is polled first and the other fields
        // are checked after it.
        AppDriver.waitFor("mainDoctorDetail", () -> "王建国".equals(text(doctor, R.id.name)));
        assertEquals("主任医师", text(doctor, R.id.post));
        assertEquals("101", text(doctor, R.id.doctorId));
        assertEquals("男", text(doctor, R.id.gender));
        assertEquals("市第一人民医院", text(doctor, R.id.hospitalName));

        // The doctor screen's right button opens the referral screen.
        TransferTreatmentActivity transfer = open(doctor, rightButton(doctor), TransferTreatmentActivity.class).get();
        ((EditText) transfer.findViewById(R.id.editText)).setText("102");
        AppDriver.tap(transfer.findViewById(R.id.buttonOk));
        AppDriver.waitFor("the referral", transfer::isFinishing);
        assertEquals("申请成功", AppDriver.latestToast());
        // The referral is checked in the server's transfers array: patient 1 to doctor 102.
        JSONObject row = ClinicServer.state().getJSONArray("transfers").getJSONObject(0);
        assertEquals(1, row.getIntValue("patientId"));
        assertEquals(102, row.getIntValue("toDoctorId"));
    }

    @Test
    public void doctorShowsDashesWhereNoneAndReferralRefusesEmptyAndUnknownIdsAndSaysWhenOffline() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        // Dropping post and hospitalName from the first doctor entry before the screen opens makes
        // the answer lack them, so the screen must show dashes.
        ClinicServer.state().getJSONArray("doctors").getJSONObject(0).fluentRemove("post").remove("hospitalName");
        DoctorInfoActivity doctor = open(main, main.getCurrentFragment().getView().findViewById(R.id.line2), DoctorInfoActivity.class).get();
        AppDriver.waitFor("mainDoctorDetail", () -> "王建国".equals(text(doctor, R.id.name)));
        assertEquals("---", text(doctor, R.id.post));
        assertEquals("---", text(doctor, R.id.hospitalName));

        TransferTreatmentActivity transfer = open(doctor, rightButton(doctor), TransferTreatmentActivity.class).get();
        // An empty id is refused with a local toast.
        AppDriver.tap(transfer.findViewById(R.id.buttonOk));
        assertEquals("请输入医生ID", AppDriver.latestToast());
        ((EditText) transfer.findViewById(R.id.editText)).setText("999");
        AppDriver.tap(transfer.findViewById(R.id.buttonOk));
        // An unknown id gets the server's refusal; the screen stays open and no transfer is
        // stored.
        AppDriver.waitFor("the server's msg", () -> "医生ID不存在，请核对后重新输入".equals(AppDriver.latestToast()));
        assertFalse(transfer.isFinishing());
        assertTrue(ClinicServer.state().getJSONArray("transfers").isEmpty());

        // With the server stopped, the same tap gets the network error, and the progress dialog
        // must be closed.
        ClinicServer.stop();
        AppDriver.tap(transfer.findViewById(R.id.buttonOk));
        AppDriver.waitFor("the error", () -> AppDriver.NET_ERROR.equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pharmacyShowsShopAndRequestsAndApplyAddsOne() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        ShopInfoActivity shop = open(main, main.getCurrentFragment().getView().findViewById(R.id.line3), ShopInfoActivity.class).get();
        // The shop details and the request list come from separate requests, so both are waited
        // for together.
        ListView list = (ListView) shop.getContentView();
        AppDriver.waitFor("shopDetail and listApply", () -> "康宁大药房".equals(text(shop, R.id.name)) && list.getCount() == 3);
        assertEquals("长宁路88号", text(shop, R.id.address));
        assertEquals("021-62345678", text(shop, R.id.phone));
        // getChildAt returns only views that are already laid out, so the list is given time to
        // lay out its rows after the count changes.
        AppDriver.idle(50);
        assertEquals("2024-03-17 09:12:40", text(list.getChildAt(1), R.id.time));

        // The apply button asks first, and confirming sends the request.
        AppDriver.tap(shop.findViewById(R.id.button));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the request succeeds, the list reloads with one more entry, and a second dialog
        // with the pharmacy's text replaces the question.
        AppDriver.waitFor("the reloaded list", () -> list.getCount() == 4);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm != ask && confirm.isShowing());
        assertEquals("您的购药申请已发送至药店，稍后将电话通知您取药时间。", shadowOf(confirm).getMessage().toString());
        // Index 0 is read, so the new request is expected at the head of the server's applies
        // array.
        JSONObject row = ClinicServer.state().getJSONArray("applies").getJSONObject(0);
        assertEquals(1, row.getIntValue("patientId"));
        assertEquals(1, row.getIntValue("shopId"));
    }

    @Test
    public void pharmacyApplyWithoutLinkedShopOnlyToasts() throws Exception {
        // A second seed patient, who unlike ID_NO has no linked pharmacy.
        MainUIActivity main = selfTab("310104199011022046", "654321", "赵丽");
        ShopInfoActivity shop = open(main, main.getCurrentFragment().getView().findViewById(R.id.line3), ShopInfoActivity.class).get();
        AppDriver.tap(shop.findViewById(R.id.button));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With no linked shop, the app only toasts; a fixed idle is used, and the applies array
        // must stay at its seeded two entries.
        AppDriver.idle(300);
        assertEquals("该用户没有关联药店,无法申请", AppDriver.latestToast());
        assertEquals("", text(shop, R.id.name));
        assertEquals(2, ClinicServer.state().getJSONArray("applies").size());
    }

    @Test
    public void passwordChangeClosesAndNewPasswordLogsIn() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        ModifyPasswordActivity modify = open(main, main.getCurrentFragment().getView().findViewById(R.id.line5), ModifyPasswordActivity.class).get();
        fill(modify, AppDriver.PASSWORD, "abc789", "abc789");
        AppDriver.tap(modify.findViewById(R.id.button));
        // The password screen finishes only after a successful change.
        AppDriver.waitFor("modifyPassword", modify::isFinishing);
        assertEquals("修改成功", AppDriver.latestToast());

        // A second launch without startApp keeps the server's state, so a login with the new
        // password proves the server stored it.
        MainUIActivity again = (MainUIActivity) AppDriver.launch().get();
        View root = again.getCurrentFragment().getView();
        ((EditText) root.findViewById(R.id.phone)).setText(AppDriver.ID_NO);
        ((EditText) root.findViewById(R.id.passWord)).setText("abc789");
        AppDriver.tap(root.findViewById(R.id.login));
        AppDriver.waitFor("login", () -> !(again.getCurrentFragment() instanceof LoginFragment));
        assertEquals("登录成功", AppDriver.latestToast());
    }

    @Test
    public void passwordLocalChecksInOrderSendNothingAndWrongOldShowsServerMsg() throws Exception {
        MainUIActivity main = selfTab(AppDriver.ID_NO, AppDriver.PASSWORD, "张伟");
        ModifyPasswordActivity modify = open(main, main.getCurrentFragment().getView().findViewById(R.id.line5), ModifyPasswordActivity.class).get();
        // Each case gives the old, new and confirm values and the toast expected; every case fills
        // one more field, so the checks are met in the app's order.
        String[][] cases = {{"", "", "", "请输旧密码"}, {AppDriver.PASSWORD, "", "", "请输入新密码"},
                {AppDriver.PASSWORD, "abc789", "", "请输入确认密码"}, {AppDriver.PASSWORD, "abc789", "abc788", "确认密码和新密码不一致，请重新输入"}};
        for (String[] c : cases) {
            fill(modify, c[0], c[1], c[2]);
            AppDriver.tap(modify.findViewById(R.id.button));
            // A fixed idle is used because the local checks toast without a request, and the
            // stored password must stay unchanged after each case.
            AppDriver.idle(300);
            assertEquals(c[3], AppDriver.latestToast());
            assertEquals(AppDriver.PASSWORD, patient(1).getString("password"));
        }
        // A wrong old password with matching new and confirm values passes the local checks, so
        // the server answers and the screen stays open.
        fill(modify, "wrong", "abc789", "abc789");
        AppDriver.tap(modify.findViewById(R.id.button));
        AppDriver.waitFor("the server's msg", () -> "旧密码不正确".equals(AppDriver.latestToast()));
        assertFalse(modify.isFinishing());
        assertEquals(AppDriver.PASSWORD, patient(1).getString("password"));
    }

    /** Logs in and opens tab 3, waiting for patientDetail to fill in the name. */
    private static MainUIActivity selfTab(String idNo, String password, String name) throws Exception {
        MainUIActivity main = AppDriver.startLoggedIn(idNo, password);
        AppDriver.tapTab(main, 3);
        // The name only appears after the patient's details arrive, which shows that the tab has
        // loaded.
        AppDriver.waitFor("patientDetail", () -> name.equals(text(main.getCurrentFragment().getView(), R.id.name)));
        return main;
    }

    /** Touches view of activity and brings up the screen it starts, as Android would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, View view, Class<T> screen) {
        AppDriver.tap(view);
        // getNextStartedActivity consumes the intent, and checking its class catches a tap that
        // started a different screen before that screen is built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static View rightButton(BaseActivity activity) {
        // The navigation bar's right button is found by its tag, 300.
        return activity.navigationBar.findViewWithTag(300);
    }

    private static void fill(Activity activity, String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) activity.findViewById(R.id.newPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.confirmNewPassword)).setText(confirm);
    }

    private static JSONObject sessions() {
        // This is the server's live JSON object, so clearing it affects the next request the
        // server handles.
        return ClinicServer.state().getJSONObject("sessions");
    }

    private static JSONObject patient(int id) {
        JSONArray patients = ClinicServer.state().getJSONArray("patients");
        // Patient ids map to array positions: id 1 is index 0.
        return patients.getJSONObject(id - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
