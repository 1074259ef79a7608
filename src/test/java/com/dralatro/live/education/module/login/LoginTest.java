/*
 * Drives the login screen under Robolectric against a local stub server. The server's port is
 * taken from the app's configured server address, so the app's requests land on stub data. Each
 * test resets the stored uid to "0", types credentials into a freshly built LoginActivity and
 * clicks login. Results are read from the next activity the application started, the latest toast,
 * the stored uid and shared preferences. tearDown stops the server after every test.
 */
package com.dralatro.live.education.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dralatro.live.education.AppStart.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import com.dralatro.live.education.AppStart;
import com.dralatro.live.education.R;
import com.dralatro.live.education.activity.MainActivity;
import com.dralatro.live.education.config.Personal;
import com.dralatro.live.education.module.login.controller.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Stub server for the current test; started in setUp and stopped in tearDown.
     */
    private ReplacementServer.Handle server;

    @Before
    public void setUp() throws Exception {
        // The port comes from AppConf.server, so the stub listens where the app sends its
        // requests.
        server = ReplacementServer.start(java.net.URI.create(com.dralatro.live.education.AppConf.server).getPort());
        // These three permissions are granted before any activity of the test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // "0" is the logged-out value that the refused-login test checks. A successful login
        // replaces it, for example with 10001 for student1.
        Personal.INSTANCE.setUid("0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume, and makes it visible. setText
     * replaces any prefilled text, such as a remembered name. The login answer arrives later, so
     * callers wait for its effect instead of checking at once.
     */
    private Activity login(String name, String password) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user)).setText(name);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Each call consumes one recorded start, so a second call returns the following start or null.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void logInOpensTheMainScreenAndRemembersTheName() throws Exception {
        login("student1", "123456");
        Intent[] next = new Intent[1];
        // The lambda both polls and keeps the intent in the one-element array. A second
        // nextStarted() call would consume another entry instead of reading this one.
        await(() -> (next[0] = nextStarted()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("10001", Personal.INSTANCE.getUid());
        // A second LoginActivity, built from scratch, shows the name. This proves the name was
        // persisted and not only kept in the first screen's views.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("student1", ((EditText) again.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void aPasswordNotToBeRememberedIsNotStored() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click toggles the checkbox away from its initial state. The test relies on that
        // state being "remember", so this turns remembering off.
        activity.findViewById(R.id.checkbox).performClick();
        ((EditText) activity.findViewById(R.id.et_user)).setText("student1");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        // Waiting for the main screen means the login handling, and any preference write, has run
        // before the preference is read.
        await(() -> nextStarted() != null);
        // The key is spelled "passward", as the app stores it. The default "" also passes when the
        // key was never written.
        assertEquals("", activity.getSharedPreferences("education", 0).getString("passward", ""));
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() throws Exception {
        login("student1", "");
        // This toast is asserted without waiting, so the empty-input check needs no server round
        // trip.
        assertEquals("输入请勿为空", ShadowToast.getTextOfLatestToast());

        login("student1", "wrong");
        // The wrong password goes to the server, and only the refusal toast ends the wait.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No recorded start and an unchanged uid show that a refused login neither opens the main
        // screen nor stores a user.
        assertNull(nextStarted());
        assertEquals("0", Personal.INSTANCE.getUid());
    }

    @Test
    public void changedPasswordWorksAtTheNextLoginAndLogOutReturnsToLogin() throws Exception {
        login("student2", "abc123");
        await(() -> nextStarted() != null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.iv_avatar).performClick();
        // The avatar click opens a popup menu, and the latest popup window's content holds the
        // change-password entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_modify_psd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oldpsd)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.newpsd)).setText("new456");
        ((EditText) dialog.findViewById(R.id.confirmpsd)).setText("new456");
        // The positive button sends the three fields. The success toast marks the server accepting
        // the change.
        dialog.findViewById(R.id.btn_positive).performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.iv_avatar).performClick();
        // The logout entry of the same popup finishes MainActivity and starts LoginActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_button).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // logged out: a new start from the launcher asks for the login again
        List<Activity> screens = AppStart.restart();
        // The last activity of the new launch is the screen the user ends on.
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).getClass());

        login("student2", "abc123");
        // The old password is now refused, so the change reached the server and not only the
        // device.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login("student2", "new456");
        await(() -> nextStarted() != null);
    }
}
