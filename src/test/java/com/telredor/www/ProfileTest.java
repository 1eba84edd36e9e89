/*
 * Signs in, drives the main screen's profile tab and the screens it opens by taps under
 * Robolectric, and checks both the screen and the backend. user() reads the account straight from
 * the backend with the app's stored id and token. openProfile sets controller and main, which
 * choose, nextForResult and press read, so it or an assignment to main must come first. Error and
 * slow-answer cases put gateway in front of the backend and swap URLAdd.BASEURL; tests needing
 * real data afterwards set it back. The image a view shows is checked through Glide's request,
 * read by reflection.
 */
package com.telredor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telredor.www.Activity.CallMeActivity;
import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.SplashActivity;
import com.telredor.www.Fragment.profile.PersonaldataFragment;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab and what it leads to (personal data, avatar, name, phone, password, help, contact,
 * WeChat binding), for a user who logged in earlier.
 */
public class ProfileTest extends AppTestBase {

    private static final String PHONE = "13800000001";
    /**
     * Kept so a test can pause and resume the activity and hand it to weChatAnswers. Only
     * openProfile sets it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Read by the helpers; null until openProfile runs or a test assigns it.
     */
    private MainActivity main;

    /** Signs in, starts the main screen and taps 我的, as the user does. */
    private void openProfile() throws IOException {
        signedIn(PHONE, "secret1", "小王");
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        tap(main, "我的");
        // The points text has two spaces and must match exactly; it showing means the profile
        // answer has arrived.
        waitFor("the profile", () -> shows(main, "积分:  0"));
    }

    /** Opens 个人资料 from the profile and waits until it is filled. */
    private void openPersonalData() throws IOException {
        openProfile();
        tap(main, "个人资料");
        // The phone number showing means the personal data answer has been applied.
        waitFor("personal data", () -> shows(main, PHONE));
    }

    /** The user as the backend holds it, asked with the app's stored token. */
    private JSONObject user() throws IOException {
        SPUtil sp = new SPUtil(app);
        // Uses the id and token the app stored at sign-in, so it reads the account the app is
        // logged into without going through any screen.
        Request request = new Request.Builder().url(URLAdd.BASEURL + "/Car-net/user/findUser/" + sp.getInt("userid", 0))
                .header("Authorization", "Bearer " + sp.getString("token", "")).build();
        // Returns the answer's "data" object, which holds fields such as head_img, sex, user_name,
        // mobile_phone and weixin.
        return JSON.parseObject(OkHttpUtil.okHttpClient.newCall(request).execute().body().string()).getJSONObject("data");
    }

    /**
     * The model of the Glide request on this view, or null if none: Glide 4.9 keeps the request
     * as the view's tag; a request with a thumbnail holds the full one.
     */
    private static Object glideModel(ImageView view) {
        Object request = view.getTag();
        try {
            if (request != null && request.getClass().getSimpleName().equals("ThumbnailRequestCoordinator")) {
                // A request with a thumbnail is a coordinator; its full request is the one whose
                // model is the image asked for.
                request = field(request, "full");
            }
            return request == null ? null : field(request, "model");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // fails here and ends as an AssertionError.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the choice with this text in the popup in front. */
    private void choose(String text) {
        Dialog popup = ShadowDialog.getLatestDialog();
        // Guards against the latest dialog being one an earlier step already closed.
        assertTrue(popup.isShowing());
        findText(popup.getWindow().getDecorView(), text).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts for a result. */
    private ShadowActivity.IntentForResult nextForResult() {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // A one-slot array, because the lambda cannot assign a local. Each poll takes the next
        // intent started for a result, and that intent is consumed.
        waitFor("an activity for a result", () -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    @Test
    public void profileShowsUserAndOpensEachPage() throws IOException {
        openProfile();
        assertTrue(shows(main, "小王"));
        assertTrue(shows(main, "138****0001"));
        assertEquals("个人中心", title(main));
        assertEquals(user().getString("head_img"), glideModel(main.findViewById(R.id.profile_iv_profilephoto)));
        // Pairs of menu text and expected title; only the help entry opens a page with a different
        // title.
        String[][] pages = {{"个人资料", "个人资料"}, {"我的车库", "我的车库"}, {"版本更新", "版本更新"},
                {"帮助", "帮助中心"}, {"电子质保卡", "电子质保卡"}, {"我的设备", "我的设备"}};
        for (String[] page : pages) {
            tap(main, page[0]);
            assertEquals(page[1], title(main));
            main.onBackPressed();
            // Going back must show the profile again before the next menu tap.
            waitFor("the profile again", () -> shows(main, "小王"));
        }
        tap(main, "联系我们");
        assertEquals(CallMeActivity.class, followNext().getClass());
    }

    @Test
    public void personalDataShowsUserChangesSexAndLogsOut() throws IOException {
        openPersonalData();
        assertTrue(shows(main, "小王"));
        assertTrue(shows(main, "男"));
        assertTrue(shows(main, "未绑定"));

        tap(main, "性别");
        choose("女");
        waitForToast("修改成功");
        assertTrue(shows(main, "女"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("女", user().getString("sex"));

        tap(main, "退出登录");
        Activity login = followNext();
        assertTrue(login instanceof LoginActivity);
        // Logging out finishes main. A fresh splash then leads to login, so the app no longer
        // starts signed in.
        assertTrue(main.isFinishing());
        launch(SplashActivity.class);
        assertTrue(followNext() instanceof LoginActivity);
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws IOException {
        openPersonalData();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Real PNG bytes from the app's resources, used as the image the camera and album return.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/icon_headimg_nor.png"));

        // camera: the Uri it writes the photo to goes to the crop, which is cancelled: nothing is sent
        tap(main, "头像");
        choose("拍照");
        ShadowActivity.IntentForResult camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera answers RESULT_OK with no data, so the app must crop the Uri it passed in
        // EXTRA_OUTPUT, which the next assertion checks.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = nextForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", user().getString("head_img"));

        // album: the picked image is cropped, uploaded and shown
        Uri picked = Uri.fromFile(Files.write(app.getCacheDir().toPath().resolve("picked.png"), image).toFile());
        tap(main, "头像");
        choose("从相册选择");
        ShadowActivity.IntentForResult album = nextForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = nextForResult();
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop screen runs, so the test writes the image to the crop's output path itself
        // before answering for it.
        Files.write(Paths.get(cropped.getPath()), image);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitForToast("修改成功");
        // Personal data shows the local cropped Uri right away, while the profile later shows the
        // backend's URL.
        assertEquals(cropped, glideModel(main.findViewById(R.id.personaldata_iv_headimg)));

        String url = user().getString("head_img");
        Request get = new Request.Builder().url(url).build();
        // The stored avatar URL serves exactly the uploaded bytes.
        assertArrayEquals(image, OkHttpUtil.okHttpClient.newCall(get).execute().body().bytes());
        main.onBackPressed();
        waitFor("the profile with the new avatar",
                () -> url.equals(glideModel(main.findViewById(R.id.profile_iv_profilephoto))));
    }

    @Test
    public void changeName() throws IOException {
        openPersonalData();
        tap(main, "昵称");
        assertEquals("修改昵称", title(main));
        type(main, R.id.changeusername_et_name, "老 王!");
        tap(main, "保存");
        waitForToast("请输入合法昵称");
        // The rejected name never reaches the backend.
        assertEquals("小王", user().getString("user_name"));

        type(main, R.id.changeusername_et_name, "老王");
        tap(main, "保存");
        waitForToast("更换成功");
        waitFor("personal data with the new name", () -> shows(main, "老王"));
        assertEquals("个人资料", title(main));
        assertEquals("老王", user().getString("user_name"));
    }

    @Test
    public void changePhoneNeedsTheCodeSentToTheNewNumber() throws IOException {
        openPersonalData();
        tap(main, "手机号码");
        assertEquals("修改手机号码", title(main));
        String newPhone = "13900000002";
        type(main, R.id.changephone_et_num, newPhone);
        tap(main, "发送验证码");
        waitForToast("发送验证成功");
        String code = backend.lastCode(newPhone);
        assertNotNull(code);

        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(main, R.id.changephone_et_code, code.equals("000000") ? "111111" : "000000");
        tap(main, "保存");
        waitForToast("验证码过期");
        assertEquals(PHONE, user().getString("mobile_phone"));

        type(main, R.id.changephone_et_code, code);
        tap(main, "保存");
        waitForToast("修改成功");
        waitFor("personal data with the new number", () -> shows(main, newPhone));
        assertEquals(newPhone, user().getString("mobile_phone"));

        // the profile stores the number it shows, so the login screen offers the new one
        main.onBackPressed();
        waitFor("the profile with the new number", () -> shows(main, "139****0002"));
        tap(main, "个人资料");
        waitFor("personal data", () -> shows(main, "退出登录"));
        tap(main, "退出登录");
        Activity login = followNext();
        assertEquals(newPhone, ((EditText) login.findViewById(R.id.login_et_phonenum)).getText().toString());
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws IOException {
        openPersonalData();
        tap(main, "修改密码");
        assertEquals("修改密码", title(main));
        type(main, R.id.changepass_et_oldpass, "wrong12");
        type(main, R.id.changepass_et_newpass, "newpass9");
        type(main, R.id.changepass_et_affirmpass, "newpass8");
        tap(main, "保存");
        // Read right after the tap with no wait, because the mismatch is found without a network
        // call.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        type(main, R.id.changepass_et_affirmpass, "newpass9");
        tap(main, "保存");
        waitForToast("修改失败");

        type(main, R.id.changepass_et_oldpass, "secret1");
        tap(main, "保存");
        waitForToast("修改成功");
        waitFor("personal data", () -> "个人资料".equals(title(main)));

        tap(main, "退出登录");
        Activity login = followNext();
        ((EditText) login.findViewById(R.id.login_et_password)).setText("newpass9");
        login.findViewById(R.id.login_radiobox).performClick();
        login.findViewById(R.id.login_bt_login).performClick();
        // Logging in with the new password reaches the main screen, so the change took effect on
        // the backend.
        assertTrue(followNext() instanceof MainActivity);
    }

    @Test
    public void leavingEachChangeScreenBeforeItsAnswerKeepsTheChange() throws IOException {
        openPersonalData();
        String newPhone = "13900000002";
        // The code is asked for before the gateway goes in front, so it is known while the later
        // saves wait.
        call("GET", "sendCode/" + newPhone + "&2", null);
        String backendUrl = URLAdd.BASEURL;
        CountDownLatch open = new CountDownLatch(1);
        // The latch is released only after each of the three screens has been left, so every save
        // is answered after its screen is gone.
        gateway(open, null);
        tap(main, "昵称");
        type(main, R.id.changeusername_et_name, "老王");
        tap(main, "保存");
        main.onBackPressed();
        tap(main, "手机号码");
        type(main, R.id.changephone_et_num, newPhone);
        type(main, R.id.changephone_et_code, backend.lastCode(newPhone));
        tap(main, "保存");
        main.onBackPressed();
        tap(main, "修改密码");
        type(main, R.id.changepass_et_oldpass, "secret1");
        type(main, R.id.changepass_et_newpass, "newpass9");
        type(main, R.id.changepass_et_affirmpass, "newpass9");
        tap(main, "保存");
        main.onBackPressed();
        open.countDown();
        settle();
        assertEquals("个人资料", title(main));
        // Points back at the backend before user() reads the saved changes.
        URLAdd.BASEURL = backendUrl;
        assertEquals("老王", user().getString("user_name"));
        assertEquals(newPhone, user().getString("mobile_phone"));
        // A login with the new number and new password confirms the password change.
        assertEquals("20000", call("POST", "login", "{\"mobile_phone\":\"" + newPhone + "\",\"password\":\"newpass9\"}").getString("code"));
    }

    /** Waits for the calls, then for the toast that a call failed. */
    private void failed() {
        settle();
        waitForToast("网络访问失败");
    }

    @Test
    public void errorPageOnEachCallOfTheProfileScreens() throws IOException {
        signedIn(PHONE, "secret1", "小王");
        // Makes the main screen start on the profile tab, so the profile load is the first call to
        // fail.
        new SPUtil(app).putInt("HomePage", 2);
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        main = launch(MainActivity.class);
        failed();
        assertTrue(main.findViewById(R.id.profile_cl_error).isShown());
        // After a failed load the error panel shows and the progress bar is hidden.
        assertFalse(main.findViewById(R.id.profile_pb).isShown());
        tap(main, "个人资料");
        failed();
        tap(main, "性别");
        choose("女");
        failed();
        // The sex popup stays open after its failed save, so it is closed by hand.
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, "昵称");
        type(main, R.id.changeusername_et_name, "老王");
        tap(main, "保存");
        failed();
        main.onBackPressed();
        // Going back to personal data loads it again, and that load fails too.
        failed();
        tap(main, "手机号码");
        type(main, R.id.changephone_et_num, "13900000002");
        tap(main, "发送验证码");
        failed();
        type(main, R.id.changephone_et_code, "123456");
        tap(main, "保存");
        failed();
        main.onBackPressed();
        failed();
        tap(main, "修改密码");
        type(main, R.id.changepass_et_oldpass, "secret1");
        type(main, R.id.changepass_et_newpass, "newpass9");
        type(main, R.id.changepass_et_affirmpass, "newpass9");
        tap(main, "保存");
        failed();
        // A failed password save stays on its screen.
        assertEquals("修改密码", title(main));
    }

    @Test
    public void helpAndContact() throws IOException {
        openProfile();
        tap(main, "帮助");
        assertEquals("帮助中心", title(main));
        WebView web = main.findViewById(R.id.help_webview);
        assertEquals("https://help.example/APPhelp/help.html", shadowOf(web).getLastLoadedUrl());
        main.onBackPressed();
        waitFor("the profile again", () -> shows(main, "联系我们"));

        tap(main, "联系我们");
        Activity contact = followNext();
        assertTrue(shows(contact, "联系我们"));
        tap(contact, "拨打");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }

    @Test
    public void weChatBindingBindsTheAccountWeChatAnswersFor() throws IOException {
        openPersonalData();
        tap(main, "绑定微信");
        // Tapping bind sets the static WeChat API object used to answer for WeChat.
        assertNotNull(PersonaldataFragment.api);
        weChatAnswers(controller, BaseResp.ErrCode.ERR_OK, "wx-code-of-wang");
        waitForToast("绑定成功");
        String unionid = new SPUtil(app).getString("onlyunionid", null);
        assertNotNull(unionid);
        assertEquals(unionid, user().getString("weixin"));
        // a later resume sends no bind request again
        controller.pause().resume();
        settle();
        assertEquals(0, ShadowToast.shownToastCount());

        main.onBackPressed();
        waitFor("the profile again", () -> shows(main, "小王"));
        tap(main, "个人资料");
        waitFor("已绑定", () -> shows(main, "已绑定"));
    }

    @Test
    public void profileSendsToLoginWhenTheStoredLoginIsNoLongerValid() throws IOException {
        signedIn(PHONE, "secret1", "小王");
        // The second login, together with the toast the test then waits for, shows that the token
        // stored at sign-in is no longer accepted.
        call("POST", "login", "{\"mobile_phone\":\"" + PHONE + "\",\"password\":\"secret1\"}");
        // the main screen opens on the tab last chosen: 我的
        new SPUtil(app).putInt("HomePage", 2);
        main = launch(MainActivity.class);
        waitForToast("验证过期,请先登录");
        assertTrue(followNext() instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leavingTheProfileBeforeItsAnswerLeavesTheLoginToTheTabShown() throws IOException {
        signedIn(PHONE, "secret1", "小王");
        call("POST", "login", "{\"mobile_phone\":\"" + PHONE + "\",\"password\":\"secret1\"}");
        new SPUtil(app).putInt("HomePage", 2);
        CountDownLatch open = new CountDownLatch(1);
        gateway(open, null);
        main = launch(MainActivity.class);
        // Switches tab before the profile answer arrives; the login screen must still start
        // exactly once.
        tap(main, "首页");
        open.countDown();
        settle();
        assertTrue(followNext() instanceof LoginActivity);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondMenuTapBeforeTheFirstPageOpensOpensOnTop() throws IOException {
        openProfile();
        // press does not run the looper, so both taps happen before either page opens. Only the
        // single idle afterwards runs both.
        press("个人资料");
        press("我的车库");
        shadowOf(app.getMainLooper()).idle();
        assertEquals("我的车库", title(main));
        main.onBackPressed();
        // The second page opened on top of the first, so back returns to the first.
        assertEquals("个人资料", title(main));
    }

    /** Taps the clickable view showing this text without letting the main looper run. */
    private void press(String text) {
        // Searches main's whole window, unlike tapIn, and does not check that the text was found.
        View view = findText(main.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
