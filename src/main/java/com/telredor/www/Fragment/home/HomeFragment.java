/*
 * Home screen of the app: it borrows the host activity's toolbar, shows a one-image banner, asks
 * the server for the user's index record, and wires five feature buttons plus a tappable header.
 * Lifecycle order matters: onAttach sets up the toolbar, onCreateView calls initView (which reads
 * the stored user id), then onActivityCreated calls initData, which starts the request, and only
 * then attaches listeners. The server's reply, handled on an OkHttp worker thread, sets SHOWSTATE
 * to one of three values and posts text changes to the main thread. Click handlers read SHOWSTATE
 * at click time to show a toast, open another fragment in R.id.main_fragment, or start an activity
 * after runtime permissions are granted.
 */
package com.telredor.www.Fragment.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.bumptech.glide.Glide;
import com.telredor.www.Activity.EnclosureActivity;
import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.Fragment.profile.AddIMEI;
import com.telredor.www.Fragment.profile.MyCarFragment;
import com.telredor.www.MyWidget.HomeImageTextButton;
import com.telredor.www.ObjcetClass.DataHome;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fragment whose behaviour depends on SHOWSTATE, which only the network callback in showShow
 * changes.
 */
public class HomeFragment extends BaseFragment {
    //初始化存储的
    private String TAG = "首页";
    /**
     * Starts as NOIMEI, so until the server replies every gated button shows the "no device bound"
     * toast and a header tap opens AddIMEI. It is written on the OkHttp callback thread and read
     * by click handlers on the main thread.
     */
    private int SHOWSTATE = NOIMEI;
    /**
     * The three states run NOIMEI=0, NOCAR=1, HAVEALL=2; only their identity matters, since they
     * are compared with == and switch, never ordered.
     */
    private static final int NOCAR = 1;
    private static final int HAVEALL = 2;
    private static final int NOIMEI = 0;
    /**
     * Read from SPUtil key "userid" in initView (default 0) and appended to the index URL in
     * showShow, so initView must run before initData.
     */
    private int mUserid;
    /**
     * Raw body of the last index response, kept for logging and parsed right after it is read.
     */
    private String mResult;

    //标题中间显示信息，左边返回按钮，右边点击跳转
    TextView mTitle;
    /**
     * Toolbar views belong to the host activity's layout, not this fragment's, which is why they
     * are looked up in onAttach rather than initView.
     */
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    //通知栏相关
    private TextView mHomeTvShowText;
    private TextView mHomeTvShowCarNum;
    private ConstraintLayout mHomeClShow;
    //主页5个按钮
    private HomeImageTextButton mHomeMtbCar;
    private HomeImageTextButton mHomeMtbPosition;
    private HomeImageTextButton mHomeMtbTrajectory;
    private HomeImageTextButton mHomeMtbEnclosure;
    private HomeImageTextButton mHomeMtbBreakrules;
    Banner mBanner;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to an Activity; any other Context throws
        // ClassCastException here.
        Activity activity = (Activity) context;
        // These ids must exist in the activity's layout by attach time, otherwise findViewById
        // returns null and setText below throws.
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack=(ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv=(ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
        mTitle.setText("首页");
        // The home page is a root screen, so the toolbar back button is hidden.
        mMainBack.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills every view field; onActivityCreated relies on them being non-null when it attaches
        // listeners.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the null check, so the banner and the network request start even when
        // getActivity() is null; only the listeners are skipped then.
        initData();
        if (getActivity() == null){
            Logger.i(TAG,"getacticity 为空");
            return;
        }
        //点击banner的操作，跳转页面
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // addToBackStack lets Back return to the home page; commitAllowingStateLoss lets
                // the transaction commit even after the activity has saved its state, at the risk
                // of the change being lost if the activity is later restored.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment,new BannerFragment(),"bannerfragment").commitAllowingStateLoss();
            }
        });
        //车辆检测按钮
        mHomeMtbCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOWSTATE is read when the click happens, so the result follows whatever the
                // latest server reply set.
                switch (SHOWSTATE){
                    case NOIMEI:
                        ToastUtil.ShortToast("您还没有绑定设备哦!");
                        break;
                    case NOCAR:
                        ToastUtil.ShortToast("您的设备还没有连接车辆呀!");
                        break;
                    case HAVEALL:
                        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment,new CheckCarFragment(),"homefragment").commitAllowingStateLoss();
                        break;
                }
            }
        });
        //位置导航按钮
        mHomeMtbPosition.setOnClickListener(new View.OnClickListener() {
            // The only feature button not gated by SHOWSTATE: navigation opens even with no device
            // or car bound.
            @Override
            public void onClick(View v) {
                //获取权限模式
                AndPermission.with(UIUtils.getContext()).runtime().permission(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Opens the map route page once all five permissions are granted;
                                // every callback below is empty, so no navigation event is handled
                                // by this fragment.
                                AmapNaviPage.getInstance().showRouteActivity(UIUtils.getContext(), new AmapNaviParams(null), new INaviInfoCallback() {
                                    @Override
                                    public void onInitNaviFailure() {
                                    }

                                    @Override
                                    public void onGetNavigationText(String s) {
                                    }

                                    @Override
                                    public void onLocationChange(AMapNaviLocation location) {
                                    }

                                    @Override
                                    public void onArriveDestination(boolean isDestination) {
                                    }

                                    @Override
                                    public void onArrivedWayPoint(int wayID) {
                                    }

                                    @Override
                                    public void onStartNavi(int type) {
                                    }

                                    @Override
                                    public void onCalculateRouteSuccess(int[] ints) {
                                    }

                                    @Override
                                    public void onCalculateRouteFailure(int errorInfo) {
                                    }

                                    @Override
                                    public void onStopSpeaking() {
                                    }

                                    @Override
                                    public void onReCalculateRoute(int i) {
                                    }

                                    @Override
                                    public void onExitPage(int i) {
                                    }

                                    @Override
                                    public void onStrategyChanged(int i) {
                                    }

                                    @Override
                                    public void onNaviDirectionChanged(int i) {
                                    }

                                    @Override
                                    public void onDayAndNightModeChanged(int i) {
                                    }

                                    @Override
                                    public void onBroadcastModeChanged(int i) {
                                    }

                                    @Override
                                    public void onScaleAutoChanged(boolean b) {
                                    }

                                    // These three methods return null, so this fragment supplies
                                    // no custom views to the route page.
                                    @Override
                                    public View getCustomNaviView() {
                                        return null;
                                    }

                                    @Override
                                    public View getCustomNaviBottomView() {
                                        return null;
                                    }

                                    @Override
                                    public View getCustomMiddleView() {
                                        return null;
                                    }

                                    @Override
                                    public void onMapTypeChanged(int i) {

                                    }
                                });
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                // Shown when any of the requested permissions is refused; nothing
                                // is opened.
                                ToastUtil.ShortToast("没有获得您手机权限");
                            }
                        }).start();
            }
        });
        //点击头部显示可以跳转绑定
        mHomeClShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where a header tap leads depends on SHOWSTATE; see SelectState.
                SelectState();
            }
        });
        //历史轨迹
        mHomeMtbTrajectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating as the other feature buttons: toast for NOIMEI or NOCAR, proceed
                // only for HAVEALL.
                if (SHOWSTATE == NOIMEI){//NOCAR =1 HAVEALL=2,NOIMEI =0
                    ToastUtil.ShortToast("您还没有绑定设备哦!");
                }else if (SHOWSTATE == NOCAR){
                    ToastUtil.ShortToast("您的设备还没有连接车辆呀!!");
                }else {
                    //历史轨迹调用权限
                    AndPermission.with(UIUtils.getContext()).runtime().permission(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // The trajectory screen opens as a back-stackable fragment
                                    // only after the permissions are granted.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new TrajectoryFragment(), "main_fragment").commitAllowingStateLoss();
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    ToastUtil.ShortToast("没有获得您手机权限");
                                }
                            }).start();
                }
            }
        });
        //电子围栏功能
        mHomeMtbEnclosure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SHOWSTATE == NOIMEI){//NOCAR =1 HAVEALL=2,NOIMEI =0
                    ToastUtil.ShortToast("您还没有绑定设备哦!");
                }else if (SHOWSTATE == NOCAR){
                    ToastUtil.ShortToast("您的设备还没有连接车辆呀!!");
                }else {
                    AndPermission.with(UIUtils.getContext()).runtime().permission(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Unlike the other features, the fence screen is a separate
                                    // activity rather than a fragment swap.
                                    startActivity(new Intent(getActivity(), EnclosureActivity.class));
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    ToastUtil.ShortToast("没有获得您手机权限");
                                }
                            }).start();
                }
            }
        });
        //违章查询界面
        mHomeMtbBreakrules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SHOWSTATE == NOIMEI){//NOCAR =1 HAVEALL=2,NOIMEI =0
                    ToastUtil.ShortToast("您还没有绑定设备哦!");
                }else if (SHOWSTATE == NOCAR){
                    ToastUtil.ShortToast("您的设备还没有连接车辆呀!");
                }else {
                    // Writes true under key "breakruleas" before opening MyCarFragment; the header
                    // path in SelectState opens the same fragment in the NOCAR state without
                    // writing this key.
                    new SPUtil(UIUtils.getContext()).putBoolean("breakruleas",true);
                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new MyCarFragment(), "weizhang").commitAllowingStateLoss();
                }
            }
        });
    }

    /**首页状态栏选择
     *
     */
    private void SelectState() {
        // Requires an attached activity; the transaction is begun in every state but committed
        // only for NOIMEI and NOCAR.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        switch (SHOWSTATE){
            case NOIMEI://初始状态的onclick
                // In NOIMEI the header opens AddIMEI, and in NOCAR it opens MyCarFragment.
                mHomeClShow.setClickable(true);
                fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment,new AddIMEI(),"addimei").commitAllowingStateLoss();
                break;
            case NOCAR:
                mHomeClShow.setClickable(true);
                fragmentTransaction.addToBackStack(null).replace(R.id.main_fragment,new MyCarFragment(),"mycar").commitAllowingStateLoss();
                break;
            case HAVEALL:
                // After a HAVEALL tap the header stops taking clicks; only the other two cases set
                // it back to true, and those run only from a click, so it stays inert afterwards.
                mHomeClShow.setClickable(false);
                break;
        }
    }

    /**
     * 布局管理
     */
    public void initView(View view){
        // Every view is looked up in the inflated fragment layout, unlike the toolbar views taken
        // from the activity.
        mBanner=(Banner) view.findViewById(R.id.home_vp_show);
        mHomeMtbCar=(HomeImageTextButton)view.findViewById(R.id.home_mtb_car);
        mHomeMtbCar.setText("车辆检测");
        mHomeMtbCar.setImgResource(R.mipmap.home_icon_car);
        mHomeMtbPosition=(HomeImageTextButton)view.findViewById(R.id.home_mtb_position);
        mHomeMtbPosition.setImgResource(R.mipmap.home_icon_position);
        mHomeMtbPosition.setText("位置导航");
        mHomeMtbTrajectory=(HomeImageTextButton)view.findViewById(R.id.home_mtb_trajectory);
        mHomeMtbTrajectory.setImgResource(R.mipmap.home_icon_trajectory);
        mHomeMtbTrajectory.setText("历史轨迹");
        mHomeMtbEnclosure=(HomeImageTextButton)view.findViewById(R.id.home_mtb_enclosure);
        mHomeMtbEnclosure.setImgResource(R.mipmap.home_icon_enclosure);
        mHomeMtbEnclosure.setText("电子围栏");
        mHomeMtbBreakrules = (HomeImageTextButton) view.findViewById(R.id.home_mtb_breakrules);
        mHomeMtbBreakrules.setImgResource(R.mipmap.home_icon_wait);
        mHomeMtbBreakrules.setText("违章查询");
        //显示的
        mHomeClShow=(ConstraintLayout) view.findViewById(R.id.home_cl_show);
        mHomeTvShowText=(TextView) view.findViewById(R.id.home_tv_showtext);
        mHomeTvShowCarNum=(TextView) view.findViewById(R.id.home_tv_showcarnum);
        //设置初始的显示
        mHomeTvShowCarNum.setText("");
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        // With no stored id the default 0 is used, and the request then asks for user 0.
        mUserid=spUtil.getInt("userid",0);
    }

    private void initData() {
        // A raw List of resource ids; GlideImageLoader passes each entry straight to Glide.
        List images=new ArrayList();
        images.add(0,R.mipmap.banner_bg1);

        // The loader and images must be set before start(), which builds the banner pages from
        // them.
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(images);
        mBanner.start();

        /**
         *  从服务端获取数据     首页 首页需要进行登录后才能进入，需要用户的userid。
         */
        showShow();
    }

    private void showShow() {
        // Builds the Authorization header from the stored token, e.g. token "abc" gives "Bearer
        // abc".
        String bearer = "Bearer ";
        SPUtil sputil=new SPUtil(UIUtils.getContext());
        String token=sputil.getString("token","");
        String headerValue=bearer+token;

        // For example, with mUserid 42 the URL is BASEURL + "/Car-net/user/index/42".
        final String userindexurl=URLAdd.BASEURL+"/Car-net/user/index/"+mUserid;

        Request requestIndex = new Request.Builder().addHeader("Authorization",headerValue).url(userindexurl).build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every view change below is posted to the main thread.
        OkHttpUtil.okHttpClient.newCall(requestIndex).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures (no connection, timeout) land here; SHOWSTATE is left
                // unchanged.
                Logger.i(TAG, "onFailure: "+e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mHomeTvShowText.setText("网络访问失败");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads and closes the whole body, so it can be called only once
                // per response.
                mResult=response.body().string();
                Logger.i(TAG,"onResponse: "+mResult);
                final HttpJsonClass hjc= HttpJsonClass.parse(mResult);
                String code=hjc.getCode();
                // A reply without a code is reported the same way as a network failure.
                if (code==null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mHomeTvShowText.setText("网络访问失败");
                        }
                    });
                    return;
                }
                // Each known code maps to a state: 20000 gives HAVEALL, 21007 gives NOCAR, 21006
                // gives NOIMEI, while 21004 and 21005 leave the screen. Any other code changes
                // neither SHOWSTATE nor the views.
                if (code.equals("20000")) {
                    //显示车辆和绑定信息
                    // The data field is itself a JSON string, so it is parsed a second time into
                    // DataHome.
                    final DataHome dataHome = JSON.parseObject(hjc.getData(), DataHome.class);
                    // The device id and plate number from the reply are persisted in SPUtil under
                    // "imeiid" and "carNumber".
                    SPUtil sputil = new SPUtil(UIUtils.getContext());
                    int imeiid = dataHome.getImeiId();
                    sputil.putInt("imeiid", imeiid);
                    String carNumber = dataHome.getCarNumber();
                    sputil.putString("carNumber", carNumber);

                    // Set on the worker thread before the text update is posted, so a click
                    // arriving in between already sees HAVEALL.
                    SHOWSTATE = HAVEALL;
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The caption becomes the user name followed by "的车", and the second
                            // line shows the plate number.
                            mHomeTvShowText.setText(dataHome.getUserName() + "的车");
                            mHomeTvShowCarNum.setText(dataHome.getCarNumber());
                        }
                    });
                } else if (code.equals("21007")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mHomeTvShowText.setText("请插上设备,绑定车辆");
                            mHomeTvShowCarNum.setText("");
                        }
                    });
                    // In this branch and the next, the state is set after the UI update is posted,
                    // so a quick click may still see the previous state.
                    SHOWSTATE = NOCAR;
                } else if (code.equals("21006")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mHomeTvShowText.setText("欢迎使用, 点击绑定OBD设备");
                            mHomeTvShowCarNum.setText("");
                        }
                    });
                    SHOWSTATE = NOIMEI;
                } else if (code.equals("21004")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("验证过期,请先登录");
                            // The reply can arrive after the fragment is detached, and then
                            // getActivity() is null, so nothing is opened.
                            if (getActivity() == null) {
                                return;
                            }
                            // On 21004 the login screen is opened and the host activity is
                            // finished, so Back cannot return to this page.
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    });
                } else if (code.equals("21005")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            if (getActivity() == null) {
                                return;
                            }
                            // On 21005 the host activity is finished without opening the login
                            // screen.
                            mHomeTvShowCarNum.setText("");
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The index request is not repeated here; it runs only from onActivityCreated, so
        // returning to this page keeps the previous state.
        super.onResume();
    }
    /**
     * Banner image loader: each entry from the images list, here a drawable resource id, is handed
     * as-is to Glide to load into the banner's ImageView.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
