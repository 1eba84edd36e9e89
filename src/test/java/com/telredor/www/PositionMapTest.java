package com.telredor.www;

import android.widget.EditText;

import com.amap.api.maps.model.Marker;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Activity.PositionMapActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Position map: the device's readings and position from Gps, and a place search whose pick is
 * marked on the map. The host starts the screen directly (nothing in the app does).
 */
public class PositionMapTest extends AppTestBase {

    /** A marker the screen placed (the map draws nothing here, so it is read from the screen). */
    private static Marker marker(PositionMapActivity a, String field) throws Exception {
        Field f = PositionMapActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Marker) f.get(a);
    }

    @Test
    public void showsReadingsAndMarksPickedPlace() throws Exception {
        int uid = signedIn("13800000009", "secret9", "小郑");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        MainActivity main = launch(MainActivity.class);
        waitFor("home loaded", () -> shows(main, "小郑的车"));

        PositionMapActivity a = launch(PositionMapActivity.class);
        waitFor("readings", () -> shows(a, "780"));
        assertTrue(shows(a, "0") && shows(a, "3") && shows(a, "88") && shows(a, "12.6") && shows(a, "2"));
        assertEquals(116.4716, marker(a, "mStartMarker").getPosition().longitude, 1e-6);

        ((EditText) a.findViewById(R.id.positionmap_et_poisearch)).setText("西湖");
        tap(a, "搜索");
        waitFor("places", () -> shows(a, "杭州市 西湖区"));
        tap(a, "灵隐寺");
        assertEquals(120.0971, marker(a, "mEndMarker").getPosition().longitude, 1e-6);
        assertEquals("灵隐寺", ((EditText) a.findViewById(R.id.positionmap_et_poisearch)).getText().toString());
    }

    @Test
    public void errorPageIsTold() throws Exception {
        signedIn("13800000019", "secret19", "小陈");
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        launch(PositionMapActivity.class);
        waitForToast("网络访问失败");
    }
}
