/*
 * Shows and edits a device's electronic fence on an AMap map. On start it reads the stored user
 * and device ids, fetches the fence with a GET, then draws the fence circle, a center marker and a
 * marker at the device's current position. The user picks a center through POI search, a radius
 * from a popup list and an enter or leave type, then submits with a PUT or switches the fence off
 * with another PUT. The fence center (mLatitude, mLongitude), the radius value bei and the map
 * overlays are shared by all these paths. Network callbacks post their view changes back through
 * UIUtils.runOnUIThread.
 */
package com.telredor.www.Activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telredor.www.Adapter.PositionAdapter;
import com.telredor.www.Adapter.RangeAdapter;
import com.telredor.www.ObjcetClass.DataEnclosure;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.CheckUtil;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import razerdp.basepopup.BasePopupWindow;

/**
 * 电子围栏
 */

public class EnclosureActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * Log tag used by every Logger call in this activity.
     */
    private String TAG = "电子围栏";
    private Button mEnclosureBtOn, mEnclosureBtOff;
    private TextView mEnclosureTvCenter, mEnclosureTvRadiusb, mEnclosureTvWay, mEnclosureTvRadius;
    private RecyclerView mEnclosureRv;
    /**
     * mpb is the loading overlay shown while a request runs; mError is the retry view, whose click
     * reruns initData.
     */
    private ConstraintLayout mEnclosureClText, mEnclosureClEdit, mEnclosureClRange, mEnclosureClSearch,
            mEnclosureClArrow, mpb, mError;
    /**
     * mLatitude and mLongitude hold the fence center that every circle is drawn around;
     * mNowLatitude and mNowLongitude hold the device position used only for the car marker and the
     * first camera move.
     */
    private double mLatitude, mLongitude, mNowLatitude, mNowLongitude;
    private int mImeiid;
    private int mUserid;
    private EditText mEnclosureEtCenter;
    private RangePopup mRangePop;
    private RadioButton mEnclosureRbIn, mEnclosureRbOut;
    private RadioGroup mEnclosureRgInout;
    /**
     * mType is 0 for enter and 1 for leave, kept in step with the radio group; mRadius is the
     * index into mRangeList sent to the server, not a distance.
     */
    private int mType = 0, mRadius;
    /**
     * mMarker marks the fence center and mNowMarker the device; both are replaced when data is
     * reloaded.
     */
    Marker mMarker, mNowMarker;
    private MapView mMapView;
    private AMap aMap;
    /**
     * 查询
     */

    PoiSearch poiSearch;
    /**
     * Current radius taken from mRangeList; circles are drawn with radius bei * 1000 meters, so 5
     * gives a 5000 m circle.
     */
    private int bei;
    /**
     * Latest POI query; onPoiSearched compares each result against it so that results for older
     * keywords are dropped.
     */
    PoiSearch.Query query;
    String keyWord;
    Circle mCircle;
    /**
     * Radius choices as strings. The server stores a position in this list, so the order of
     * entries is part of the data format.
     */
    private ArrayList<String> mRangeList;
    /**
     * Raw body of the last fence query, kept as a field because the callback assigns it.
     */
    private String mResult;
    private UiSettings mUiSettings;
    /**
     * Decides whether the next non-empty text change shows the POI list; a pick from the list sets
     * it false so the text it writes does not reopen the list.
     */
    boolean mIsRvShow = false;

    /**
     * Order matters: initData uses mpb, mError and the map set up in initView, and initActe
     * registers listeners on the same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
        initView(savedInstanceState);
        initData();
        initActe();
    }

    /**
     * Builds the radius list and binds the map and all views; it must run before initData and
     * initActe.
     */
    private void initView(Bundle savedInstanceState) {
        mRangeList = new ArrayList<>();
        // Index and value pairs fixed here, e.g. a stored radius index of 3 reads back as "20",
        // meaning 20 km.
        mRangeList.add(0, "5");
        mRangeList.add(1, "10");
        mRangeList.add(2, "15");
        mRangeList.add(3, "20");
        mRangeList.add(4, "30");
        mRangeList.add(5, "50");
        mRangeList.add(6, "75");
        mRangeList.add(7, "100");
        mRangeList.add(8, "150");
        mRangeList.add(9, "250");
        mRangeList.add(10, "500");

        // The map view gets the activity's saved state so it can restore itself; the other
        // lifecycle calls are forwarded further down.
        mMapView = (MapView) findViewById(R.id.enclosure_amapview);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Only the zoom buttons are hidden; gestures keep their defaults.
        mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮


        mEnclosureEtCenter = (EditText) findViewById(R.id.enclosure_et_center);
        mEnclosureClSearch = (ConstraintLayout) findViewById(R.id.enclosure_cl_search);
        mEnclosureClArrow = (ConstraintLayout) findViewById(R.id.enclosure_cl_arrow);
        mEnclosureRbIn = (RadioButton) findViewById(R.id.enclosure_rb_in);
        mEnclosureRbOut = (RadioButton) findViewById(R.id.enclosure_rb_out);
        mEnclosureRgInout = (RadioGroup) findViewById(R.id.enclosure_rg_inout);
        mEnclosureTvRadius = (TextView) findViewById(R.id.enclosure_tv_radius);
        mEnclosureClRange = (ConstraintLayout) findViewById(R.id.enclosure_cl_range);
        mEnclosureClEdit = (ConstraintLayout) findViewById(R.id.enclosure_cl_edit);
        mEnclosureTvCenter = (TextView) findViewById(R.id.enclosure_tv_center);
        mEnclosureTvRadiusb = (TextView) findViewById(R.id.enclosure_tv_radiusb);
        mEnclosureTvWay = (TextView) findViewById(R.id.enclosure_tv_way);
        mEnclosureClText = (ConstraintLayout) findViewById(R.id.enclosure_cl_text);
        mEnclosureBtOn = (Button) findViewById(R.id.enclosure_bt_on);
        mEnclosureBtOff = (Button) findViewById(R.id.enclosure_bt_off);
        mEnclosureRv = (RecyclerView) findViewById(R.id.enclosure_rv);
        mpb = (ConstraintLayout) findViewById(R.id.enclosure_pb);
        mError = (ConstraintLayout) findViewById(R.id.enclosure_error);
    }

    private void initData() {
        // Both ids come from shared preferences and fall back to 0 when missing; they are joined
        // with '&' into the request path.
        mUserid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);
        mImeiid = new SPUtil(UIUtils.getContext()).getInt("imeiid", 0);
        // The loading overlay stays up until a response branch hides it; a code not matched by any
        // branch below leaves it visible.
        mpb.setVisibility(View.VISIBLE);

        //先查询电子围栏数据

        String url = URLAdd.BASEURL + "/Car-net/user/electronicFenceMini/" + mUserid + "&" + mImeiid;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // OkHttp runs these callbacks on a background thread, so every view change is posted with
        // UIUtils.runOnUIThread.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mpb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                    }
                });
                Logger.i(TAG, "onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in mResult and parsed from there.
                mResult = response.body().string();
                Logger.i(TAG, "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A null code means the body carried no usable code; this is shown like a network
                // failure with the retry view.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }

                // 20000 is the success code; the data object is parsed here on the background
                // thread and only views are touched on the UI thread.
                if (code.equals("20000")) {
                    //成功返回数据
                    final DataEnclosure data = JSON.parseObject(hjc.getData(), DataEnclosure.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                            //成功，计算地址范围
                            //展示地址 icon
                            mError.setVisibility(View.GONE);
                            mpb.setVisibility(View.GONE);
                            //设置地址  画出来
                            //更新半径范围

                            if (CheckUtil.isEmpty(data.getEntities().getCenter_address())) {
                                //没有设置过电子围栏,显示默认值
                                stateOff();
                                // The device position is copied only when the server sent one;
                                // otherwise the center and device fields keep their earlier
                                // values, which are 0.0 on a first load.
                                if (CheckUtil.isNotEmpty(data.getLatitude())) {
                                    Logger.i(TAG, data.getLatitude());
                                    mLatitude = mNowLatitude = Double.valueOf(data.getLatitude());
                                    mLongitude = mNowLongitude = Double.valueOf(data.getLongitude());
                                }
                                // The editable center starts at the device's current address with
                                // the first radius, "5", matching index 0 of mRangeList.
                                mEnclosureEtCenter.setText(data.getCurrentAddress());
                                mEnclosureTvRadius.setText("5");
                                bei = 5;

                            } else {
                                //已设置过电子围栏,显示围栏中心与设备当前位置
                                mLatitude = Double.valueOf(data.getEntities().getLatitude());
                                mLongitude = Double.valueOf(data.getEntities().getLongitude());


                                if (CheckUtil.isNotEmpty(data.getLatitude())) {
                                    mNowLatitude = Double.valueOf(data.getLatitude());
                                    mNowLongitude = Double.valueOf(data.getLongitude());
                                }

                                // The stored radius is an index: e.g. 4 reads "30" from
                                // mRangeList, so bei is 30 and the circle 30000 m. An index
                                // outside 0 to 10 makes get throw.
                                bei = Integer.parseInt(mRangeList.get(data.getEntities().getRadius()));
                                // The radio listener registered in initActe fires on this check
                                // and sets mType to match, so a later submit sends the stored
                                // type.
                                mEnclosureRgInout.check(data.getEntities().getType() == 0 ? R.id.enclosure_rb_in : R.id.enclosure_rb_out);
                                // Status 0 means the fence is on: the read-only summary is filled;
                                // otherwise the editable center and radius fields are filled.
                                if (data.getEntities().getStatus() == 0) {
                                    //开启状态
                                    stateOn();
                                    mEnclosureTvRadiusb.setText(mRangeList.get(data.getEntities().getRadius()));
                                    mEnclosureTvCenter.setText(data.getEntities().getCenter_address());
                                    mEnclosureTvWay.setText(data.getEntities().getType() == 0 ? "进入" : "离开");

                                } else {
                                    //关闭
                                    stateOff();
                                    mEnclosureTvRadius.setText(mRangeList.get(data.getEntities().getRadius()));
                                    mEnclosureEtCenter.setText(data.getEntities().getCenter_address());
                                }
                            }

                            Logger.i(TAG, "" + bei);
                            // Overlays are drawn around the fence center; the camera then centers
                            // on the device position at zoom 13.
                            LatLng latLng = new LatLng(mLatitude, mLongitude);
                            // A reload from the retry view replaces the overlays drawn before.
                            if (mCircle != null) {
                                mCircle.remove();
                            }
                            if (mMarker != null) {
                                mMarker.destroy();
                            }
                            if (mNowMarker != null) {
                                mNowMarker.destroy();
                            }
                                /*
                                画圆形
                                 */
                            mCircle = aMap.addCircle(new CircleOptions()
                                    .center(latLng)
                                    .radius(bei * 1000)
                                    .fillColor(Color.parseColor("#4cBDD4F6"))
                                    .strokeColor(Color.parseColor("#4c69AAF9"))
                                    .strokeWidth(10)
                            );

                            //画标记
                            MarkerOptions optionsRlt = new MarkerOptions();
                            optionsRlt.position(latLng);
                            optionsRlt.draggable(false);
                            optionsRlt.icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.drawable.shape_oval_map)));
                            optionsRlt.setFlat(true);
                            mMarker = aMap.addMarker(optionsRlt);

                            //车辆当前位置
                            latLng = new LatLng(mNowLatitude, mNowLongitude);
                            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                            //画标记
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);
                            options.draggable(false);
                            options.icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory
                                            .decodeResource(getResources(), R.mipmap.icon_yellocar)));
                            options.setFlat(true);
                            mNowMarker = aMap.addMarker(options);
                        }
                    });

                } else if (code.equals("21007") || code.equals("21006")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (code.equals("21004")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, "请求头token验证失败");
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            finish();
                        }
                    });
                } else if (code.equals("21005")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("验证token,失败");
                        }
                    });

                    finish();
                } else if (code.equals("20003")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("id有误");
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }


    /**
     * Wires every user action: the radius popup, submit and off buttons, the enter or leave
     * choice, the POI search field and list, and the retry view.
     */
    private void initActe() {
        //设置范围
        mEnclosureClArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is made on each click; its list reads from mRangeList, so the
                // clicked position is an index into that list.
                mRangePop = new RangePopup(UIUtils.getContext());
                mRangePop.setBlurBackgroundEnable(true);
                LinearLayoutManager manager = new LinearLayoutManager(UIUtils.getContext());
                mRangePop.poprv.setVisibility(View.VISIBLE);
                mRangePop.poprv.setLayoutManager(manager);
                mRangePop.poprv.setAdapter(new RangeAdapter(UIUtils.getContext(), mRangeList, new RangeAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        Logger.i(TAG, position + "被点击了");
                        //设置text

                        mEnclosureTvRadius.setText(mRangeList.get(position));
                        // The new radius is applied at once by redrawing the circle around the
                        // current center; nothing is sent until the submit button is pressed.
                        bei = Integer.valueOf(mRangeList.get(position));
                        // The previous circle is removed first so only one fence circle is on the
                        // map. mCircle is still null when no circle was drawn (the load failed).
                        if (mCircle != null) {
                            mCircle.remove();
                        }
                        LatLng latLng = new LatLng(mLatitude, mLongitude);
                        mCircle = aMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(bei * 1000)
                                .fillColor(Color.parseColor("#4cBDD4F6"))
                                .strokeColor(Color.parseColor("#4c69AAF9"))
                                .strokeWidth(10)
                        );
                        //隐藏范围选择
                        mRangePop.dismiss();
                    }
                }));
                mRangePop.poprv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(8)));
                mRangePop.showPopupWindow();
            }
        });
        // Submits the edited fence; see onEnclosure.
        mEnclosureBtOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnclosure();
            }
        });


        // Switches the fence off; see offEnclosure.
        mEnclosureBtOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offEnclosure();

            }
        });

        //选择进入离开
        mEnclosureRgInout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.enclosure_rb_in:
                        mType = 0;
                        break;
                    case R.id.enclosure_rb_out:
                        mType = 1;
                        break;

                    default:
                        mType = 0;
                        break;

                }
            }
        });


        // Each non-empty change starts a new POI search. The list shows only when mIsRvShow was
        // already true, e.g. after a pick sets it false, the picked title hides the list, and the
        // next typed letter shows it.
        mEnclosureEtCenter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyWord = String.valueOf(s);
                if (keyWord.length() > 0) {
                    doSearchQuery(keyWord);
                    if (mIsRvShow) {
                        mEnclosureRv.setVisibility(View.VISIBLE);
                    } else {
                        mEnclosureRv.setVisibility(View.GONE);
                    }
                    mIsRvShow = true;
                } else {
                    mEnclosureRv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A tap on the field searches again for its current text and shows the list, unless the
        // field is empty.
        mEnclosureEtCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord = mEnclosureEtCenter.getText().toString();
                if (keyWord.length() > 0) {
                    doSearchQuery(keyWord);
                    mEnclosureRv.setVisibility(View.VISIBLE);
                } else {
                    mEnclosureRv.setVisibility(View.GONE);
                }
            }
        });

        // Toggles the POI list without starting a new search.
        mEnclosureClSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnclosureRv.getVisibility() == View.VISIBLE) {
                    mEnclosureRv.setVisibility(View.GONE);
                } else {
                    mEnclosureRv.setVisibility(View.VISIBLE);
                }
            }
        });

        // The retry view reruns the whole load, including drawing the circle and both markers
        // again in place of the earlier ones.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载
                initData();
            }
        });


    }

    /**
     * Each call replaces query and poiSearch, so only the most recent query is matched in
     * onPoiSearched; at most five items from page 1 are asked for.
     */
    protected void doSearchQuery(String searchText) {
        Logger.i(TAG, searchText);
        query = new PoiSearch.Query(searchText, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型,第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(5);// 设置每页最多返回多少条poiItem
        query.setPageNum(1);//设置查询页码
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    /**
     * 电子围栏数据提交
     */
    private void onEnclosure() {

        // Sends the edited fence: center text, center coordinates, radius index and type, as a
        // JSON body in a PUT.
        String target = URLAdd.BASEURL + "/Car-net/user/updateFence";
        final String centerText = mEnclosureEtCenter.getText().toString();
        // An empty center stops before any request, so the loading overlay never shows for it.
        if (centerText.isEmpty()) {
            ToastUtil.ShortToast("请选择正确地址");
            return;
        }

        mpb.setVisibility(View.VISIBLE);
        //转化int 判断 获取半径位置
        mRadius = mRangeList.indexOf(mEnclosureTvRadius.getText());
        //包装json
        Map<String, Object> map = new HashMap<>();
        // Both id and imei_id carry the device id.
        map.put("id", mImeiid);

        map.put("imei_id", mImeiid);

        map.put("center_address", centerText);

        map.put("latitude", mLatitude);

        map.put("longitude", mLongitude);

        map.put("radius", mRadius);

        map.put("type", mType);
        String json = JSON.toJSONString(map);
        //okHttp封装put
        RequestBody body = FormBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Logger.i(TAG + "请求body", json);
        Request request = new Request.Builder()
                .put(body)
                .url(target)
                .build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mpb.setVisibility(View.GONE);
                        mError.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Logger.i(TAG, "onResponse: " + responseText);
                HttpJsonClass hjc = HttpJsonClass.parse(responseText);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // On success the view switches to the on state, copies the edit fields into the
                // summary, and redraws the circle in a fainter fill with a wider stroke.
                if (code.equals("20000")) {
                    Logger.i(TAG, "成功");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            stateOn();
                            mEnclosureTvCenter.setText(mEnclosureEtCenter.getText());
                            mEnclosureTvRadiusb.setText(mEnclosureTvRadius.getText());
                            mEnclosureTvWay.setText(mType == 0 ? "进入" : "离开");
                            // Radius text is parsed back to an int, e.g. "50" gives 50 and a 50000
                            // m circle.
                            bei = Integer.valueOf(mEnclosureTvRadius.getText().toString());
                            if (mCircle != null) {
                                mCircle.remove();
                            }
                            LatLng latLng = new LatLng(mLatitude, mLongitude);
                            mCircle = aMap.addCircle(new CircleOptions()
                                    .center(latLng)
                                    .radius(bei * 1000)
                                    .fillColor(Color.parseColor("#33BDD4F6"))
                                    .strokeColor(Color.parseColor("#3369AAF9"))
                                    .strokeWidth(15)
                            );
                        }
                    });
                } else {
                    // Any other code keeps the edit view and shows a toast; the overlays are left
                    // as they are.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches the view to the off state before the request, then sends a PUT carrying only the
     * device id.
     */
    private void offEnclosure() {
        mEnclosureBtOff.setVisibility(View.GONE);
        mEnclosureClText.setVisibility(View.GONE);
        mEnclosureBtOn.setVisibility(View.VISIBLE);
        mEnclosureClEdit.setVisibility(View.VISIBLE);

        String target = URLAdd.BASEURL + "/Car-net/user/updateStatus";
        if (mEnclosureEtCenter.getText().toString() == null) {
            ToastUtil.ShortToast("请选择正确地址");
            return;
        }

        mpb.setVisibility(View.VISIBLE);
        //转化int 判断 获取半径位置
        mRadius = mRangeList.indexOf(mEnclosureTvRadius.getText());
        //包装json

        String json = "{\"id\":" + mImeiid + "}";

        //okHttp封装put
        RequestBody body = FormBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Logger.i("body", json);
        Request request = new Request.Builder()
                .put(body)
                .url(target)
                .build();
        // Callbacks run off the UI thread, so views are changed only in posted runnables.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mpb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Logger.i(TAG, "onResponse: " + responseText);
                HttpJsonClass hjc = HttpJsonClass.parse(responseText);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                // On success the summary is copied back into the editable center and radius
                // fields, so a later submit starts from the values that were active.
                if (code.equals("20000")) {
                    Logger.i(TAG, "关闭电子围栏成功");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            stateOff();
                            mEnclosureEtCenter.setText(mEnclosureTvCenter.getText());
                            mEnclosureTvRadius.setText(mEnclosureTvRadiusb.getText());
                        }
                    });
                } else {
                    // On a rejected code the retry view is shown; its click reloads the fence from
                    // the server.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mpb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("修改失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * On state: the read-only summary and the off button are shown, the edit block and the on
     * button are hidden.
     */
    private void stateOn() {
        mEnclosureClEdit.setVisibility(View.GONE);
        mEnclosureClText.setVisibility(View.VISIBLE);

        mEnclosureBtOn.setVisibility(View.GONE);
        mEnclosureBtOff.setVisibility(View.VISIBLE);
    }

    /**
     * Off state: the exact reverse of stateOn, showing the edit block and the on button.
     */
    private void stateOff() {
        mEnclosureBtOff.setVisibility(View.GONE);
        mEnclosureClText.setVisibility(View.GONE);
        mEnclosureBtOn.setVisibility(View.VISIBLE);
        mEnclosureClEdit.setVisibility(View.VISIBLE);
    }


    /**
     * Popup holding the radius list. It is an inner class so it can load this activity's layouts
     * and views.
     */
    public class RangePopup extends BasePopupWindow {


        /**
         * Set in onCreateContentView; initActe uses it right after the constructor, so it relies
         * on the base class building the content during construction.
         */
        public RecyclerView poprv;

        public RangePopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            // Inflates the popup layout and keeps its list so the caller can attach the adapter.
            View view = createPopupById(R.layout.view_pop_range);
            poprv = (RecyclerView) view.findViewById(R.id.enclosure_pop_rv);

            return view;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            // Scales in when shown and out when dismissed.
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }


    /**
     * 高德地图方法
     **/

    @Override
    protected void onDestroy() {
        // mMapView is always set by then because initView runs in onCreate.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理

        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * poi方法
     **/

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // POI查询结果回调
        if (rCode == 1000) {
            // Only rCode 1000 counts as success. Any other code hides the list and shows a toast.
            // A result for an earlier keyword than the latest query is dropped. The adapter is
            // given this result list, so click positions index into it.
            if (!query.equals(result.getQuery())) {
                return;
            }
            // Only the pois of the latest query reach the list; each item's title and coordinates
            // are read on click.
            Logger.i(TAG, result.getPois().toString());
            final ArrayList<PoiItem> item = result.getPois();
            if (result.getPois() != null) {
                mEnclosureRv.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
                // A fresh adapter is set on each result, so positions in the click callback index
                // into this result's item list.
                mEnclosureRv.setAdapter(new PositionAdapter(UIUtils.getContext(), item, new PositionAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The center marker and circle are removed together because they are
                        // always added together, here and in initData.
                        if (mMarker != null) {
                            mMarker.destroy();
                            mCircle.remove();
                        }

                        // This is reset before setText because setText fires onTextChanged right
                        // away: the picked title then hides the list, and the next edit shows it.
                        mIsRvShow = false;
                        //点击跳转地址
                        mEnclosureEtCenter.setText(item.get(position).getTitle());
                        // The picked POI becomes the fence center; the device marker is left where
                        // it is.
                        mLatitude = item.get(position).getLatLonPoint().getLatitude();
                        mLongitude = item.get(position).getLatLonPoint().getLongitude();


                        LatLng latLng = new LatLng(mLatitude, mLongitude);
                                /*
                                画圆形
                                 */
                        mCircle = aMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(bei * 1000)
                                .fillColor(Color.parseColor("#4cBDD4F6"))
                                .strokeColor(Color.parseColor("#4c69AAF9"))
                                .strokeWidth(10)
                        );
                        //画标记
                        MarkerOptions optionsRlt = new MarkerOptions();
                        optionsRlt.position(latLng);
                        optionsRlt.draggable(false);
                        optionsRlt.icon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory
                                        .decodeResource(getResources(), R.drawable.shape_oval_map)));
                        optionsRlt.setFlat(true);
                        mMarker = aMap.addMarker(optionsRlt);
                        // The camera centers on the new fence center at zoom 14, one step closer
                        // than the load view.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

                    }
                }));

            }
        } else {
            // On failure the list is hidden and a toast shown; the field keeps its text.
            mEnclosureRv.setVisibility(View.GONE);
            ToastUtil.ShortToast("查询失败");
        }
    }

    /**
     * Required by the listener interface; this activity never searches a single POI by id, so
     * nothing is done here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
