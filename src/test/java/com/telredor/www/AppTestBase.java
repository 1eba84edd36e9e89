package com.telredor.www;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import carnet.server.Backend;
import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, started afresh in-process
 * for each test, and does the host's part (content providers, starting the activities the app asks
 * for). Helpers find views by the text they show, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;
    protected Application app;
    /** What was thrown on worker threads: on a device each of these would crash the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private HttpServer gateway;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        backend = new Backend();
        URLAdd.BASEURL = "http://localhost:" + backend.start(0);
        URLAdd.WXURL = URLAdd.BASEURL;
        Robolectric.setupContentProvider(razerdp.basepopup.ActivityTracker.class, "com.telredor.www.basepopup.tracker");
    }

    @After
    public void stopBackend() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (gateway != null) {
            gateway.stop(0);
        }
        backend.stop();
        assertEquals("crashes on worker threads", List.of(), crashes);
    }

    /**
     * Puts a gateway in front of the backend for the calls made from now on: each call waits until
     * {@code open} is counted down, then goes on to the backend or, given a page, is answered with
     * HTTP 502 and that page, as a failing proxy answers.
     */
    protected void gateway(CountDownLatch open, String page) throws IOException {
        String backendUrl = URLAdd.BASEURL;
        HttpClient client = HttpClient.newHttpClient();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", ex -> {
            try {
                open.await();
                byte[] body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
                int status = 502;
                if (page == null) {
                    HttpRequest.Builder forward = HttpRequest.newBuilder(URI.create(backendUrl + ex.getRequestURI()))
                            .method(ex.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(ex.getRequestBody().readAllBytes()));
                    ex.getRequestHeaders().forEach((name, values) -> {
                        if (!List.of("connection", "content-length", "host", "expect", "upgrade").contains(name.toLowerCase())) {
                            values.forEach(v -> forward.header(name, v));
                        }
                    });
                    HttpResponse<byte[]> r = client.send(forward.build(), HttpResponse.BodyHandlers.ofByteArray());
                    status = r.statusCode();
                    body = r.body();
                }
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        gateway.start();
        URLAdd.BASEURL = "http://127.0.0.1:" + gateway.getAddress().getPort();
    }

    /** Waits until every call of the app has been answered and handled, then runs what they posted. */
    protected void settle() {
        waitFor("calls answered", () -> OkHttpUtil.okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; network answers come on OkHttp threads. Its
     * clock goes on with real time meanwhile, as on a device, so that frames are drawn.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** Waits for the next activity the app asks to start, and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, and starts it as the system would. */
    protected Activity followNext() {
        Intent next = nextStarted();
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Plays the WeChat app answering the app's auth request: the host's screen goes to the
     * background, WeChat sends its answer to the app's WXEntryActivity as its SDK does, and the
     * host's screen comes back once that activity has finished.
     */
    protected void weChatAnswers(ActivityController<?> host, int errCode, String code) {
        host.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=WECHAT_APP_ID_PLACEHOLDER";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Activity entry = followNext();
        waitFor("the answer handled", entry::isFinishing);
        host.resume();
        shadowOf(app.getMainLooper()).idle();
    }

    /** The first visible TextView showing exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The title in the main toolbar. */
    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.main_tb_title)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view showing this text, or its nearest clickable parent (a labelled panel). */
    protected void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    /** Waits for a toast with this text among those shown since the last one waited for. */
    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Answer of a backend call made directly, as JSON. */
    protected JSONObject call(String method, String path, String json) throws IOException {
        Request.Builder b = new Request.Builder().url(URLAdd.BASEURL + "/Car-net/user/" + path);
        if (json != null) {
            b.method(method, RequestBody.create(json, MediaType.parse("application/json; charset=utf-8")));
        }
        return JSON.parseObject(OkHttpUtil.okHttpClient.newCall(b.build()).execute().body().string());
    }

    /**
     * Registers an account on the backend and stores what the app's login screen stores after
     * logging in with it, as a user who logged in earlier. Returns the user id.
     */
    protected int signedIn(String phone, String password, String name) throws IOException {
        call("GET", "sendCode/" + phone + "&0", null);
        call("GET", "checkCode/" + phone + "&" + backend.lastCode(phone) + "&0", null);
        call("POST", "register", "{\"mobile_phone\":\"" + phone + "\",\"password\":\"" + password
                + "\",\"user_name\":\"" + name + "\"}");
        JSONObject data = call("POST", "login", "{\"mobile_phone\":\"" + phone + "\",\"password\":\""
                + password + "\"}").getJSONObject("data");
        SPUtil sp = new SPUtil(app);
        sp.putInt("userid", data.getIntValue("userId"));
        sp.putString("token", data.getString("token"));
        sp.putString("phonenum", phone);
        sp.putString("password", password);
        sp.putInt("labelid", data.getIntValue("labelid"));
        return data.getIntValue("userId");
    }
}
