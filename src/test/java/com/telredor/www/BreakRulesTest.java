package com.telredor.www;


import android.view.View;

import com.telredor.www.Activity.MainActivity;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Violations (违章查询): home → the user's cars → a car → its violation records, at most once an
 * hour; a car lacking plate, engine number or VIN is refused.
 */
public class BreakRulesTest extends AppTestBase {

    private MainActivity main;

    /** From the home page: 违章查询, then the car showing this text. */
    private void openCar(String car) {
        tap(main, "违章查询");
        waitFor("cars", () -> shows(main, car));
        tap(main, car);
    }

    @Test
    public void listsRecordsOncePerHourAndRefusesIncompleteCar() throws Exception {
        int uid = signedIn("13800000008", "secret8", "小吴");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        main = launch(MainActivity.class);
        waitFor("home loaded", () -> shows(main, "小吴的车"));

        // car 1 has no plate yet
        openCar("车架号LSVAA4182E2100001");
        waitForToast("车辆信息不正确");
        assertEquals("我的车库", title(main));
        main.onBackPressed();
        // The home page asks the server again; its buttons know the car once the answer shows.
        waitFor("home", () -> shows(main, "小吴的车"));

        call("PUT", "updateCar", "{\"carid\":1,\"car_number\":\"京A12345\"}");
        openCar("京A12345");
        waitFor("records", () -> shows(main, "驾驶机动车违反道路交通信号灯通行的"));
        assertEquals("违章查询", title(main));
        assertTrue(shows(main, "(北京)朝阳区建国路大望桥西") && shows(main, "机动车违反规定停放、临时停车的"));

        // back to the cars and ask again
        main.findViewById(R.id.main_tb_back).performClick();
        waitFor("cars", () -> shows(main, "京A12345"));
        tap(main, "京A12345");
        waitForToast("一小时内只能查询一次违章信息,请稍后再试!");
    }

    @Test
    public void anErrorPageShowsTheErrorView() throws Exception {
        int uid = signedIn("13800000008", "secret8", "小吴");
        call("GET", "saveImei/" + uid + "&862106040000011", null);
        call("PUT", "updateCar", "{\"carid\":1,\"car_number\":\"京A12345\"}");
        main = launch(MainActivity.class);
        waitFor("home loaded", () -> shows(main, "小吴的车"));
        tap(main, "违章查询");
        waitFor("cars", () -> shows(main, "京A12345"));
        gateway(new CountDownLatch(0), "<html>502 Bad Gateway</html>");
        tap(main, "京A12345");
        waitForToast("网络访问失败");
        assertEquals(View.VISIBLE, main.findViewById(R.id.breakrules_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.breakrules_pb).getVisibility());
    }
}
