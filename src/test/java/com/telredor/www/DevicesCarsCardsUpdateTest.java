package com.telredor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's device, car, warranty-card and update screens, reached from the 我的 tab by a
 * signed-in user, against the backend stand-in.
 */
public class DevicesCarsCardsUpdateTest extends AppTestBase {

    private static final String IMEI1 = "862106040000011";
    private static final String IMEI2 = "862106040000029";
    private static final String IMEI3 = "862106040000037";

    private static final String VIN1 = "LSVAA4182E2100001";

    private int uid;

    /** Signs in, binds the given devices (the first becomes current) and opens 我的 → entry. */
    private MainActivity open(String entry, String... imeis) throws Exception {
        uid = signedIn("13800000001", "pass1234", "小明");
        for (String imei : imeis) {
            call("GET", "saveImei/" + uid + "&" + imei, null);
        }
        MainActivity main = launch(MainActivity.class);
        // As a user, see the home screen (which stores the current device) before going on.
        waitFor("home", () -> shows(main, "小明的车"));
        tap(main, "我的");
        tap(main, entry);
        return main;
    }

    /** The dataList of a GET the backend answers only with the user's token. */
    private JSONArray authedList(String path) throws IOException {
        Request r = new Request.Builder().url(URLAdd.BASEURL + "/Car-net/user/" + path)
                .addHeader("Authorization", "Bearer " + new SPUtil(app).getString("token", "")).build();
        return JSON.parseObject(OkHttpUtil.okHttpClient.newCall(r).execute().body().string()).getJSONArray("dataList");
    }

    @Test
    public void devicesSelectDeleteAndHomeFollows() throws Exception {
        MainActivity main = open("我的设备", IMEI1, IMEI3);
        waitFor("devices", () -> shows(main, IMEI3));
        // The whole list came in one page: reaching its end loads no more.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForToast("已加载全部设备信息");
        // The current device is marked.
        assertEquals(R.mipmap.icon_equipment_sel, icon(main, IMEI1));
        assertEquals(R.mipmap.icon_equipment, icon(main, IMEI3));
        // A tap and the confirm button make device 3 current; the home screen follows.
        row(main, IMEI3).performClick();
        tap(main, "设为当前设备");
        waitForToast("更换成功");
        assertEquals(R.mipmap.icon_equipment_sel, icon(main, IMEI3));
        main.onBackPressed();
        tap(main, "首页");
        waitFor("home for device 3", () -> shows(main, "请插上设备,绑定车辆"));
        // Delete asks first, then unbinds; the current device is then no longer stored.
        tap(main, "我的");
        tap(main, "我的设备");
        waitFor("devices", () -> shows(main, IMEI3));
        ((View) row(main, IMEI3).findViewById(R.id.myequipment_cl_delet)).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        findText(popup.getWindow().getDecorView(), "确定").performClick();
        waitForToast("删除成功");
        assertFalse(shows(main, IMEI3));
        // The row left can be tapped, with the highlighted last row gone.
        waitFor("the row left", () -> shows(main, IMEI1));
        row(main, IMEI1).performClick();
        assertTrue(shows(main, "设为当前设备"));
        assertEquals(0, new SPUtil(app).getInt("imeiid", -1));
        JSONArray left = authedList("myImei/" + uid + "&1&12");
        assertEquals(1, left.size());
        assertEquals(IMEI1, left.getJSONObject(0).getString("unencrypt_imei"));
        // No device is current until one is chosen: the home page says so.
        main.onBackPressed();
        tap(main, "首页");
        waitFor("home without device", () -> shows(main, "欢迎使用, 点击绑定OBD设备"));
    }

    @Test
    public void addDeviceTypedOrScanned() throws Exception {
        MainActivity main = open("我的设备", IMEI1);
        waitFor("devices", () -> shows(main, IMEI1));
        tap(main, "添加设备");
        EditText field = main.findViewById(R.id.addimei_et_IMEI);
        field.setText("862106049999999");
        tap(main, "添加");
        waitForToast("该设备不存在");
        // The scanner needs the camera; its result fills the field.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        tap(main, "扫一扫");
        Intent scan = started(CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", IMEI2));
        assertEquals(IMEI2, field.getText().toString());
        tap(main, "添加");
        waitForToast("绑定成功");
        waitFor("the new device in the list", () -> shows(main, IMEI2));
        assertEquals(2, authedList("myImei/" + uid + "&1&12").size());
    }

    @Test
    public void devicesInPagesAndErrorPages() throws Exception {
        MainActivity main = open("我的设备", IMEI1, IMEI2, IMEI3);
        waitFor("devices", () -> shows(main, IMEI3));
        waitForToast("已加载全部设备信息");
        // Pages of one device: the list is loaded again, on the way back from 添加设备.
        pageSize(main, 1);
        tap(main, "添加设备");
        main.onBackPressed();
        waitFor("page 1", () -> shows(main, IMEI1));
        // Page 2 meets a gateway's error page; so do a selection and a delete meanwhile.
        String direct = URLAdd.BASEURL;
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        waitForToast("网络访问失败");
        row(main, IMEI1).performClick();
        tap(main, "设为当前设备");
        waitForToast("网络访问失败");
        ((View) row(main, IMEI1).findViewById(R.id.myequipment_cl_delet)).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("网络访问失败");
        // The footer's retry asks for page 2 again, and the rest follows.
        URLAdd.BASEURL = direct;
        tap(main, "加载失败，点击重试");
        waitFor("page 2", () -> shows(main, IMEI2));
        waitFor("page 3", () -> shows(main, IMEI3));
        waitForToast("已加载全部设备信息");
        // A first load, here from the error view, starts again at page 1.
        tap(main, "加载失败,点击重试");
        settle();
        waitFor("page 1 again", () -> shows(main, IMEI1));
    }

    @Test
    public void devicesPageWithoutList() throws Exception {
        MainActivity main = open("我的设备", IMEI1, IMEI2);
        waitFor("devices", () -> shows(main, IMEI2));
        waitForToast("已加载全部设备信息");
        pageSize(main, 1);
        tap(main, "添加设备");
        main.onBackPressed();
        waitFor("page 1", () -> shows(main, IMEI1));
        // A next page that reports success without a list ends the list.
        gateway(new CountDownLatch(0), "{\"code\":\"20000\"}");
        waitFor("the end of the list", () -> shows(main, "没有更多数据了"));
    }

    @Test
    public void addDeviceErrorPage() throws Exception {
        MainActivity main = open("我的设备", IMEI1);
        waitFor("devices", () -> shows(main, IMEI1));
        tap(main, "添加设备");
        type(main, R.id.addimei_et_IMEI, IMEI2);
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        tap(main, "添加");
        waitForToast("网络访问失败");
        assertEquals(View.GONE, main.findViewById(R.id.addimei_pb).getVisibility());
        // Back on the list, its load meets the error page too: the error view offers a retry.
        main.onBackPressed();
        waitForToast("网络访问失败");
        assertTrue(shows(main, "加载失败,点击重试"));
    }

    @Test
    public void addDeviceLeftBeforeReplies() throws Exception {
        MainActivity main = open("我的设备", IMEI1);
        waitFor("devices", () -> shows(main, IMEI1));
        tap(main, "添加设备");
        type(main, R.id.addimei_et_IMEI, IMEI2);
        // Meanwhile the login expires on the server.
        new SPUtil(app).putString("token", "expired");
        CountDownLatch open = new CountDownLatch(1);
        gateway(open, null);
        tap(main, "添加");
        // The user leaves the add screen, then the device list, before the replies come.
        main.onBackPressed();
        shadowOf(app.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(app.getMainLooper()).idle();
        open.countDown();
        settle();
        // The binding is still confirmed, and the expired login is met without a crash.
        waitForToast("绑定成功");
    }

    @Test
    public void carListEditAndLicencePhoto() throws Exception {
        MainActivity main = open("我的车库", IMEI1);
        waitFor("the car by its VIN", () -> shows(main, "车架号" + VIN1));
        tap(main, "编辑");
        waitFor("the car loaded", () -> shows(main, "大众朗逸 1.6L 自动"));
        TextView model = findText(main.getWindow().getDecorView(), "大众朗逸 1.6L 自动");
        assertEquals(0xFF007AFF, model.getCurrentTextColor());
        // The licence photo goes to the camera, and OCR is refused.
        tap(main, "扫描行驶证");
        Intent camera = started(CameraActivity.class);
        waitForToast("初始化认证失败,请检查 key");
        CameraActivity shot = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        tap(shot, "拍照");
        shadowOf(main).receiveResult(camera, shadowOf(shot).getResultCode(), null);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(shows(main, VIN1));
        // A plate filled in (as OCR would) is saved and shown again.
        ((TextView) main.findViewById(R.id.addcar_itb_carnub).findViewById(R.id.personaldata_tv_content)).setText("京A12345");
        tap(main, "保存");
        waitForToast("保存成功");
        waitFor("the plate in the list", () -> shows(main, "京A12345"));
        assertEquals("京A12345", call("GET", "findOne/1", null).getJSONObject("data").getString("car_number"));
        tap(main, "编辑");
        waitFor("the plate on the car", () -> shows(main, "大众朗逸 1.6L 自动") && shows(main, "京A12345"));
    }

    @Test
    public void carScreensErrorPage() throws Exception {
        MainActivity main = open("我的车库", IMEI1);
        waitFor("the car by its VIN", () -> shows(main, "车架号" + VIN1));
        // The car's page, then the garage again, meet a gateway's error page: each shows its
        // error view.
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        tap(main, "编辑");
        waitForToast("网络访问失败");
        assertTrue(shows(main, "加载失败,点击重试"));
        assertFalse(shows(main, "保存"));
        main.onBackPressed();
        waitForToast("网络访问失败");
        assertTrue(shows(main, "加载失败,点击重试"));
    }

    @Test
    public void carSavedAfterLeaving() throws Exception {
        MainActivity main = open("我的车库", IMEI1);
        waitFor("the car by its VIN", () -> shows(main, "车架号" + VIN1));
        tap(main, "编辑");
        waitFor("the car loaded", () -> shows(main, "大众朗逸 1.6L 自动"));
        CountDownLatch open = new CountDownLatch(1);
        gateway(open, null);
        tap(main, "保存");
        // The user goes back before the reply: the garage stays.
        main.onBackPressed();
        shadowOf(app.getMainLooper()).idle();
        open.countDown();
        settle();
        waitForToast("保存成功");
        assertEquals("我的车库", title(main));
    }

    @Test
    public void warrantyCardsAddSearchShowDelete() throws Exception {
        MainActivity main = open("电子质保卡", IMEI1);
        waitForToast("您还没有质保卡记录");
        tap(main, "添加质保卡");
        EditText number = main.findViewById(R.id.addcard_et_num);
        number.setText("2024069999");
        tap(main, "添加");
        waitForToast("质保卡不合法");
        number.setText("2024060001");
        tap(main, "添加");
        waitForToast("添加成功");
        tap(main, "添加");
        waitForToast("此卡已经被添加过");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        tap(main, "扫一扫");
        Intent scan = started(CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "2024060002"));
        tap(main, "添加");
        waitForToast("添加成功");
        main.onBackPressed();
        waitFor("both cards", () -> shows(main, "No.2024060001") && shows(main, "No.2024060002"));
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForToast("已加载全部车辆信息");
        // A tap shows the card in a popup.
        tap(main, "No.2024060001");
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "NO.2024060001") != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Typing filters the list; delete asks, then removes.
        ((EditText) main.findViewById(R.id.mycard_et_num)).setText("0002");
        waitFor("the filtered list", () -> !shows(main, "No.2024060001") && shows(main, "No.2024060002"));
        tap(main, "删除");
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("删除成功");
        assertFalse(shows(main, "No.2024060002"));
        JSONArray left = authedList("warrantyCard/" + uid + "&1&12");
        assertEquals(1, left.size());
        assertEquals("2024060001", left.getJSONObject(0).getString("card"));
    }

    @Test
    public void warrantyCardsInPagesAndErrorPages() throws Exception {
        MainActivity main = open("电子质保卡", IMEI1);
        waitForToast("您还没有质保卡记录");
        for (String card : new String[] {"2024060001", "2024060002", "2024060003"}) {
            call("GET", "saveCard/" + uid + "&" + card, null);
        }
        // Pages of one card: the empty view's retry loads the list again.
        pageSize(main, 1);
        tap(main, "暂无数据");
        waitFor("page 1", () -> shows(main, "No.2024060001"));
        // Page 2 meets a gateway's error page; so do a search and a delete meanwhile.
        String direct = URLAdd.BASEURL;
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        waitForToast("网络访问失败");
        type(main, R.id.mycard_et_num, "0001");
        waitForToast("网络访问失败");
        tap(main, "删除");
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitForToast("网络访问失败");
        // The footer's retry asks for page 2 again, and the rest follows.
        URLAdd.BASEURL = direct;
        tap(main, "加载失败，点击重试");
        waitFor("page 2", () -> shows(main, "No.2024060002"));
        waitFor("page 3", () -> shows(main, "No.2024060003"));
        waitForToast("已加载全部车辆信息");
        // A first load, here from the error view, starts again at page 1.
        tap(main, "加载失败,点击重试");
        settle();
        waitFor("page 1 again", () -> shows(main, "No.2024060001"));
    }

    @Test
    public void addCardEmptyReply() throws Exception {
        MainActivity main = open("电子质保卡", IMEI1);
        waitForToast("您还没有质保卡记录");
        tap(main, "添加质保卡");
        type(main, R.id.addcard_et_num, "2024060001");
        gateway(new CountDownLatch(0), "");
        tap(main, "添加");
        waitForToast("网络访问失败");
        assertEquals(View.GONE, main.findViewById(R.id.addcard_pb).getVisibility());
        // Back on the list, its load gets an empty reply too: the error view offers a retry.
        main.onBackPressed();
        waitForToast("网络访问失败");
        assertTrue(shows(main, "加载失败,点击重试"));
    }

    @Test
    public void updateDownloadsAndAsksToInstall() throws Exception {
        MainActivity main = open("版本更新", IMEI1);
        waitFor("the new version", () -> shows(main, "最新版本: 1.1"));
        assertTrue(shows(main, "1. 新增电子围栏进入/离开提醒；\n2. 历史轨迹加载更快；\n3. 修复已知问题。"));
        tap(main, "立即更新");
        // Unknown sources are not allowed yet: the app asks for that first.
        Intent ask = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        File apk = new File(Environment.getExternalStorageDirectory(), "ZZQX(V1.1).apk");
        assertTrue(apk.length() > 0);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        tap(main, "立即更新");
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.telredor.www.fileprovider", install.getData().getAuthority());
        assertEquals("/download/" + apk.getName(), install.getData().getPath());
    }

    @Test
    public void updateNoneNewer() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        MainActivity main = open("版本更新", IMEI1);
        waitFor("the version", () -> shows(main, "最新版本: 1.1"));
        tap(main, "立即更新");
        waitForToast("已经是最新版本");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The next activity the app asked to start, which must be of this class. */
    private Intent started(Class<?> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private int icon(Activity activity, String imei) {
        ImageView iv = row(activity, imei).findViewById(R.id.myequipment_iv_iv);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    /** Makes the screen shown ask for pages of that many rows from its next first load on. */
    private static void pageSize(MainActivity main, int rows) throws ReflectiveOperationException {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        Field size = page.getClass().getDeclaredField("mPageRequestSize");
        size.setAccessible(true);
        size.setInt(page, rows);
    }

    private View row(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Signs in, starts on 我的 and opens 版本更新 with the app's calls going to the given URL. */
    private MainActivity openUpdateAt(String url) throws Exception {
        signedIn("13800000001", "pass1234", "小明");
        new SPUtil(app).putInt("HomePage", 2);
        MainActivity main = launch(MainActivity.class);
        waitFor("the profile", () -> shows(main, "积分:  0"));
        URLAdd.BASEURL = url;
        tap(main, "版本更新");
        return main;
    }

    @Test
    public void updateErrorPageThenNoVersionListed() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(502).setBody("<html>502 Bad Gateway</html>"));
            server.enqueue(new MockResponse().setBody("{\"code\":\"20000\",\"dataList\":[]}"));
            MainActivity main = openUpdateAt("http://" + server.getHostName() + ":" + server.getPort());
            settle();
            waitForToast("网络访问失败");
            assertTrue(main.findViewById(R.id.updata_error).isShown());
            assertFalse(main.findViewById(R.id.updata_pb).isShown());
            main.findViewById(R.id.updata_error).performClick();
            settle();
            waitForToast("已经是最新版本");
            assertFalse(main.findViewById(R.id.updata_pb).isShown());
        }
    }

    @Test
    public void updateLeftWhileDownloading() throws Exception {
        CountDownLatch open = new CountDownLatch(1);
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    if (request.getPath().endsWith(".apk")) {
                        open.await();
                        return new MockResponse().setBody("apk");
                    }
                    return new MockResponse().setBody("{\"code\":\"20000\",\"dataList\":[{\"version_name\":\"1.1\",\"version_url\":\""
                            + server.url("/download/carnet-1.1.apk") + "\"}]}");
                }
            });
            String backendUrl = URLAdd.BASEURL;
            MainActivity main = openUpdateAt("http://" + server.getHostName() + ":" + server.getPort());
            waitFor("the new version", () -> shows(main, "最新版本: 1.1"));
            tap(main, "立即更新");
            URLAdd.BASEURL = backendUrl;
            main.onBackPressed();
            open.countDown();
            settle();
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
    }
}
