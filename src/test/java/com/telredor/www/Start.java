package com.telredor.www;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a launcher would do it: starts the app's launcher activity, lets its timer
 * fire, starts each activity the app asks for, then saves a PNG of the screen reached
 * (target/screen.png) and prints the texts shown there. With -Dlogin=phone:password it first
 * leaves on the device what an earlier login of that account on the backend would have stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String login = System.getProperty("login");
        if (login != null && login.contains(":")) {
            storeEarlierLogin(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(intent);
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        // The app's own timers and network answers run on real threads: wait until the screen
        // has stayed the same for three seconds.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(app.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (target/screen.png)");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Logs in on the backend and stores what the app's login screen stores after a login. */
    private static void storeEarlierLogin(String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLAdd.BASEURL + "/Car-net/user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        JSONObject body = new JSONObject();
        body.put("mobile_phone", phone);
        body.put("password", password);
        c.getOutputStream().write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("Earlier login of " + phone + ": " + answer.getString("code"));
        JSONObject data = answer.getJSONObject("data");
        if (data != null) {
            SPUtil sp = new SPUtil(RuntimeEnvironment.getApplication());
            sp.putInt("userid", data.getIntValue("userId"));
            sp.putString("token", data.getString("token"));
            sp.putString("phonenum", phone);
            sp.putString("password", password);
            sp.putInt("labelid", data.getIntValue("labelid"));
        }
    }
}
