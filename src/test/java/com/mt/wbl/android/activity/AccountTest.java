/*
 * Drives the account screens as a user would, typing into EditTexts and clicking buttons, then
 * waits for what the app does asynchronously: a toast text, a started activity or a code recorded
 * by the test server. follow, starts and toast read Robolectric's record of started intents and
 * toasts, and type and signIn fill the forms. Results are checked in three places that must agree:
 * the WBLApplication singleton's session, the UserDao rows and the server. Each test builds its
 * own screens after the phone-state permission is granted.
 */
package com.mt.wbl.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from their screens against the server stand-in: register, sign in, reset the
 * password, and a start with a stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    @Before
    public void grantPhoneState() {
        // Granted on the application before any screen is built, so activities created later in
        // the test already hold it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call moves
        // on to the next start; it is null when nothing was started, which fails here with a
        // NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands its extras to the new screen, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static Callable<Boolean> starts(final Activity activity, final Class<?> target) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the condition can be checked again and again
                // and the intent is still there for a later getNextStartedActivity.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(target.getName());
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts: an equal toast from an earlier step satisfies this
                // at once, and a null latest toast gives false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private LoginAndRegisterActivity launch() {
        return Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
    }

    private void signIn(LoginAndRegisterActivity login, String mobile, String password) {
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void registerFromTheSignInScreen() throws Exception {
        final String mobile = newMobile();
        RegisterActivity register = follow(clickRegister(), RegisterActivity.class);
        type(register, R.id.et_first_registerNumber, mobile);
        register.findViewById(R.id.tv_first_registerReset).performClick();
        // The code is read from the server's record for this mobile, so the wait ends only once
        // the request has reached the server, and the form then gets the real code.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.vcodeFor(mobile) != null;
            }
        });
        waitFor(toast("验证码发送成功"));
        type(register, R.id.et_first_registerCode, server.vcodeFor(mobile));
        type(register, R.id.et_first_registerPassword, "secret1");
        register.findViewById(R.id.btn_first_registerCommit).performClick();
        waitFor(starts(register, MainActivity.class));

        // After registering, the application's username holds the uqid while the stored user row
        // holds the mobile; the password is kept as the MD5 of the typed text, not the text
        // itself.
        String uqid = WBLApplication.getInstance().getUsername();
        assertEquals(MD5Util.encode("secret1"), WBLApplication.getInstance().getPassword());
        assertEquals(mobile, new UserDao(register).getUsers().getUsername());
        assertEquals(uqid, new UserDao(register).getUser().getUqid());
        assertEquals(WBLApplication.getInstance().getToken(), new UserDao(register).getUsers().getToken());
    }

    private LoginAndRegisterActivity clickRegister() {
        LoginAndRegisterActivity login = launch();
        login.findViewById(R.id.tv_login_register).performClick();
        return login;
    }

    @Test
    public void registerRefusesARegisteredMobileAWrongCodeAndAShortPassword() throws Exception {
        String mobile = newMobile();
        registerOnServer(mobile, MD5Util.encode("secret1"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_first_registerNumber, mobile);
        register.findViewById(R.id.tv_first_registerReset).performClick();
        waitFor(toast("手机号已注册"));

        type(register, R.id.et_first_registerNumber, newMobile());
        type(register, R.id.et_first_registerCode, "000000");
        type(register, R.id.et_first_registerPassword, "123");
        register.findViewById(R.id.btn_first_registerCommit).performClick();
        // Checked straight after the click with no wait: a three-character password is refused
        // before any request, against the 6 to 12 range the toast names.
        assertEquals("密码长度为6~12位", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_first_registerPassword, "secret1");
        register.findViewById(R.id.btn_first_registerCommit).performClick();
        // With a valid password the form is sent and the server turns down the "000000" code; no
        // screen starts and the latest dialog is no longer showing.
        waitFor(toast("验证码错误"));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSecondTapOnGetCodeDoesNotSpeedTheCountdown() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_resetpassword_number, newMobile());
        View getCode = reset.findViewById(R.id.tv_resetpassword_get_vcode);
        touch(getCode);
        touch(getCode);
        // One second of main-looper time must leave the label one step down at 59; had the second
        // tap added another countdown, the label would have moved further.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新发送59", ((TextView) getCode).getText().toString());
    }

    @Test
    public void signInStoresTheSessionAndTheNextStartSkipsTheForm() throws Exception {
        String mobile = newMobile();
        String uqid = registerOnServer(mobile, MD5Util.encode("secret1")).getString("uqid");
        LoginAndRegisterActivity login = launch();
        signIn(login, mobile, "secret1");
        waitFor(starts(login, MainActivity.class));
        assertEquals(uqid, WBLApplication.getInstance().getUsername());
        assertEquals(mobile, new UserDao(login).getUsers().getUsername());

        // The second launch reads the session stored by the first sign-in: it starts MainActivity
        // and finishes during setup, which is why no wait is needed here.
        LoginAndRegisterActivity restarted = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        String mobile = newMobile();
        registerOnServer(mobile, MD5Util.encode("secret1"));
        LoginAndRegisterActivity login = launch();
        signIn(login, mobile, "wrong12");
        waitFor(toast("密码错误"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in stores no password in the application.
        assertNull(WBLApplication.getInstance().getPassword());
    }

    @Test
    public void resetThePasswordThenOnlyTheNewOneSignsIn() throws Exception {
        final String mobile = newMobile();
        registerOnServer(mobile, MD5Util.encode("secret1"));
        LoginAndRegisterActivity login = launch();
        login.findViewById(R.id.tv_login_forget).performClick();
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);

        type(reset, R.id.et_resetpassword_number, newMobile());
        reset.findViewById(R.id.tv_resetpassword_get_vcode).performClick();
        waitFor(toast("手机号未注册"));

        // Any code already held for this mobile is noted, so the wait below ends only on a code
        // issued after this tap.
        final String before = server.vcodeFor(mobile);
        type(reset, R.id.et_resetpassword_number, mobile);
        reset.findViewById(R.id.tv_resetpassword_get_vcode).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = server.vcodeFor(mobile);
                return code != null && !code.equals(before);
            }
        });
        type(reset, R.id.et_resetpassword_code, server.vcodeFor(mobile));
        type(reset, R.id.et_resetpassword_password, "newpass1");
        reset.findViewById(R.id.btn_resetpassword_commit).performClick();
        waitFor(starts(reset, LoginAndRegisterActivity.class));

        // A fresh screen signs in twice: the old password is refused, and the new one, on the same
        // screen, reaches MainActivity.
        LoginAndRegisterActivity again = launch();
        signIn(again, mobile, "secret1");
        waitFor(toast("密码错误"));
        signIn(again, mobile, "newpass1");
        waitFor(starts(again, MainActivity.class));
    }
}
