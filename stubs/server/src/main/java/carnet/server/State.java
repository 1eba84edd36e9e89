/*
 * Stand-in for the Car-net app's backend (the real server can't be had): its in-memory state.
 */
package carnet.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's state: what backend-data.json holds (devices with their cars, trips and
 * alerts; a demo account; cards; messages; violations; versions) plus what the calls add (users, bindings, fences,
 * cards added, SMS codes, uploaded images). Nothing is saved.
 */
final class State {

    /** A registered user. */
    static final class User {
        int id;
        String phone, password, name, sex = "男", weixin = "nil", headImg, token;
        int point, labelid;
        /** Bound device ids, in binding order; current is one of them, or 0. */
        final List<Integer> devices = new ArrayList<>();
        int current;
        long lastWeizhang;
        int images;
    }

    /** A warranty card added by a user. */
    static final class Card {
        int id, userId;
        String card;
    }

    final JSONObject data;
    final Map<Integer, JSONObject> devices = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    /** Device id to the id of the user it is bound to. */
    final Map<Integer, Integer> owners = new HashMap<>();
    /** Device id to its fence: center_address, latitude, longitude, radius, status, type. */
    final Map<Integer, JSONObject> fences = new HashMap<>();
    /** Phone to the last code sent to it: {code, type}. */
    final Map<String, String[]> codes = new HashMap<>();
    /** "phone&type" after checkCode succeeded, until register (0) or setPassword (1) uses it. */
    final Set<String> verified = new HashSet<>();
    final List<Card> cards = new ArrayList<>();
    /** "userId-n" to the decoded bytes of an uploaded head image. */
    final Map<String, byte[]> images = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextUserId = 1, nextCardId = 1;

    State() {
        try (InputStream in = State.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) {
                throw new IllegalStateException("backend-data.json is not on the class path");
            }
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JSONObject d : objects(data.getJSONArray("devices"))) {
            devices.put(d.getIntValue("id"), d);
        }
        for (JSONObject o : objects(data.getJSONArray("users"))) {
            User u = new User();
            u.id = o.getIntValue("id");
            u.phone = o.getString("mobile_phone");
            u.password = o.getString("password");
            u.name = o.getString("user_name");
            u.point = o.getIntValue("point");
            u.labelid = data.getIntValue("defaultLabelid");
            u.headImg = data.getString("defaultHeadImg");
            users.put(u.id, u);
        }
    }

    /** The items of a JSON array as objects (an empty list for null). */
    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone != null && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** A new user with that name, the default label and head image, and no phone yet. */
    User addUser(String name) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.labelid = data.getIntValue("defaultLabelid");
        u.headImg = data.getString("defaultHeadImg");
        users.put(u.id, u);
        return u;
    }

    JSONObject deviceByImei(String imei) {
        for (JSONObject d : devices.values()) {
            if (d.getString("imei").equals(imei)) {
                return d;
            }
        }
        return null;
    }

    /** The device if it is bound to that user, else null. */
    JSONObject owned(User u, int deviceId) {
        return u != null && u.devices.contains(deviceId) ? devices.get(deviceId) : null;
    }

    JSONObject car(int carId) {
        for (JSONObject d : devices.values()) {
            JSONObject car = d.getJSONObject("car");
            if (car != null && car.getIntValue("car_id") == carId) {
                return car;
            }
        }
        return null;
    }

    JSONObject trip(int tripId) {
        for (JSONObject d : devices.values()) {
            for (JSONObject t : objects(d.getJSONArray("trips"))) {
                if (t.getIntValue("id") == tripId) {
                    return t;
                }
            }
        }
        return null;
    }

    JSONObject alert(int alertId) {
        for (JSONObject d : devices.values()) {
            for (JSONObject a : objects(d.getJSONArray("alerts"))) {
                if (a.getIntValue("id") == alertId) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The fence of a device; unset (empty center_address, status 1 = off) until updateFence. */
    JSONObject fence(int deviceId) {
        JSONObject f = fences.get(deviceId);
        if (f == null) {
            f = new JSONObject(true);
            f.put("center_address", "");
            f.put("latitude", "");
            f.put("longitude", "");
            f.put("radius", 0);
            f.put("status", 1);
            f.put("type", 0);
            fences.put(deviceId, f);
        }
        return f;
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }
}
