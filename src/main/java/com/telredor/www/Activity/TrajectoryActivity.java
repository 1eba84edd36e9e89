package com.telredor.www.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows one recorded trip, whose id comes in the int extra "id", as a line on the map with a
 * marker at the start and at the end.
 */
public class TrajectoryActivity extends AppCompatActivity {

    private String TAG = "轨迹";
    private MapView mMapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectory);
        mMapView = (MapView) findViewById(R.id.trajectory_mapview);
        //地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        findViewById(R.id.trajectory_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadTrack(getIntent().getIntExtra("id", 0));
    }

    private void loadTrack(int id) {
        String url = URLAdd.BASEURL + "/Car-net/user/trackPoints/" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                HttpJsonClass hjc = HttpJsonClass.parse(result);
                final String code = hjc.getCode();
                final String dataList = hjc.getDataList();
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == null) {
                            ToastUtil.ShortToast("网络访问失败");
                        } else if (code.equals("20000") && dataList != null) {
                            drawTrack(dataList);
                        } else {
                            ToastUtil.ShortToast("查询失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws the points, in order, as a line with a start and an end marker, and moves the
     * camera to the start.
     */
    private void drawTrack(String dataList) {
        List<LatLng> points = new ArrayList<>();
        for (JSONObject point : JSON.parseArray(dataList, JSONObject.class)) {
            points.add(new LatLng(point.getDoubleValue("latitude"), point.getDoubleValue("longitude")));
        }
        if (points.isEmpty()) {
            ToastUtil.ShortToast("查询失败");
            return;
        }
        LatLng start = points.get(0);
        LatLng end = points.get(points.size() - 1);
        aMap.addPolyline(new PolylineOptions().addAll(points).width(10));
        aMap.addMarker(new MarkerOptions().position(start).title("起点"));
        aMap.addMarker(new MarkerOptions().position(end).title("终点"));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 13));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
