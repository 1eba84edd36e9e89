/*
 * Robolectric tests that drive the home tab of MainActivity for a signed-in user with one bound
 * device: vehicle check, route navigation and trip history. Each test starts from homeWithCar,
 * then taps labelled controls and waits on views or toasts rather than sleeping. Trip pages are
 * fetched by scrolling the list to its end and advancing the main looper past the app's delay. The
 * error test swaps URLAdd.BASEURL between the backend and the error page set up by gateway, so
 * chosen calls fail and the following ones succeed.
 */
package com.telredor.www;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AmapRouteActivity;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.TrajectoryActivity;
import com.telredor.www.Utils.URLAdd;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's features for a user whose device is in a car: vehicle check, navigation and trips.
 */
public class HomeFeaturesTest extends AppTestBase {

    /**
     * Granted by tests that need navigation to go straight to the route page; without them the tap
     * first opens the permission request screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Signs a user in, binds one IMEI to them through the backend, launches the home screen and
     * blocks until the car name shows, so later taps act on loaded data. Tests that want
     * permissions grant them before calling this.
     */
    private Activity homeWithCar() throws Exception {
        int uid = signedIn("13800000001", "abc123", "张三");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        Activity main = launch(MainActivity.class);
        waitFor("home", () -> shows(main, "张三的车"));
        return main;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false, and an id absent from the current
     * layout makes findViewById return null and this throw.
     */
    private boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone screen tall enough for the fault list
    public void vehicleCheckShowsTheDeviceAndFoldsItsPanels() throws Exception {
        Activity main = homeWithCar();
        tap(main, "车辆检测");
        waitFor("check result", () -> shows(main, "32586Km") && shows(main, "电瓶电压: 12.6V")
                && shows(main, "P0420 三元催化器效率低于阈值（第1列）") && shows(main, "P0171 系统过稀（第1列）"));

        tap(main, "车辆状态");
        // The first tap on a panel header folds it (panel hidden, divider line shown); the second
        // tap restores both.
        assertTrue(!visible(main, R.id.checkcar_cl_v) && visible(main, R.id.checkcar_iv_line));
        tap(main, "车辆状态");
        assertTrue(visible(main, R.id.checkcar_cl_v) && !visible(main, R.id.checkcar_iv_line));
        tap(main, "车辆故障");
        assertTrue(!visible(main, R.id.checkcar_rv));
        tap(main, "车辆故障");
        assertTrue(visible(main, R.id.checkcar_rv));
    }

    @Test
    public void navigationOpensTheRoutePageWithPermissions() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity main = homeWithCar();
        tap(main, "位置导航");
        assertTrue(followNext() instanceof AmapRouteActivity);
    }

    @Test
    public void navigationRefusedPermissionsToast() throws Exception {
        Activity main = homeWithCar();
        tap(main, "位置导航");
        // AndPermission asks through its BridgeActivity; the user refuses there.
        Activity bridge = followNext();
        // Every requested permission is answered DENIED with the same request code, so the bridge
        // reports a refusal back to the app.
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(shadowOf(bridge).getLastRequestedPermission().requestCode, asked, refused);
        waitForToast("没有获得您手机权限");
        // Drains all started intents and checks that none targets the route page; implicit intents
        // have no component and pass.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(AmapRouteActivity.class.getName()));
        }
    }

    /** What the map holds (the 3dmap SDK keeps its overlays, but draws and reports none, here). */
    @SuppressWarnings("unchecked")
    private static Collection<Object> overlays(AMap map) {
        try {
            // Reads the map's private delegate by reflection and returns the values of the first
            // Map-typed field of its overlay layer. Any reflection failure becomes an
            // AssertionError, as does a layer with no Map field.
            Field delegate = AMap.class.getDeclaredField("mapDelegate");
            delegate.setAccessible(true);
            Object layer = ((IAMapDelegate) delegate.get(map)).getGlOverlayLayer();
            for (Field f : layer.getClass().getDeclaredFields()) {
                if (Map.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return ((Map<String, Object>) f.get(layer)).values();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no overlays");
    }

    private void scrollToEnd(RecyclerView list) {
        // With 11 items this scrolls to position 10, the load-more row; the 600 ms idle leaves 100
        // ms past the app's delay.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The app checks for more 500 ms after the list reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void tripsLoadTenAtATimeAndOpenTheirTrack() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity main = homeWithCar();
        tap(main, "历史轨迹");
        waitFor("first page", () -> main.findViewById(R.id.trajevtory_rv_list) != null
                && ((RecyclerView) main.findViewById(R.id.trajevtory_rv_list)).getAdapter() != null);
        RecyclerView list = main.findViewById(R.id.trajevtory_rv_list);
        assertEquals(11, list.getAdapter().getItemCount()); // 10 trips and the load-more row
        assertTrue(shows(main, "2024-06-20 18:05"));
        scrollToEnd(list);
        // 21 is 20 trips plus the load-more row; 24 on the next page is 23 trips plus the row, so
        // the third page held three.
        waitFor("second page", () -> list.getAdapter().getItemCount() == 21);
        scrollToEnd(list);
        waitFor("third page", () -> list.getAdapter().getItemCount() == 24);
        // Clears earlier toasts so the wait only matches the one from this last scroll, and the
        // count check shows nothing was appended.
        ShadowToast.reset();
        scrollToEnd(list);
        waitForToast("已加载全部历史轨迹信息");
        assertEquals(24, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling and idling first lays out row 0 so it has a view holder; its trip has id 1001,
        // passed to the track screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity track = followNext();
        assertTrue(track instanceof TrajectoryActivity);
        assertEquals(1001, track.getIntent().getIntExtra("id", 0));
        AMap map = ((MapView) track.findViewById(R.id.trajectory_mapview)).getMap();
        // Three overlays are expected: two markers for the ends and one 8-point polyline; the cast
        // fails the test if any other overlay type appears.
        waitFor("track drawn", () -> overlays(map).size() == 3);
        List<LatLng> markers = new ArrayList<>();
        for (Object overlay : overlays(map)) {
            if (overlay instanceof Marker) {
                markers.add(((Marker) overlay).getPosition());
            } else {
                assertEquals(8, ((Polyline) overlay).getPoints().size());
            }
        }
        assertTrue(markers.contains(new LatLng(39.9837, 116.316)) && markers.contains(new LatLng(39.9087, 116.4716)));
    }

    @Test
    public void errorPagesShowAsFailedCallsAndAFailedTripPageLoadsOnRetry() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity main = homeWithCar();
        // backendUrl is read before gateway and errorPageUrl after it, so assigning either one
        // selects which server the next call reaches.
        String backendUrl = URLAdd.BASEURL;
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        String errorPageUrl = URLAdd.BASEURL;

        tap(main, "历史轨迹");
        waitFor("the error view", () -> main.findViewById(R.id.trajectory_error) != null
                && visible(main, R.id.trajectory_error) && !visible(main, R.id.trajectory_pb));
        waitForToast("网络访问失败");
        // The backend is restored before tapping retry, so the retry load succeeds and gives the
        // first page.
        URLAdd.BASEURL = backendUrl;
        main.findViewById(R.id.trajectory_error).performClick();
        RecyclerView list = main.findViewById(R.id.trajevtory_rv_list);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        // With the error page set, the load-more call fails and leaves a retry row; the backend is
        // restored before clicking it.
        URLAdd.BASEURL = errorPageUrl;
        scrollToEnd(list);
        waitFor("the load-more failure", () -> findText(list, "加载失败，点击重试") != null);
        waitForToast("网络访问失败");
        URLAdd.BASEURL = backendUrl;
        findText(list, "加载失败，点击重试").performClick();
        waitFor("second page", () -> list.getAdapter().getItemCount() == 21);
        // Position 10 is the first trip of the second page, whose start time proves the retried
        // page loaded.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shows(main, "2024-06-10 02:37"));

        URLAdd.BASEURL = errorPageUrl;
        // Opened with the error page set, the track screen still starts but its track request
        // fails with the toast.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertTrue(followNext() instanceof TrajectoryActivity);
        waitForToast("网络访问失败");

        URLAdd.BASEURL = backendUrl;
        main.onBackPressed();
        waitFor("home", () -> shows(main, "张三的车"));
        // Breaking the calls again after returning home makes the vehicle check fail, so its
        // status panel stays hidden.
        URLAdd.BASEURL = errorPageUrl;
        tap(main, "车辆检测");
        waitForToast("网络访问失败");
        assertTrue(!visible(main, R.id.checkcar_cl_v));
    }
}
