/*
 * Tests the phone-code login, the WeChat paths, binding a phone and session expiry against the
 * stub backend. The code the server sent is read back with backend.lastCode. Each test starts from
 * a fresh LoginUtils and a reset WeChat result flag. Because answers arrive asynchronously, the
 * helpers either run the looper once for toasts shown right away, or poll with TestSupport.waitFor
 * for toasts and finishing screens.
 */
package com.pelretec.degree;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelretec.degree.activity.user.BindPhoneActivity;
import com.pelretec.degree.activity.user.ModifyNickActivity;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.login.core.LoginActivity;
import com.pelretec.degree.common.login.core.WXEntryActivity;
import com.pelretec.degree.common.net.model.common.UserInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared by every test here; lastCode returns the verification code it sent for a phone.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestSupport.backend();
    }

    @Before
    public void fresh() {
        // Clears the user a previous test logged in, so isLogin and getUser start empty.
        TestSupport.freshLoginUtils();
        // The static WeChat login result is set back to -1, so one test's result does not carry
        // into the next.
        LoginActivity.result_from_wxlogin = -1;
    }

    @Test
    public void logsInWithTheCodeTheServerSent() {
        // TestSupport.login runs the whole flow for this phone and returns the login screen, whose
        // result must be OK.
        LoginActivity login = TestSupport.login("13800000001");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = LoginUtils.getInstance().getUser();
        assertEquals("13800000001", user.userPhone);
        // The backend's default nick ends with the phone's last four digits: 0001 for this phone,
        // 0011 for the phone used in MeTabTest.
        assertEquals("用户0001", user.userNick);
        assertFalse(user.sessionToken.isEmpty());

        // A phone in international form, with its plus, reaches the server as typed.
        TestSupport.login("+8613800011");
        assertEquals("+8613800011", LoginUtils.getInstance().getUser().userPhone);
    }

    @Test
    public void wrongCodeKeepsTheScreen() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_et_phone, "13800000002");
        login.findViewById(R.id.login_b_verify).performClick();
        waitForToast("发送验证码成功");
        // Types whichever of 000000 and 111111 differs from the code that was sent, so the code is
        // certain to be wrong.
        type(login, R.id.login_et_verify, "000000".equals(backend.lastCode("13800000002")) ? "111111" : "000000");
        login.findViewById(R.id.login_bt_login).performClick();
        // The failure toast comes after the server answers. The screen stays open and no user is
        // stored.
        waitForToast("登陆失败");
        assertFalse(login.isFinishing());
        assertFalse(LoginUtils.getInstance().isLogin());
    }

    @Test
    public void emptyPhoneOrCodeIsRefusedBeforeAsking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button verify = (Button) login.findViewById(R.id.login_b_verify);
        // With no phone, the refusal happens before any request. The button stays enabled with its
        // first label, which shows that no countdown started.
        verify.performClick();
        assertToast("请先填写电话号码");
        assertTrue(verify.isEnabled());
        assertEquals("获取验证码", verify.getText().toString());

        // Reset so the next check sees a toast from this click, not the identical one left by the
        // verify click.
        ShadowToast.reset();
        login.findViewById(R.id.login_bt_login).performClick();
        assertToast("请先填写电话号码");

        type(login, R.id.login_et_phone, "13800000004");
        // The phone is checked before the code, so with a phone and no code the second message
        // shows.
        login.findViewById(R.id.login_bt_login).performClick();
        assertToast("请先填写验证码");
        assertFalse(login.isFinishing());
    }

    @Test
    public void verifyButtonCountsDownSixtySeconds() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        Button verify = (Button) login.findViewById(R.id.login_b_verify);
        type(login, R.id.login_et_phone, "13800000003");
        verify.performClick();
        // Runs the first tick the click posted: the button is disabled and shows 60s. Each second
        // of looper time then takes one off.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(verify.isEnabled());
        assertEquals("60s", verify.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", verify.getText().toString());
        // The count goes on while the user is away from the screen and comes back.
        screen.pause().stop();
        // 1 s before, plus 29 s stopped, plus 29 s after resume, is 59 s, so 1s is left. This
        // shows the count ran on while the screen was stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("1s", verify.getText().toString());
        assertFalse(verify.isEnabled());
        // At zero the label returns and the button is enabled again. The code was sent to the
        // backend all the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", verify.getText().toString());
        assertTrue(verify.isEnabled());
        assertNotNull(backend.lastCode("13800000003"));
    }

    @Test
    public void weChatLoginFailsWithoutWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without the WeChat app installed, the click only shows a toast. The latest dialog is not
        // left showing, and the screen stays open.
        login.findViewById(R.id.login_iv_wechat).performClick();
        assertToast("没有安装微信客户端，无法微信登陆");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        // The WeChat entry screen, started with no callback data, toasts a failure and finishes at
        // once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertToast("微信登陆失败");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void bindPhoneStoresTheBoundUserAndClosesLogin() {
        // The login screen waits, paused, while the WeChat sign-in leads to the bind screen.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        // The bind screen gets the open id through createIntent, started from the paused login
        // screen.
        ActivityController<BindPhoneActivity> screen = Robolectric.buildActivity(BindPhoneActivity.class,
                BindPhoneActivity.createIntent(login.get(), "wx-open-id-1")).setup();
        BindPhoneActivity bind = screen.get();
        type(bind, R.id.login_et_phone, "13800000005");
        bind.findViewById(R.id.login_b_verify).performClick();
        waitForToast("发送验证码成功");
        // Away and back while the verify button counts down: it can be pressed again after 60 s.
        screen.pause().stop().restart().resume();
        // 60 s of looper time ends the countdown even across the stop and restart above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(bind.findViewById(R.id.login_b_verify).isEnabled());
        // The code the backend sent for this phone, so the binding is accepted.
        type(bind, R.id.login_et_verify, backend.lastCode("13800000005"));
        bind.findViewById(R.id.login_bt_confirm).performClick();
        // Binding answers asynchronously, and the bind screen finishes on success, so the test
        // polls for that.
        waitFor(bind);
        assertToast("绑定手机成功");
        UserInfo user = LoginUtils.getInstance().getUser();
        assertEquals("13800000005", user.userPhone);
        assertFalse(user.sessionToken.isEmpty());

        // On resume the login screen sees the stored user, finishes itself and returns OK.
        login.resume();
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() {
        // A user kept from before the server restarted: the server no longer knows the token.
        UserInfo stale = new UserInfo();
        stale.userPhone = "13800000006";
        stale.sessionToken = "unknown-token";
        // setUser makes the app logged in with a token the backend never issued.
        LoginUtils.getInstance().setUser(stale);

        final ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class).setup().get();
        type(nick, R.id.nick_et_input, "新昵称");
        // The submit sends the unknown token. The answer opens LoginActivity, which happens
        // asynchronously, so the test polls for a started activity.
        nick.findViewById(R.id.title_fl_right_view).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nick).peekNextStartedActivity() != null;
            }
        });
        TestSupport.nextStarted(nick, LoginActivity.class);
        assertToast("登录过期，请重新登录");
        // The stale user is dropped with a toast, while the nick screen itself stays open.
        assertFalse(LoginUtils.getInstance().isLogin());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void titleBarLeftClosesRightActs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The left view of the title bar closes the screen.
        login.findViewById(R.id.title_fl_left_view).performClick();
        assertTrue(login.isFinishing());

        ModifyNickActivity nick = Robolectric.buildActivity(ModifyNickActivity.class).setup().get();
        // On the nick screen the right view of the title bar submits. With empty input it refuses
        // by toast before any request and stays open.
        nick.findViewById(R.id.title_fl_right_view).performClick();
        assertToast("昵称不能为空");
        assertFalse(nick.isFinishing());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void assertToast(String text) {
        // Runs posted work first, then reads the newest toast. This is for toasts shown without
        // waiting on the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * For toasts that follow a server answer: polls until the text matches instead of idling once.
     */
    private static void waitForToast(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Polls until the activity is finishing, for screens that close after an asynchronous answer.
     */
    private static void waitFor(final Activity closing) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closing.isFinishing();
            }
        });
    }
}
