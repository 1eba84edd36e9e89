package com.telredor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.Circle;
import com.telredor.www.Activity.EnclosureActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geofence (电子围栏): opened from the home screen; search and pick a centre, pick a radius and
 * the type, switch the fence on and off, and reopen the screen to see what was saved.
 */
public class EnclosureTest extends AppTestBase {

    private MainActivity main;

    /** Taps 电子围栏 on the home page and waits for the saved fence to load. */
    private EnclosureActivity openEnclosure(String shown) {
        tap(main, "电子围栏");
        EnclosureActivity a = (EnclosureActivity) followNext();
        waitFor("fence loaded", () -> shows(a, shown));
        return a;
    }

    /** The fence circle the screen drew (the map draws nothing here, so it is read from the screen). */
    private static Circle circle(EnclosureActivity a) throws Exception {
        Field f = EnclosureActivity.class.getDeclaredField("mCircle");
        f.setAccessible(true);
        return (Circle) f.get(a);
    }

    private JSONObject fence(int uid) throws Exception {
        return call("GET", "electronicFenceMini/" + uid + "&1", null).getJSONObject("data").getJSONObject("entities");
    }

    private static boolean checked(Activity a, String text) {
        return ((RadioButton) findText(a.getWindow().getDecorView(), text)).isChecked();
    }

    /** A signed-in user with one device, on the home page. */
    private int homeWithDevice(String phone, String password, String name) throws Exception {
        int uid = signedIn(phone, password, name);
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch(MainActivity.class);
        waitFor("home loaded", () -> shows(main, name + "的车"));
        return uid;
    }

    /** Picks a radius from the list the radius arrow opens. */
    private void pickRadius(EnclosureActivity a, String km) {
        tap(a, "选择");
        Dialog d = ShadowDialog.getLatestDialog();
        View row = findText(d.getWindow().getDecorView(), km);
        ((View) row.getParent()).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Removes the device as the user does on another phone (the backend asks for the token). */
    private void removeDevice(int uid) throws IOException {
        Request r = new Request.Builder().url(URLAdd.BASEURL + "/Car-net/user/delImei/" + uid + "&1")
                .addHeader("Authorization", "Bearer " + new SPUtil(app).getString("token", "")).build();
        OkHttpUtil.okHttpClient.newCall(r).execute().close();
    }

    @Test
    public void setsFenceSwitchesItOffAndShowsItAgain() throws Exception {
        int uid = signedIn("13800000007", "secret7", "小周");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch(MainActivity.class);
        waitFor("home loaded", () -> shows(main, "小周的车"));

        // no fence yet: the device's address, 5 km around the device
        EnclosureActivity a = openEnclosure("北京市朝阳区建国路87号");
        assertTrue(shows(a, "开启围栏") && shows(a, "5"));
        assertEquals(5000, circle(a).getRadius(), 0.1);
        assertEquals(116.4716, circle(a).getCenter().longitude, 1e-6);
        assertTrue(checked(a, "进入"));

        // a cleared centre is refused before anything is sent
        type(a, R.id.enclosure_et_center, "");
        tap(a, "开启围栏");
        waitForToast("请选择正确地址");
        assertEquals(View.GONE, a.findViewById(R.id.enclosure_pb).getVisibility());

        // search a place and pick it
        type(a, R.id.enclosure_et_center, "天安");
        RecyclerView rv = a.findViewById(R.id.enclosure_rv);
        waitFor("places", () -> rv.getVisibility() == View.VISIBLE && shows(a, "天安门"));
        tap(a, "天安门");
        assertEquals(39.9087, circle(a).getCenter().latitude, 1e-6);

        // the radius list
        tap(a, "选择");
        Dialog d = ShadowDialog.getLatestDialog();
        View row = findText(d.getWindow().getDecorView(), "15");
        ((View) row.getParent()).performClick();
        shadowOf(app.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(15000, circle(a).getRadius(), 0.1);

        tap(a, "离开");
        tap(a, "开启围栏");
        waitFor("fence on", () -> shows(a, "关闭围栏"));
        assertTrue(shows(a, "天安门") && shows(a, "15") && shows(a, "离开"));
        JSONObject f = fence(uid);
        assertEquals("天安门", f.getString("center_address"));
        assertEquals(2, f.getIntValue("radius"));
        assertEquals(1, f.getIntValue("type"));
        assertEquals(0, f.getIntValue("status"));
        a.finish();

        // reopened while on: the summary; switching off keeps the type in the form
        EnclosureActivity b = openEnclosure("天安门");
        assertTrue(shows(b, "关闭围栏") && shows(b, "15") && shows(b, "离开"));
        tap(b, "关闭围栏");
        waitFor("fence off", () -> b.findViewById(R.id.enclosure_pb).getVisibility() == View.GONE);
        assertTrue(shows(b, "开启围栏"));
        assertEquals(1, fence(uid).getIntValue("status"));
        assertTrue(checked(b, "离开"));
        b.finish();

        // reopened while off: the form holds the saved fence, and saves it as it was
        EnclosureActivity c = openEnclosure("天安门");
        assertTrue(shows(c, "开启围栏") && shows(c, "15") && checked(c, "离开"));
        tap(c, "开启围栏");
        waitFor("fence on", () -> shows(c, "关闭围栏"));
        assertTrue(shows(c, "离开"));
        assertEquals(1, fence(uid).getIntValue("type"));
    }

    @Test
    public void errorPageOnEachCallIsToldAndTheScreenGoesOn() throws Exception {
        int uid = homeWithDevice("13800000017", "secret17", "小吴");
        String direct = URLAdd.BASEURL;
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        String broken = URLAdd.BASEURL;

        // the load fails: the retry view, no spinner; the form under it (as a screen reader
        // reaches it) still takes a radius, and switching on fails the same way
        tap(main, "电子围栏");
        EnclosureActivity a = (EnclosureActivity) followNext();
        waitForToast("网络访问失败");
        assertEquals(View.VISIBLE, visibility(a, R.id.enclosure_error));
        assertEquals(View.GONE, visibility(a, R.id.enclosure_pb));
        pickRadius(a, "15");
        assertEquals(15000, circle(a).getRadius(), 0.1);
        type(a, R.id.enclosure_et_center, "天安门");
        tap(a, "开启围栏");
        waitForToast("网络访问失败");
        assertEquals(View.GONE, visibility(a, R.id.enclosure_pb));
        a.finish();

        // the load fails again; with the proxy mended, switching on saves the typed centre
        tap(main, "电子围栏");
        EnclosureActivity b = (EnclosureActivity) followNext();
        waitForToast("网络访问失败");
        URLAdd.BASEURL = direct;
        type(b, R.id.enclosure_et_center, "天安门");
        tap(b, "开启围栏");
        waitFor("fence on", () -> shows(b, "关闭围栏"));
        assertEquals(5000, circle(b).getRadius(), 0.1);
        assertEquals("天安门", fence(uid).getString("center_address"));

        // switching off fails: the retry view
        URLAdd.BASEURL = broken;
        tap(b, "关闭围栏");
        waitForToast("网络访问失败");
        assertEquals(View.VISIBLE, visibility(b, R.id.enclosure_error));
        assertEquals(View.GONE, visibility(b, R.id.enclosure_pb));
    }

    @Test
    public void refusedCallsAreToldWithoutSpinner() throws Exception {
        int uid = homeWithDevice("13800000018", "secret18", "小冯");
        EnclosureActivity a = openEnclosure("北京市朝阳区建国路87号");

        // a blank centre is refused by the backend
        type(a, R.id.enclosure_et_center, " ");
        tap(a, "开启围栏");
        waitForToast("修改失败");
        assertEquals(View.GONE, visibility(a, R.id.enclosure_pb));
        assertTrue(shows(a, "开启围栏"));
        a.finish();

        // the device is removed on another phone: the screen opened again is told so
        removeDevice(uid);
        tap(main, "电子围栏");
        EnclosureActivity b = (EnclosureActivity) followNext();
        waitForToast("id有误");
        assertEquals(View.GONE, visibility(b, R.id.enclosure_pb));
        assertEquals(View.VISIBLE, visibility(b, R.id.enclosure_error));
    }
}
