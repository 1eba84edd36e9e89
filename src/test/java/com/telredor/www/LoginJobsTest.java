/*
 * Runs SplashActivity and LoginActivity under Robolectric against the test backend to cover the
 * work before the main screen: launch routing, login, terms, registration, password reset, WeChat
 * login and phone binding. Tests share the app's "config" preferences, edited directly through
 * prefs() or read through SPUtil, and read verification codes the backend issued through
 * backend.lastCode. Helpers such as toNewPasswordPage, toNicknamePage and toBindingPage walk the
 * multi-step flows up to a final submit. Tests that pass gateway a closed latch leave a screen,
 * count the latch down, settle, and check that nothing was started. Those that pass an HTML error
 * page check the failure toast on each step.
 */
package com.telredor.www;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.SplashActivity;
import com.telredor.www.Fragment.login.LoginFragment;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs before the main screen: launch routing, log in, terms, register, reset password,
 * WeChat login and binding a phone after it, each through LoginActivity's fragments.
 */
public class LoginJobsTest extends AppTestBase {

    private SharedPreferences prefs() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** An account on the backend, with nothing of it left on the device. */
    private int account(String phone, String password) throws Exception {
        // The nickname comes from the phone's tail: substring(7) of "13800000001" is "0001",
        // giving "user0001".
        int id = signedIn(phone, password, "user" + phone.substring(7));
        // Wipes what signing in stored, so the app starts with only the backend account; commit
        // writes synchronously before the launch that follows.
        prefs().edit().clear().commit();
        return id;
    }

    /**
     * Clicks a view found by id rather than by its text, then idles the main looper so work posted
     * by the click runs before any assertion.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    private void idleFor(int seconds) {
        // Moves the looper clock forward, running posts delayed within that span, such as
        // countdown ticks.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void back(Activity a) {
        a.onBackPressed();
        shadowOf(app.getMainLooper()).idle();
    }

    /** From the login screen through the code check to the new password page. */
    private void toNewPasswordPage(Activity a, String phone) {
        tap(a, "忘记密码");
        type(a, R.id.forpassword1_et_phonenum, phone);
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        type(a, R.id.forpassword1_et_authcode, backend.lastCode(phone));
        tap(a, "下一步");
        waitFor("new password page", () -> shows(a, "修改密码"));
        type(a, R.id.forpassword2_et_password, "newpass1");
        type(a, R.id.forpassword2_et_qrpassword, "newpass1");
    }

    /** From the login screen through the code check and the password to the nickname page. */
    private void toNicknamePage(Activity a, String phone) {
        tap(a, "注册账号");
        type(a, R.id.singin1_et_phonenum, phone);
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        type(a, R.id.singin1_et_authcode, backend.lastCode(phone));
        tap(a, "下一步");
        waitFor("password page", () -> shows(a, "密码设置"));
        type(a, R.id.singin2_et_password, "secret2");
        type(a, R.id.singin2_et_qrpassword, "secret2");
        tap(a, "下一步");
        waitFor("nickname page", () -> shows(a, "注册成功"));
        type(a, R.id.singin3_et_username, "newuser");
    }

    /** A WeChat login whose account has no phone yet, up to the binding page. */
    private LoginActivity toBindingPage(ActivityController<LoginActivity> c) {
        tap(c.get(), "我已阅读并同意");
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_OK, "wx-code-of-wang");
        assertTrue(shows(c.get(), "绑定手机号"));
        return c.get();
    }

    /**
     * Starts the splash screen and returns the class of the activity it starts next.
     */
    private Class<?> launchLeadsTo() {
        launch(SplashActivity.class);
        return followNext().getClass();
    }

    @Test
    public void launchRoutesByStoredState() throws Exception {
        // With empty preferences the splash leads to login.
        assertEquals(LoginActivity.class, launchLeadsTo());

        signedIn("13800000001", "secret1", "owner");
        assertEquals(MainActivity.class, launchLeadsTo());

        // A WeChat login stores no password.
        prefs().edit().remove("password").commit();
        // Without a stored password, a signed-in user is routed to login unless WXLoginSuccess is
        // set.
        assertEquals(LoginActivity.class, launchLeadsTo());
        SPUtil sp = new SPUtil(app);
        sp.putBoolean("WXLoginSuccess", true);
        assertEquals(MainActivity.class, launchLeadsTo());

        // Logged out after a WeChat login: the exit wins.
        sp.putBoolean("lastEXIT", true);
        assertEquals(LoginActivity.class, launchLeadsTo());
    }

    @Test
    public void logInNeedsAgreementAndRightPassword() throws Exception {
        int id = account("13800000001", "secret1");
        LoginActivity a = launch(LoginActivity.class);
        TextView agree = a.findViewById(R.id.login_tv_agree);
        type(a, R.id.login_et_phonenum, "13800000001");
        type(a, R.id.login_et_password, "secret1");
        // Submitting before the agreement is ticked must fail with the terms toast, red agreement
        // text and the unselected box icon.
        click(a, R.id.login_bt_login);
        waitForToast("请阅读并同意遵守智在前行服务条款");
        assertEquals(a.getResources().getColor(R.color.errorred), agree.getCurrentTextColor());
        assertEquals(R.mipmap.icon_nor, shadowOf(a.findViewById(R.id.login_radiobox).getBackground()).getCreatedFromResId());

        // Ticking the box swaps in the selected icon and restores the hint colour of the agreement
        // text.
        click(a, R.id.login_radiobox);
        assertEquals(R.mipmap.icon_sel, shadowOf(a.findViewById(R.id.login_radiobox).getBackground()).getCreatedFromResId());
        assertEquals(a.getResources().getColor(R.color.textHint), agree.getCurrentTextColor());

        // Ten digits, one short of a valid number.
        type(a, R.id.login_et_phonenum, "1380000000");
        click(a, R.id.login_bt_login);
        waitForToast("请输入正确手机号码");
        type(a, R.id.login_et_phonenum, "13800000001");
        // Five characters, below the 6 to 20 range.
        type(a, R.id.login_et_password, "12345");
        click(a, R.id.login_bt_login);
        waitForToast("密码是6-20位呦");
        type(a, R.id.login_et_password, "secret2");
        click(a, R.id.login_bt_login);
        waitForToast("帐号密码不正确");
        // The password field still holds "secret2"; an unknown number must be reported as such
        // rather than as a wrong password.
        type(a, R.id.login_et_phonenum, "13800000002");
        click(a, R.id.login_bt_login);
        waitForToast("帐号不存在");

        type(a, R.id.login_et_phonenum, "13800000001");
        type(a, R.id.login_et_password, "secret1");
        click(a, R.id.login_bt_login);
        assertEquals(MainActivity.class, followNext().getClass());
        assertTrue(a.isFinishing());
        SPUtil sp = new SPUtil(app);
        assertEquals(id, sp.getInt("userid", 0));
        assertFalse(sp.getString("token", "").isEmpty());
        assertEquals("13800000001", sp.getString("phonenum", ""));
        // only a digest of the password is kept, enough for the launch to route
        assertFalse(sp.getString("password", "").isEmpty());
        // The stored value differs from the typed password yet is non-empty.
        assertNotEquals("secret1", sp.getString("password", ""));
        assertEquals(2, sp.getInt("labelid", 0));
    }

    @Test
    public void termsPageAndBack() {
        LoginActivity a = launch(LoginActivity.class);
        tap(a, "《服务条款》");
        assertTrue(shows(a, "服务条款"));
        WebView page = a.findViewById(R.id.login_webview);
        // The terms page loads protocol.html into the login webview; 返回 restores the login form.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/protocol.html"));
        tap(a, "返回");
        assertTrue(shows(a, "我已阅读并同意"));
        assertFalse(shows(a, "服务条款"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        account("13800000001", "secret1");
        LoginActivity a = launch(LoginActivity.class);
        tap(a, "注册账号");
        assertTrue(shows(a, "注册"));
        type(a, R.id.singin1_et_phonenum, "13800000001");
        tap(a, "获取验证码");
        // The registration code request refuses a number that already has an account.
        waitForToast("用户已存在");
        idleFor(3);

        type(a, R.id.singin1_et_phonenum, "13800000002");
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        String code = backend.lastCode("13800000002");
        TextView link = a.findViewById(R.id.singin1_tv_authcode);
        // Halfway through the wait, 30 seconds in, the link reads "30 seconds left" and ignores
        // taps; after another 30 it offers the code again, so the whole wait is 60 seconds.
        idleFor(30);
        assertEquals("还剩30秒", link.getText().toString());
        assertFalse(link.isClickable());
        idleFor(30);
        assertEquals("获取验证码", link.getText().toString());

        // Appending a digit makes the code wrong.
        type(a, R.id.singin1_et_authcode, code + "9");
        tap(a, "下一步");
        waitForToast("验证失败");
        type(a, R.id.singin1_et_authcode, code);
        tap(a, "下一步");
        waitFor("password page", () -> shows(a, "密码设置"));

        type(a, R.id.singin2_et_password, "12345");
        type(a, R.id.singin2_et_qrpassword, "12345");
        tap(a, "下一步");
        waitForToast("请设置6-20位密码");
        type(a, R.id.singin2_et_password, "secret2");
        type(a, R.id.singin2_et_qrpassword, "secret3");
        tap(a, "下一步");
        waitForToast("密码不一致");
        type(a, R.id.singin2_et_qrpassword, "secret2");
        tap(a, "下一步");
        waitFor("nickname page", () -> shows(a, "注册成功"));

        tap(a, "完成");
        waitForToast("昵称不能为空");
        type(a, R.id.singin3_et_username, "newuser");
        tap(a, "完成");
        assertEquals(MainActivity.class, followNext().getClass());
        // The new account logs in on the backend; "20000" is the code these tests treat as
        // success.
        assertEquals("20000", call("POST", "login",
                "{\"mobile_phone\":\"13800000002\",\"password\":\"secret2\"}").getString("code"));
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        account("13800000001", "oldpass1");
        LoginActivity a = launch(LoginActivity.class);
        tap(a, "忘记密码");
        assertTrue(shows(a, "忘记密码"));
        type(a, R.id.forpassword1_et_phonenum, "13800000002");
        tap(a, "获取验证码");
        // The reset code request refuses a number with no account.
        waitForToast("用户不存在");
        idleFor(3);

        type(a, R.id.forpassword1_et_phonenum, "13800000001");
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        type(a, R.id.forpassword1_et_authcode, backend.lastCode("13800000001"));
        tap(a, "下一步");
        waitFor("new password page", () -> shows(a, "修改密码"));
        type(a, R.id.forpassword2_et_password, "newpass1");
        type(a, R.id.forpassword2_et_qrpassword, "newpass1");
        tap(a, "下一步");
        waitFor("success page", () -> shows(a, "密码修改成功"));
        tap(a, "返回登录");
        shadowOf(app.getMainLooper()).idle();
        assertTrue(shows(a, "我已阅读并同意"));

        // After a reset, the login form comes back with the reset phone number filled in.
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.login_et_phonenum)).getText().toString());
        tap(a, "我已阅读并同意");
        type(a, R.id.login_et_password, "oldpass1");
        click(a, R.id.login_bt_login);
        // The old password no longer works and the new one does.
        waitForToast("帐号密码不正确");
        type(a, R.id.login_et_password, "newpass1");
        click(a, R.id.login_bt_login);
        assertEquals(MainActivity.class, followNext().getClass());
    }

    @Test
    public void weChatButtonSendsAuthOnlyWhenAgreed() {
        // api is static and may hold a value from an earlier test; resetting it lets the next
        // assertion show that a refused tap creates no WeChat API object.
        LoginFragment.api = null;
        LoginActivity a = launch(LoginActivity.class);
        tap(a, "微信登录");
        waitForToast("请阅读并同意遵守智在前行服务条款");
        assertNull(LoginFragment.api);

        tap(a, "我已阅读并同意");
        tap(a, "微信登录");
        assertNotNull(LoginFragment.api);
        // The SDK's own log: with no WeChat app here, it refuses to send.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
    }

    @Test
    public void weChatLoginBindsAPhoneThenLogsStraightIn() throws Exception {
        // This number already has an account, so binding it to the WeChat account must be refused.
        account("13800000002", "secret2");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = toBindingPage(c);

        type(a, R.id.binding_et_phonenum, "13800000002");
        // No code was requested for this number; the expected refusal concerns the phone, not the
        // code.
        type(a, R.id.binding_et_authcode, "1234");
        tap(a, "完成");
        waitForToast("此手机号已绑定其他账号");

        type(a, R.id.binding_et_phonenum, "13800000003");
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        type(a, R.id.binding_et_authcode, backend.lastCode("13800000003"));
        tap(a, "完成");
        assertEquals(MainActivity.class, followNext().getClass());
        SPUtil sp = new SPUtil(app);
        assertEquals("13800000003", sp.getString("phonenum", ""));
        assertTrue(sp.getBoolean("WXLoginSuccess", false));

        // the same WeChat account again: straight to the main screen, with a fresh login
        String firstToken = sp.getString("token", "");
        // Clearing preferences means the second WeChat login cannot rely on anything stored by the
        // first.
        prefs().edit().clear().commit();
        c = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(c.get(), "我已阅读并同意");
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_OK, "wx-code-of-wang");
        assertEquals(MainActivity.class, followNext().getClass());
        assertEquals("13800000003", sp.getString("phonenum", ""));
        assertEquals(1, sp.getInt("loginWay", 0));
        // Defaulting to firstToken makes a missing token fail the assertion as well as an
        // unchanged one.
        assertNotEquals(firstToken, sp.getString("token", firstToken));
    }

    @Test
    public void cancelledOrRefusedWeChatAnswerKeepsTheLoginScreen() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(c.get(), "我已阅读并同意");
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A cancelled WeChat answer sets the cancellogin flag and starts no activity.
        assertTrue(new SPUtil(app).getBoolean("cancellogin", false));
        assertTrue(shows(c.get(), "我已阅读并同意"));
        assertNull(shadowOf(app).getNextStartedActivity());

        //WeChat's OAuth refuses an empty code: the login fails and the login screen stays
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_OK, "");
        waitForToast("登录失败");
        assertTrue(shows(c.get(), "我已阅读并同意"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingResetStepsOrLogInBeforeTheRepliesCrashesNothing() throws Exception {
        // Two accounts: the reset works on the first number, the login on the second.
        account("13800000001", "oldpass1");
        int id = account("13800000003", "secret3");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        toNewPasswordPage(a, "13800000001");
        CountDownLatch open = new CountDownLatch(1);
        // The latch stays closed while each step is submitted and then left, so every reply
        // arrives after its screen is gone.
        gateway(open, null);
        tap(a, "下一步");
        back(a);
        tap(a, "下一步");
        back(a);
        tap(a, "我已阅读并同意");
        type(a, R.id.login_et_phonenum, "13800000003");
        type(a, R.id.login_et_password, "secret3");
        click(a, R.id.login_bt_login);
        back(a);
        // The activity is destroyed before the latch opens, so the held replies reach a finished
        // activity.
        c.pause().stop().destroy();
        open.countDown();
        settle();

        assertNull(shadowOf(app).getNextStartedActivity());
        // the login is kept for the next launch
        SPUtil sp = new SPUtil(app);
        // Though no screen was started, the late login reply still stored the second account's id
        // and password value, and the reset still changed the first account's password on the
        // backend.
        assertEquals(id, sp.getInt("userid", 0));
        assertFalse(sp.getString("password", "").isEmpty());
        assertEquals("20000", call("POST", "login",
                "{\"mobile_phone\":\"13800000001\",\"password\":\"newpass1\"}").getString("code"));
    }

    @Test
    public void leavingRegisterStepsBeforeTheirRepliesCrashesNothing() throws Exception {
        LoginActivity a = launch(LoginActivity.class);
        toNicknamePage(a, "13800000002");
        CountDownLatch open = new CountDownLatch(1);
        // As in the reset test, the nickname, password and code steps are each submitted and left
        // before any reply is let through.
        gateway(open, null);
        tap(a, "完成");
        back(a);
        tap(a, "下一步");
        back(a);
        tap(a, "下一步");
        back(a);
        open.countDown();
        settle();

        assertTrue(shows(a, "我已阅读并同意"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Registration finished on the backend even though its reply came after the page was left.
        assertEquals("20000", call("POST", "login",
                "{\"mobile_phone\":\"13800000002\",\"password\":\"secret2\"}").getString("code"));
    }

    @Test
    public void backFromTheBindingPageReturnsToLogIn() {
        LoginActivity a = toBindingPage(Robolectric.buildActivity(LoginActivity.class).setup());
        back(a);
        // Back from the binding page returns to the login form with its WeChat button.
        assertFalse(shows(a, "绑定手机号"));
        assertTrue(shows(a, "微信登录"));
    }

    @Test
    public void leavingBindingBeforeItsReplyCrashesNothing() throws Exception {
        LoginActivity a = toBindingPage(Robolectric.buildActivity(LoginActivity.class).setup());
        type(a, R.id.binding_et_phonenum, "13800000003");
        tap(a, "获取验证码");
        waitForToast("发送验证成功");
        type(a, R.id.binding_et_authcode, backend.lastCode("13800000003"));
        CountDownLatch open = new CountDownLatch(1);
        gateway(open, null);
        tap(a, "完成");
        back(a);
        open.countDown();
        settle();

        assertNull(shadowOf(app).getNextStartedActivity());
        // Leaving before the bind reply starts nothing, and the WeChat login flag stays set.
        assertTrue(new SPUtil(app).getBoolean("WXLoginSuccess", false));
    }

    @Test
    public void errorPageOnEachRegisterStepShowsFailure() throws Exception {
        LoginActivity a = launch(LoginActivity.class);
        toNicknamePage(a, "13800000002");
        // With the error page as every reply, the flow is walked backwards: nickname submit,
        // password step, code check, then the resend link, each expecting the failure toast.
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        tap(a, "完成");
        waitForToast("网络访问失败");
        back(a);
        tap(a, "下一步");
        waitForToast("网络访问失败");
        assertTrue(shows(a, "密码设置"));
        back(a);
        tap(a, "下一步");
        waitForToast("网络访问失败");
        // The resend link is clicked by id, and the registration page must stay shown after its
        // failure.
        click(a, R.id.singin1_tv_authcode);
        waitForToast("网络访问失败");
        assertTrue(shows(a, "注册"));
    }

    @Test
    public void errorPageOnEachResetStepAndLogInShowsFailure() throws Exception {
        account("13800000001", "oldpass1");
        LoginActivity a = launch(LoginActivity.class);
        toNewPasswordPage(a, "13800000001");
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        tap(a, "下一步");
        waitForToast("网络访问失败");
        assertTrue(shows(a, "修改密码"));
        back(a);
        tap(a, "下一步");
        waitForToast("网络访问失败");
        // Each reset step and the login are walked in turn, each expecting the failure toast and
        // starting no activity.
        click(a, R.id.forpassword1_tv_authcode);
        waitForToast("网络访问失败");
        back(a);
        tap(a, "我已阅读并同意");
        type(a, R.id.login_et_phonenum, "13800000001");
        type(a, R.id.login_et_password, "oldpass1");
        click(a, R.id.login_bt_login);
        waitForToast("网络访问失败");
        assertTrue(shows(a, "我已阅读并同意"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void errorPageOnWeChatLoginAndBindingShowsFailure() throws Exception {
        LoginActivity a = toBindingPage(Robolectric.buildActivity(LoginActivity.class).setup());
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        type(a, R.id.binding_et_phonenum, "13800000003");
        type(a, R.id.binding_et_authcode, "1234");
        tap(a, "完成");
        waitForToast("网络访问失败");
        click(a, R.id.binding_tv_authcode);
        waitForToast("网络访问失败");
        assertTrue(shows(a, "绑定手机号"));

        // the WeChat login call, then WeChat's own token call, answered with the page
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(c.get(), "我已阅读并同意");
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_OK, "wx-code-of-wang");
        waitForToast("登录失败");
        // Pointing WXURL at BASEURL sends the second attempt's WeChat token request to the same
        // gateway, so it too gets the error page.
        URLAdd.WXURL = URLAdd.BASEURL;
        tap(c.get(), "微信登录");
        weChatAnswers(c, BaseResp.ErrCode.ERR_OK, "wx-code-of-wang");
        waitForToast("登录失败");
        assertTrue(shows(c.get(), "我已阅读并同意"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
