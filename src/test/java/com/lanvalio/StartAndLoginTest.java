/*
 * Covers the start and login screens. Credentials saved in the USER_PATIENT preferences prefill
 * the login fields, and a correct login toasts, switches to the medicine history tab, shows the
 * tool bar and saves the id. Empty fields are caught before any request, and a wrong password or
 * an unreachable server leaves the login screen in place. HttpConnection.SESSION_ID serves as the
 * sign of whether a login got through, since AppDriver.startApp resets it to null, and @After
 * drains each test's leftover requests.
 */
package com.lanvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import activity.MainUIActivity;

import com.lanvalio.login.fragment.LoginFragment;
import com.lanvalio.medicine.fragment.MedicineHistoryFragment;
import com.lanvalio.net.connect.HttpConnection;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.clinic.ClinicServer;

/** Jobs 1 and 2: the start shows the login screen; login. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @After
    public void settle() {
        AppDriver.settle();
    }

    @Test
    public void startShowsLoginScreenWithSavedFields() throws Exception {
        // commit writes synchronously, and it runs before startApp so the login screen finds the
        // values when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_PATIENT", Context.MODE_PRIVATE).edit()
                .putString("name", AppDriver.ID_NO).putString("password", AppDriver.PASSWORD).commit();
        MainUIActivity activity = AppDriver.startApp();
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        View root = activity.getCurrentFragment().getView();
        assertEquals(AppDriver.ID_NO, ((EditText) root.findViewById(R.id.phone)).getText().toString());
        assertEquals(AppDriver.PASSWORD, ((EditText) root.findViewById(R.id.passWord)).getText().toString());
        // The tab bar stays hidden while the login fragment is shown.
        assertEquals(View.GONE, activity.toolBar.getVisibility());
    }

    @Test
    public void rightPasswordLogsInAndSavesFields() throws Exception {
        MainUIActivity activity = AppDriver.startLoggedIn(AppDriver.ID_NO, AppDriver.PASSWORD);
        // startLoggedIn returns only after the login fragment is replaced, so the success toast is
        // already the latest one.
        assertEquals("登录成功", AppDriver.latestToast());
        assertTrue(activity.getCurrentFragment() instanceof MedicineHistoryFragment);
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        // The id is read back from the same preference file and key that the first test prefills
        // from.
        assertEquals(AppDriver.ID_NO, activity.getSharedPreferences("USER_PATIENT", Context.MODE_PRIVATE)
                .getString("name", null));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        MainUIActivity activity = AppDriver.startApp();
        View root = activity.getCurrentFragment().getView();
        AppDriver.tap(root.findViewById(R.id.login));
        // With both fields empty, the id check comes first, so its toast is the one expected.
        assertEquals("请输入身份证号码", AppDriver.latestToast());
        ((EditText) root.findViewById(R.id.phone)).setText(AppDriver.ID_NO);
        AppDriver.tap(root.findViewById(R.id.login));
        assertEquals("请输入密码", AppDriver.latestToast());
        // The password check caught the request before it was sent, so no session has been set.
        assertNull(HttpConnection.SESSION_ID);
        ((EditText) root.findViewById(R.id.passWord)).setText("wrong");
        AppDriver.tap(root.findViewById(R.id.login));
        // The refusal text comes from the server and is not fixed here; any toast other than the
        // last local one shows that the reply arrived.
        AppDriver.waitFor("the server's msg", () -> !"请输入密码".equals(AppDriver.latestToast()));
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        assertNull(HttpConnection.SESSION_ID);
    }

    @Test
    public void loginWithServerDownOrStalledClosesProgressAndSaysSo() throws Exception {
        MainUIActivity activity = AppDriver.startApp();
        View root = activity.getCurrentFragment().getView();
        ((EditText) root.findViewById(R.id.phone)).setText(AppDriver.ID_NO);
        ((EditText) root.findViewById(R.id.passWord)).setText(AppDriver.PASSWORD);
        // With the server stopped, the connection is refused, and the error must also close the
        // progress dialog rather than leave it showing.
        ClinicServer.stop();
        AppDriver.tap(root.findViewById(R.id.login));
        AppDriver.waitFor("the error", () -> AppDriver.NET_ERROR.equals(AppDriver.latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // A socket that is bound but never accepts lets the connection queue without an answer, so
        // the request hangs until the client gives up.
        try (ServerSocket stalled = new ServerSocket()) {
            // setReuseAddress takes effect only when it is set before bind.
            stalled.setReuseAddress(true);
            stalled.bind(new InetSocketAddress("www.clinic-server.example", 443));
            AppDriver.tap(root.findViewById(R.id.login));
            // waitFor fails after 10 s, so this passes only if the app's request timeout fires
            // within that time.
            AppDriver.waitFor("the timeout", () -> AppDriver.NET_ERROR.equals(AppDriver.latestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Neither the refused nor the stalled request may leave the login screen.
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
    }
}
