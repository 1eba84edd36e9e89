/*
 * Drives the main screen's message tab with Robolectric against the test backend, covering tab and
 * swipe switching, paged loading of the personal and system lists, the error and empty views with
 * their retry taps, and the message screen a row opens. Each test first signs in. Most then bind
 * device 1 through userWithDevice so that personal alerts exist, and open the tab with
 * openMessages. Page fragments are looked up in the support fragment manager. The lists are polled
 * through rows, and loadAll or failLoadMore advance the looper clock so the app's delayed
 * load-more runs. Error cases point the static URLAdd.BASEURL elsewhere and set it back before
 * expecting real data.
 */
package com.telredor.www;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.MessageActivity;
import com.telredor.www.Fragment.mes.MessagePerPageFragment;
import com.telredor.www.Fragment.mes.MessageSystermPageFragment;
import com.telredor.www.Utils.URLAdd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 消息 tab: personal and system message pages, paging, empty and error views, and the
 * message page they open.
 */
public class MessagesTest extends AppTestBase {

    /**
     * The device whose alerts the personal page lists; the expected counts of 14 per page and 30
     * in all are for this device.
     */
    private static final String DEVICE_1 = "862106040000011";

    /** Signs in a user owning device 1 (30 alerts; label 2 has 20 system messages). */
    private int userWithDevice() throws Exception {
        int uid = signedIn("13800000001", "abc123", "张三");
        // Binds the device to the user; without it the personal page has nothing to show, as the
        // failed-load test's empty view shows.
        call("GET", "saveImei/" + uid + "&" + DEVICE_1, null);
        return uid;
    }

    /** Opens the main screen and taps the 消息 tab, as a user does. */
    private FragmentActivity openMessages() {
        FragmentActivity main = launch(MainActivity.class);
        tap(main, "消息");
        // Both tab titles must show before any page is looked up, because page throws when no
        // fragment of the class is attached yet.
        waitFor("the message tabs", () -> shows(main, "个人消息") && shows(main, "系统消息"));
        return main;
    }

    /**
     * Returns the first attached fragment of the class. Throwing instead of returning null makes a
     * missing page fail right at the lookup.
     */
    private static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.messagepage_rv);
    }

    /** Rows the list holds (the load-more footer not counted). */
    private static int rows(Fragment page) {
        RecyclerView rv = list(page);
        // Counts the adapter's data, not getItemCount, which can include the load-more footer. A
        // list with no adapter yet counts as zero, so waits can poll before the first answer
        // arrives.
        return rv.getAdapter() == null ? 0 : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /**
     * Scrolls to the end of the list until all rows are in and the end toast shows. The looper's
     * clock is moved on so the app's 500 ms load-more delay runs.
     */
    private void loadAll(Fragment page, int total) {
        RecyclerView rv = list(page);
        // Each poll scrolls to the last item to trigger load more, then moves the clock 100 ms, so
        // the 500 ms delay passes within about five polls. With 30 alerts the pages are 14, 14 and
        // 2; both the count and the end toast must hold.
        waitFor("all " + total + " rows and the end toast", () -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(page) == total && "已加载全部消息通知".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Scrolls to the end of the list until its load-more footer shows the failure. */
    private void failLoadMore(Fragment page) {
        RecyclerView rv = list(page);
        waitFor("the load-more failure", () -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
            // This footer text has a full-width comma, unlike the ASCII comma of the page-level
            // error view, so the two views are told apart by that character.
            return findText(page.getView(), "加载失败，点击重试") != null;
        });
    }

    /** Taps the row or panel showing this text inside one page. */
    private void tapIn(Fragment page, String text) {
        View view = findText(page.getView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs to the nearest clickable ancestor, since the row or panel takes the click rather
        // than the text view itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted, so its effects are visible to the next assertion.
        shadowOf(app.getMainLooper()).idle();
    }

    /** Drags the pager by dx pixels with finger events. */
    private void swipe(ViewPager pager, float dx) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Starts 10 px in from the edge the finger moves away from, so the whole drag stays inside
        // the pager. For dx = -0.8 × width it goes from width - 10 to 0.2 × width - 10.
        float x = dx < 0 ? pager.getWidth() - 10 : 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dx/10 each, 10 ms apart, then the finger lifts at t + 110.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void messageTabShowsTwoPagesSwitchedBySwipeOrTab() throws Exception {
        userWithDevice();
        FragmentActivity main = openMessages();
        ViewPager pager = main.findViewById(R.id.message_viewpager);
        View tabs = main.findViewById(R.id.message_tab_layout);
        assertEquals(0, pager.getCurrentItem());
        // instantiateItem hands back the fragment at each position without changing the current
        // item, which is still 0.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof MessagePerPageFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof MessageSystermPageFragment);

        swipe(pager, -pager.getWidth() * 0.8f);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(findText(tabs, "系统消息").isSelected());

        tap(main, "个人消息");
        assertEquals(0, pager.getCurrentItem());
        assertTrue(findText(tabs, "个人消息").isSelected());
        tap(main, "系统消息");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void personalMessagesPageThroughAllAlertsAndOpenOne() throws Exception {
        userWithDevice();
        FragmentActivity main = openMessages();
        MessagePerPageFragment page = page(main, MessagePerPageFragment.class);
        waitFor("the first 14 alerts", () -> rows(page) == 14);
        assertNotNull(findText(page.getView(), "驶出电子围栏"));
        assertNotNull(findText(page.getView(), "2024-06-20 18:40:12"));

        loadAll(page, 30);

        list(page).scrollToPosition(0);
        shadowOf(app.getMainLooper()).idle();
        tapIn(page, "2024-06-20 18:40:12");
        Activity message = followNext();
        assertTrue(message instanceof MessageActivity);
        assertEquals(URLAdd.BASEURL + "/page/message/personal/1001",
                shadowOf((WebView) message.findViewById(R.id.message_webview)).getLastLoadedUrl());
    }

    @Test
    public void failedLoadShowsErrorViewAndEmptyListTheEmptyViewATapRetries() throws Exception {
        int uid = signedIn("13800000002", "abc123", "李四");
        String url = URLAdd.BASEURL;
        // Takes the port from the text after the last colon of BASEURL, so the restarted backend
        // listens where the app already points. This needs BASEURL to end in ":port".
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        // Stopping before the tab opens makes the first load of both pages fail.
        backend.stop();
        FragmentActivity main = openMessages();
        MessagePerPageFragment personal = page(main, MessagePerPageFragment.class);
        MessageSystermPageFragment system = page(main, MessageSystermPageFragment.class);
        waitFor("the error views", () -> findText(personal.getView(), "加载失败,点击重试") != null
                && findText(system.getView(), "加载失败,点击重试") != null);
        waitForToast("网络访问失败");

        backend.start(port);
        tapIn(system, "加载失败,点击重试");
        waitFor("the system messages", () -> rows(system) == 14);
        assertNull(findText(system.getView(), "加载失败,点击重试"));
        // No device yet: no personal messages.
        tapIn(personal, "加载失败,点击重试");
        waitFor("the empty view", () -> findText(personal.getView(), "暂无数据") != null);
        assertNull(findText(personal.getView(), "加载失败,点击重试"));

        call("GET", "saveImei/" + uid + "&" + DEVICE_1, null);
        // The empty view also retries on a tap, so binding the device and tapping it loads the
        // alerts.
        tapIn(personal, "暂无数据");
        waitFor("the alerts", () -> rows(personal) == 14);
        assertNull(findText(personal.getView(), "暂无数据"));
    }

    @Test
    public void errorPagesShowAsFailedCallsAndAFailedPageLoadsOnRetry() throws Exception {
        userWithDevice();
        String backendUrl = URLAdd.BASEURL;
        // After gateway, BASEURL holds the error-page address. It is read before and after the
        // call so the test can switch between the two.
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        String errorPageUrl = URLAdd.BASEURL;
        FragmentActivity main = openMessages();
        MessagePerPageFragment personal = page(main, MessagePerPageFragment.class);
        MessageSystermPageFragment system = page(main, MessageSystermPageFragment.class);
        waitFor("the error views", () -> findText(personal.getView(), "加载失败,点击重试") != null
                && findText(system.getView(), "加载失败,点击重试") != null);

        URLAdd.BASEURL = backendUrl;
        tapIn(personal, "加载失败,点击重试");
        tapIn(system, "加载失败,点击重试");
        waitFor("the first pages", () -> rows(personal) == 14 && rows(system) == 14);

        // A page that fails to load more is asked for again, not skipped.
        URLAdd.BASEURL = errorPageUrl;
        failLoadMore(personal);
        URLAdd.BASEURL = backendUrl;
        tapIn(personal, "加载失败，点击重试");
        // 28 is two pages of 14, so the failed second page was fetched again, not skipped.
        // Position 14 is the first row of that page.
        waitFor("alerts 15 to 28", () -> rows(personal) == 28);
        list(personal).scrollToPosition(14);
        shadowOf(app.getMainLooper()).idle();
        assertNotNull(findText(personal.getView(), "2024-06-11 20:11:19"));

        tap(main, "系统消息");
        URLAdd.BASEURL = errorPageUrl;
        failLoadMore(system);
        URLAdd.BASEURL = backendUrl;
        tapIn(system, "加载失败，点击重试");
        // The system list holds 20 rows: a first page of 14, then 6.
        loadAll(system, 20);
        list(system).scrollToPosition(14);
        shadowOf(app.getMainLooper()).idle();
        assertNotNull(findText(system.getView(), "新功能上线（第2期）"));
    }

    @Test
    public void systemMessagesPageThroughAllAndOpenOne() throws Exception {
        userWithDevice();
        FragmentActivity main = openMessages();
        tap(main, "系统消息");
        MessageSystermPageFragment page = page(main, MessageSystermPageFragment.class);
        waitFor("the first 14 system messages", () -> rows(page) == 14);
        assertNotNull(findText(page.getView(), "欢迎使用智在前行"));

        loadAll(page, 20);

        list(page).scrollToPosition(0);
        shadowOf(app.getMainLooper()).idle();
        tapIn(page, "欢迎使用智在前行");
        Activity message = followNext();
        assertEquals(URLAdd.BASEURL + "/page/message/system/1",
                shadowOf((WebView) message.findViewById(R.id.message_webview)).getLastLoadedUrl());
    }

    @Test
    public void messagePageLoadsItsUrlAndBackCloses() {
        String url = URLAdd.BASEURL + "/page/message/system/2";
        // Starts the screen on its own with the extra holding the URL, without going through a
        // list row.
        Activity message = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("messageurl", url)).setup().get();
        assertEquals(url, shadowOf((WebView) message.findViewById(R.id.message_webview)).getLastLoadedUrl());
        tap(message, "返回");
        assertTrue(message.isFinishing());
    }
}
