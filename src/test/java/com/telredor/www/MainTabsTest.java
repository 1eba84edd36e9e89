package com.telredor.www;

import android.app.Activity;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.SplashActivity;
import com.telredor.www.Utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the bottom tabs, the tab it opens on, and going back from the pages opened over it.
 */
public class MainTabsTest extends AppTestBase {

    private BottomNavigationBar bar(Activity activity) {
        return (BottomNavigationBar) activity.findViewById(R.id.home_cl_bottombar);
    }

    /** Taps a tab of the bottom bar (the toolbar title may show the same word). */
    private void tab(Activity activity, String label) {
        View view = findText(bar(activity), label);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndTheScreenComesBackOnTheLastOne() throws Exception {
        signedIn("13800000001", "abc123", "张三");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        waitFor("home", () -> shows(main, "欢迎使用, 点击绑定OBD设备"));
        assertEquals("首页", title(main));

        tab(main, "消息");
        waitFor("messages", () -> shows(main, "个人消息") && shows(main, "系统消息"));
        assertEquals("消息", title(main));
        tab(main, "我的");
        waitFor("profile", () -> "个人中心".equals(title(main)));
        tab(main, "首页");
        waitFor("home again", () -> shows(main, "欢迎使用, 点击绑定OBD设备"));
        tab(main, "消息");
        waitFor("messages again", () -> shows(main, "个人消息"));

        // Rotating the phone re-creates the screen: it stays on the tab chosen.
        controller.recreate();
        Activity again = controller.get();
        waitFor("messages after recreate", () -> shows(again, "个人消息"));
        assertEquals(1, bar(again).getCurrentSelectedPosition());

        // The main screen opened anew (as after logging in again) opens on that tab too.
        Activity fresh = launch(MainActivity.class);
        waitFor("messages on a new main screen", () -> shows(fresh, "个人消息"));
        assertEquals("消息", title(fresh));
        assertEquals(1, bar(fresh).getCurrentSelectedPosition());

        // A new start of the app through the splash screen opens on 首页.
        launch(SplashActivity.class);
        Activity started = followNext();
        assertTrue(started instanceof MainActivity);
        waitFor("home after the splash", () -> shows(started, "欢迎使用, 点击绑定OBD设备"));
        assertEquals(0, bar(started).getCurrentSelectedPosition());
        assertEquals(0, new SPUtil(app).getInt("HomePage", -1));
    }

    @Test
    public void toolbarBackAndBackKeyReturnFromSubPages() throws Exception {
        int uid = signedIn("13800000001", "abc123", "张三");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        Activity main = launch(MainActivity.class);
        waitFor("home", () -> shows(main, "张三的车"));
        View back = main.findViewById(R.id.main_tb_back);
        assertEquals(View.GONE, back.getVisibility());

        tap(main, "车辆检测");
        waitFor("vehicle check", () -> "车辆检测".equals(title(main)) && back.getVisibility() == View.VISIBLE);
        tap(main, "返回");
        waitFor("home after 返回", () -> shows(main, "张三的车") && "首页".equals(title(main)));
        assertEquals(View.GONE, back.getVisibility());

        tap(main, "车辆检测");
        waitFor("vehicle check again", () -> "车辆检测".equals(title(main)));
        main.onBackPressed();
        waitFor("home after the back key", () -> shows(main, "张三的车") && "首页".equals(title(main)));
        assertEquals(View.GONE, back.getVisibility());

        // From a sub-page of another tab, back returns to that tab; there, back leaves the screen.
        tab(main, "我的");
        waitFor("profile", () -> "个人中心".equals(title(main)));
        tap(main, "帮助");
        waitFor("help", () -> "帮助中心".equals(title(main)));
        tap(main, "返回");
        waitFor("profile after 返回", () -> "个人中心".equals(title(main)) && shows(main, "帮助"));
        assertEquals(2, bar(main).getCurrentSelectedPosition());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
