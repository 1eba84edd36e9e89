/*
 * Shows the car's latest dashboard readings and position on an AMap navigation view, and lets the
 * user pick a destination through a keyword place search. onCreate runs initView, loadData,
 * initData and initAction in that order. loadData makes one HTTP request with the stored user and
 * device ids. Its callback parses the reply, fills the reading views and drops a start marker on
 * the UI thread. Text typed in the search box starts PoiSearch queries whose results fill a
 * RecyclerView. Picking a row moves the camera and replaces the single destination marker. The
 * navigation engine and navi-view callbacks are implemented, but all of them are empty.
 */
package com.telredor.www.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.RouteSearch;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.telredor.www.Adapter.PositionAdapter;
import com.telredor.www.MyWidget.PositionButton;
import com.telredor.www.ObjcetClass.DataPosition;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the place-search listener, the navigation-engine listener and the navi-view listener at
 * once. initView registers it with the map view and the navigation engine, and onDestroy
 * unregisters it from the engine.
 */
public class PositionMapActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener, AMapNaviListener, AMapNaviViewListener {

    private String TAG = "位置导航";
    /**
     * Controls whether a non-empty text change shows the result list. When it is false, the next
     * change hides the list and then sets it to true, so the edit after that shows the list.
     */
    private boolean mIsRvShow;
    private RouteSearch routeSearch;
    private EditText mPositionmapEtPOI;
    private ConstraintLayout mPositionIvSearch;
    private TextView mPositionTvSpeed;
    private TextView mPositionTvRpm;
    private TextView mPositionTvAccelerate;
    private TextView mPositionTvCoolant;
    private TextView mPositionTvMileage;
    private TextView mPositionTvDecelerate;
    /**
     * Raw body of the position response. It is written on the OkHttp callback thread.
     */
    private String mResult;
    private PositionButton mFirstRoute;
    private PositionButton mSecondRoute;
    private PositionButton mThirdlyRoute;
    AMapNavi mAMapNavi;
    AMapNaviView mMapView;
    AMap aMap;
    private ConstraintLayout mPositionClShow;
    private RecyclerView mPositionRv;
    /**
     * Latest query sent by doSearchQuery. onPoiSearched compares each result's query with it.
     */
    PoiSearch.Query query;
    PoiSearch poiSearch;
    private String keyWord;
    /**
     * Car position from the backend reply, parsed from text in the UI-thread block of loadData.
     */
    private double mStardtLatitude;
    private double mStartLongitude;
    /**
     * Coordinates of the place most recently picked from the result list.
     */
    private double mEndLongitude;
    private double mEndLatitude;
    /**
     * Read from SPUtil in initView, with 0 when the key is absent. Both go into the position
     * request URL.
     */
    private int mUserid;
    private int mImeiid;
    private LatLng mStartlatLng;
    /**
     * At most one destination marker exists. Picking another place destroys the old marker before
     * adding the new one.
     */
    private Marker mEndMarker;
    private Marker mStartMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_map);
        //初始化视图
        initView(savedInstanceState);

        //网络请求数据
        loadData();


        //初始化数据
        initData();

        //初始化事件
        initAction();

    }

    private void initView(Bundle savedInstanceState) {
        // The ids must be read before loadData builds its URL from them.
        mUserid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);
        mImeiid = new SPUtil(UIUtils.getContext()).getInt("imeiid", 0);

        mPositionTvSpeed = (TextView) findViewById(R.id.position_tv_speed);
        mPositionTvRpm = (TextView) findViewById(R.id.position_tv_rpm);
        mPositionTvAccelerate = (TextView) findViewById(R.id.position_tv_accelerate);
        mPositionTvCoolant = (TextView) findViewById(R.id.position_tv_coolant);
        mPositionTvMileage = (TextView) findViewById(R.id.position_tv_mileage);
        mPositionTvDecelerate = (TextView) findViewById(R.id.position_tv_decelerate);
        mPositionClShow = (ConstraintLayout) findViewById(R.id.position_cl_show);
        mPositionRv = (RecyclerView) findViewById(R.id.positionmap_rv_rv);
        mPositionIvSearch = (ConstraintLayout) findViewById(R.id.position_iv_search);
        // The readings panel starts hidden. Nothing in this class shows it again.
        mPositionClShow.setVisibility(View.GONE);

        mMapView = (AMapNaviView) findViewById(R.id.position_amapview);
        // The navi view must get onCreate with the saved state before getMap is called. The other
        // lifecycle overrides forward the matching events to it.
        mMapView.onCreate(savedInstanceState);
        mMapView.setAMapNaviViewListener(this);
        // 初始化
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
        mFirstRoute = (PositionButton) findViewById(R.id.position_mw_first);
        mSecondRoute = (PositionButton) findViewById(R.id.position_mw_second);
        mThirdlyRoute = (PositionButton) findViewById(R.id.position_mw_thirdly);
        mPositionmapEtPOI = (EditText) findViewById(R.id.positionmap_et_poisearch);
        // aMap is taken from the view once and reused for all later camera moves and markers.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    /**
     * Sends one GET for the car's latest readings. The reply's code decides what the screen does.
     */
    private void loadData() {
        Logger.i(TAG + "第一次发送请求", mUserid + "    " + mImeiid);
        //封装请求地址
        String url = URLAdd.BASEURL + "/Car-net/user/Gps/" + mUserid + "&" + mImeiid;
        Request request = new Request.Builder().url(url).build();
        //请求后台获取数据
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. The views keep whatever the layout shows.
                Logger.i(TAG, "onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //读取返回的数据并打印
                mResult = response.body().string();
                Logger.i(TAG, "onResponse: " + mResult);
                //分析数据
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                //获取响应状态码
                final String code = hjc.getCode();
                // A reply without a code shows a short failure toast. Codes that none of the
                // branches below match are ignored.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    //响应成功
                } else if (code.equals("20000")) {
                    //获取响应数据---Json数据---obj
                    final DataPosition dataPosition = JSON.parseObject(hjc.getData(), DataPosition.class);
                    //使用UI线程更新数据
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, dataPosition.toString());
                            mPositionTvSpeed.setText(dataPosition.getSpeed());
                            mPositionTvRpm.setText(dataPosition.getRpm());
                            // Appending "" turns the count into a String. TextView.setText with a
                            // plain int would be read as a string resource id.
                            mPositionTvAccelerate.setText(dataPosition.getAccelerateNumber() + "");
                            mPositionTvCoolant.setText(dataPosition.getCoolantTemperature());
                            mPositionTvMileage.setText(dataPosition.getMileage());
                            mPositionTvDecelerate.setText(dataPosition.getDecelerateNumber() + "");

                            // The coordinates come as text and are parsed here. The camera jumps
                            // to the car at zoom level 13.
                            mStardtLatitude = Double.valueOf(dataPosition.getLatitude());
                            mStartLongitude = Double.valueOf(dataPosition.getLongitude());
                            mStartlatLng = new LatLng(mStardtLatitude, mStartLongitude);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mStartlatLng, 13));
                            MarkerOptions markerOption = new MarkerOptions();
                            markerOption.position(mStartlatLng);
                            markerOption.draggable(false);    //设置Marker不可拖动
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bluecar)));
                            markerOption.setFlat(true);    //设置Marker平贴地图效果
                            // loadData runs once per onCreate, so one start marker is added for
                            // each successful reply.
                            mStartMarker = aMap.addMarker(markerOption);

                        }
                    });
                } else if (code.equals("21007")) {
                    // For this code the posted Runnable does nothing, and the branch after it
                    // posts nothing at all.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else if (code.equals("21006")) {
                } else if (code.equals("21004")) {
                    // Shows the expired-login toast and closes this screen, both on the UI thread.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, "请求头token验证失败");
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            finish();
                        }
                    });
                } else if (code.equals("21005")) {
                    // Posts the toast, then calls finish directly from the callback thread instead
                    // of inside the Runnable.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("验证token,失败");
                        }
                    });
                    finish();
                } else if (code.equals("20001")) {
                    // Only a toast is shown. The readings and the map stay as they are.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("盒子没有插上");
                        }
                    });
                }
            }
        });
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed together with the activity.
        mMapView.onDestroy();
        // The navigation engine is app-wide, so it would keep this screen alive as a listener.
        mAMapNavi.removeAMapNaviListener(this);
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 同步地图生命周期
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into outState. That bundle comes back to
        // mMapView.onCreate in initView.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Wires the search box and the search button to the result list. Only the text watcher and the
     * box click start searches.
     */
    private void initData() {
        mPositionmapEtPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change starts a new search. Trace: the first character typed
                // finds mIsRvShow false, so the list is hidden and the flag becomes true. The
                // second character then shows the list.
                keyWord = String.valueOf(s);
                if (keyWord.length() > 0) {
                    doSearchQuery(keyWord);
                    if (mIsRvShow) {
                        mPositionRv.setVisibility(View.VISIBLE);
                    }else{
                        mPositionRv.setVisibility(View.GONE);
                    }
                    mIsRvShow = true;
                } else {
                    // Clearing the box hides the list but leaves mIsRvShow unchanged.
                    mPositionRv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //点击输入框时按当前内容查询
        mPositionmapEtPOI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap re-runs the search for the current text and always shows the list,
                // whatever mIsRvShow says.
                keyWord = mPositionmapEtPOI.getText().toString();
                if (keyWord.length() > 0) {
                    doSearchQuery(keyWord);
                    //显示内容
                    mPositionRv.setVisibility(View.VISIBLE);
                } else {
                    mPositionRv.setVisibility(View.GONE);
                }
            }
        });

        //搜索按钮切换结果列表的显示
        mPositionIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处理点击
                if (mPositionRv.getVisibility() == View.VISIBLE) {
                    mPositionRv.setVisibility(View.GONE);
                } else {
                    mPositionRv.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Asks for the first page of at most 5 places matching the text, with empty type and city
     * strings. The result arrives in onPoiSearched.
     */
    protected void doSearchQuery(String searchText) {
        Logger.i("导航", searchText);
        query = new PoiSearch.Query(searchText, "", "");
        query.setPageSize(5);
        query.setPageNum(1);
        // A new PoiSearch is built for every call. Only a result for the latest query replaces the
        // list adapter; an answer to an earlier keystroke is dropped.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {

        // The code takes only rCode 1000 as a usable result. Any other code hides the list and
        // shows a failure toast.
        if (rCode == 1000) {
            if (!query.equals(result.getQuery())) {
                return;
            }
            Logger.i(TAG, result.getPois().toString());
            //展示rv
            final ArrayList<PoiItem> item = result.getPois();
            if (result.getPois() != null) {
                // Each accepted result gets a new layout manager and a new adapter. The adapter
                // holds this result's list, so a row position always indexes the list it was built
                // from.
                mPositionRv.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
                mPositionRv.setAdapter(new PositionAdapter(UIUtils.getContext(), item, new PositionAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (mEndMarker!=null){
                            mEndMarker.destroy();
                        }
                        // setText fires onTextChanged synchronously. That starts a search for the
                        // chosen title, and with mIsRvShow cleared first it hides the list; the
                        // next edit shows it again.
                        mIsRvShow = false;
                        mPositionmapEtPOI.setText(item.get(position).getTitle());
                        // The destination is read from the picked row's LatLonPoint after the text
                        // has been replaced.
                        mEndLatitude = item.get(position).getLatLonPoint().getLatitude();
                        mEndLongitude = item.get(position).getLatLonPoint().getLongitude();
                        final LatLng  endlatLng = new LatLng(mEndLatitude, mEndLongitude);

                        // The camera jumps to the destination at zoom 13, the same zoom used for
                        // the car's start position.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endlatLng, 13));
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(endlatLng);
                        markerOption.draggable(false);    //设置Marker不可拖动
                        markerOption.icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.mipmap.icon_yellocar)));
                        markerOption.setFlat(true);    //设置Marker平贴地图效果
                        mEndMarker = aMap.addMarker(markerOption);
                    }
                }));
            }
        } else {
            mPositionRv.setVisibility(View.GONE);
            ToastUtil.ShortToast("查询失败");
        }
    }


    /**
     * Runs last in onCreate and sets nothing up.
     */
    private void initAction() {
    }

    /**
     * From here to the end of the class, the navigation engine and navi-view callbacks have empty
     * bodies, except onNaviBackClick, which returns false.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }


    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviCancel() {

    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {
    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {
    }

    @Override
    public void onNaviViewShowMode(int i) {

    }

    /**
     * doSearchQuery starts keyword searches with searchPOIAsyn, whose results arrive in
     * onPoiSearched, not here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
    }
}
