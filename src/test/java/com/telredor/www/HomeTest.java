/*
 * Drives MainActivity under Robolectric against the test backend to check the home tab. It covers
 * the header text for a user with no device, a device but no car, and both. It also covers where a
 * header tap leads, the toast each gated feature button raises, a rejected token, an HTML error
 * reply, and the banner's page. Each test signs a user in, sets backend state with call where
 * needed, launches the activity, and polls with waitFor until the expected text or fragment
 * appears.
 */
package com.telredor.www;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Fragment.home.BannerFragment;
import com.telredor.www.Fragment.profile.AddIMEI;
import com.telredor.www.Fragment.profile.MyCarFragment;
import com.telredor.www.Utils.SPUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: what its header shows for the user's device and car, where a tap on it leads,
 * the feature buttons' gate, and the banner.
 */
public class HomeTest extends AppTestBase {

    /**
     * Labels of the four feature buttons that, while the device or car is missing, are expected to
     * raise a toast instead of opening a page; tapsToast walks them in this order.
     */
    private static final String[] GATED = {"车辆检测", "历史轨迹", "电子围栏", "违章查询"};

    /**
     * The fragment currently in the main_fragment container, so navigation can be checked by
     * fragment type rather than by visible text.
     */
    private Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private void tapsToast(Activity main, String toast) {
        for (String button : GATED) {
            // Clearing the recorded toasts before each tap keeps a toast from the previous button
            // from satisfying this button's wait.
            ShadowToast.reset();
            tap(main, button);
            // A prefix match, so the toast may carry more text after the expected words.
            waitFor(button + " toast", () -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith(toast));
        }
    }

    @Test
    public void withoutDeviceTheHeaderOpensAddingOne() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        Activity main = launch(MainActivity.class);
        waitFor("welcome", () -> shows(main, "欢迎使用, 点击绑定OBD设备"));
        tapsToast(main, "您还没有绑定设备哦!");
        tap(main, "欢迎使用, 点击绑定OBD设备");
        waitFor("add device page", () -> page(main) instanceof AddIMEI);
    }

    @Test
    public void withDeviceButNoCarTheHeaderOpensTheGarage() throws Exception {
        int uid = signedIn("13800000001", "abc123", "张三");
        // The saveImei path joins user id and device number with "&"; the header then expected
        // reads as a device bound with no car.
        call("GET", "saveImei/" + uid + "&862106040000037", null);
        Activity main = launch(MainActivity.class);
        waitFor("no car", () -> shows(main, "请插上设备,绑定车辆"));
        tapsToast(main, "您的设备还没有连接车辆呀");
        tap(main, "请插上设备,绑定车辆");
        waitFor("garage", () -> page(main) instanceof MyCarFragment && shows(main, "我的车库"));
    }

    @Test
    public void withDeviceAndCarTheHeaderShowsTheCar() throws Exception {
        int uid = signedIn("13800000001", "abc123", "张三");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        // Gives car 1 a plate, which the header is expected to show beside the user's nickname.
        call("PUT", "updateCar", "{\"carid\":1,\"car_number\":\"京A12345\"}");
        Activity main = launch(MainActivity.class);
        waitFor("car", () -> shows(main, "张三的车") && shows(main, "京A12345"));
        // After the home state loads, the stored imeiid is 1 for this user.
        assertEquals(1, new SPUtil(app).getInt("imeiid", 0));
    }

    @Test
    public void anUnknownTokenSendsTheUserToLogin() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        // Overwriting the token after signing in leaves the backend a token it does not know.
        new SPUtil(app).putString("token", "not-a-token");
        Activity main = launch(MainActivity.class);
        waitForToast("验证过期,请先登录");
        assertTrue(followNext() instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anErrorPageInsteadOfTheHomeStateShowsTheNetworkFailure() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        // A latch already at zero and an HTML page as the reply body: the home request gets
        // something other than its expected reply, and the header must show the network failure
        // text.
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        Activity main = launch(MainActivity.class);
        waitFor("the failure in the header", () -> shows(main, "网络访问失败"));
    }

    @Test
    public void anUnknownTokenAnsweredAfterLeavingHomeLeavesTheOtherTabShown() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        new SPUtil(app).putString("token", "not-a-token");
        // Still closed while the tab switch happens; counting it down afterwards lets the token
        // answer arrive only once home has been left.
        CountDownLatch open = new CountDownLatch(1);
        gateway(open, null);
        Activity main = launch(MainActivity.class);
        tap(main, "消息");
        open.countDown();
        settle();
        // The messages tab must still be shown and the activity not finishing, so the late answer
        // changes neither.
        assertTrue(shows(main, "个人消息"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theBannerOpensTheTailgatePage() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        Activity main = launch(MainActivity.class);
        waitFor("welcome", () -> shows(main, "欢迎使用, 点击绑定OBD设备"));
        // The Banner's first child is taken as its pager, and that pager's first child as the
        // first page view to click.
        ViewGroup pager = (ViewGroup) ((Banner) main.findViewById(R.id.home_vp_show)).getChildAt(0);
        pager.getChildAt(0).performClick();
        waitFor("tailgate page", () -> page(main) instanceof BannerFragment);
        // The toolbar takes the page's title and shows its back button.
        assertEquals("智能尾门", ((TextView) main.findViewById(R.id.main_tb_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tb_back).getVisibility());
        assertEquals("https://shop.example/index.html",
                shadowOf((android.webkit.WebView) main.findViewById(R.id.banner_webview)).getLastLoadedUrl());
    }
}
