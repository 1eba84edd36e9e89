/*
 * Shows the user's garage as a paged list of cars, fetched over HTTP for a device id kept in
 * SPUtil preferences, with loading, error and empty panels shown around the list. onAttach takes
 * the host activity's toolbar views. onCreateView wires the list and then calls loadData, which
 * asks for page 1 and builds the adapter. Reaching the end of the list calls loadMore, which
 * fetches the next page and appends it to the list held in mData. OkHttp callbacks run off the
 * main thread, so each view change in them is posted through UIUtils.runOnUIThread. Tapping a car
 * opens either the violation lookup or the car editor, and the chosen car is passed on through
 * preferences.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Adapter.MyCarAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.Fragment.home.BreakRulesFragment;
import com.telredor.www.ObjcetClass.DataMyCar;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MyCarFragment extends BaseFragment {
    private String TAG = "我的车库";
    private RecyclerView mMycarRv;
    /**
     * Raw body of the latest response; loadData and loadMore both overwrite it.
     */
    private String mResult;
    /**
     * Device id read from preferences in initView, with 0 as the default, and placed in the
     * request path.
     */
    private int mImeiid;
    /**
     * Total car count reported with the first page; load-more stops once mData's list reaches it.
     */
    private int mPageResultSize;
    /**
     * Twelve cars per request; mPageStartPosition is the 1-based page number, and loadData resets
     * it to 1.
     */
    private int mPageRequestSize = 12, mPageStartPosition = 1;
    /**
     * Overlay panels for loading, error and empty states; tapping the error or empty panel calls
     * loadData again.
     */
    private ConstraintLayout mPb, mError,mNone;
    /**
     * Pages loaded so far. Its list is the one handed to the adapter, so pages added in loadMore
     * appear after notifyDataSetChanged.
     */
    private DataMyCar mData;
    /**
     * Holds only the most recently fetched extra page, until it is merged into mData.
     */
    private DataMyCar mNewData;
    MyCarAdapter mAdapter;

    //标题布局
    TextView mTitle;
    /**
     * These toolbar views belong to the host activity's layout, not this fragment's, so they are
     * looked up in onAttach.
     */
    ConstraintLayout mMainBack, mMainTbRightIv;//右侧的按钮

    /**
     * The context must be an Activity whose layout has these toolbar ids, because initView uses
     * the fields directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        //标题
       mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);

        //右侧的按钮
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }

    /**
     * initView must run before loadData, since loadData shows mPb at once and its callbacks use
     * mError, mNone and mMycarRv.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycar, container, false);
        initView(view);
        loadData();
        return view;
    }

    //查询车库
    private void loadData() {
        mPb.setVisibility(View.VISIBLE);
        mPageStartPosition = 1;
        String url = URLAdd.BASEURL + "/Car-net/user/findCar/" + mImeiid + "&" + mPageStartPosition + "&" + mPageRequestSize;
        Logger.i(TAG, url);
        Request request = new Request.Builder().url(url).build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body on the OkHttp worker thread before parsing.
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A response with no code is handled like a network failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    // The total is saved before the adapter is built, because the load-more check
                    // compares against it.
                    mPageResultSize = hjc.getPageResult().getPageResultSize();
                    // Wraps the returned list in an object so fastjson can map it to DataMyCar's
                    // dataList; a list [{...}] becomes {"dataList":[{...}]}.
                    String data = "{\"dataList\":" + hjc.getDataList() + "}";
                    Logger.i(TAG, data);
                    mData = JSON.parseObject(data, DataMyCar.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            // A null list and an empty list both show the empty panel and leave
                            // the RecyclerView's current adapter in place.
                            if (mData.getDataList() == null) {
                                mNone.setVisibility(View.VISIBLE);
                                ToastUtil.ShortToast("您还没有车辆信息");
                            }else if (mData.getDataList().isEmpty()) {
                                mNone.setVisibility(View.VISIBLE);
                                ToastUtil.ShortToast("您还没有车辆信息");
                            }else{
                                mNone.setVisibility(View.GONE);
                                // A new adapter is built on each successful first-page load and
                                // replaces any earlier one.
                                mAdapter = new MyCarAdapter(R.layout.view_item_mycar, mData.getDataList());
                                mMycarRv.setAdapter(mAdapter);
                                // Positions from both listeners index into mData's list: a row tap
                                // goes to CheckForBreakRules, and a child view tap goes to
                                // editCar.
                                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        CheckForBreakRules(position);
                                    }
                                });
                                mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        editCar(position);
                                    }
                                });
                                // After a 500 ms delay, the listener ends paging once the loaded
                                // count reaches the total, or else fetches another page. With a
                                // total of 30, it loads 12, then 24, then 30, and 30 >= 30 ends
                                // it.
                                mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                    @Override
                                    public void onLoadMoreRequested() {
                                        mMycarRv.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mData.getDataList().size() >= mPageResultSize) {
                                                    mAdapter.loadMoreEnd();
                                                    UIUtils.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.ShortToast("已加载全部车辆信息");
                                                        }
                                                    });
                                                } else {
                                                    loadMore();
                                                }
                                            }
                                        }, 500);
                                    }
                                }, mMycarRv);
                            }
                        }
                    });

                } else if (code.equals("21006")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            ToastUtil.ShortToast("");
                        }
                    });
                }else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询车库失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only from the load-more listener, which exists only after loadData has set mData and
     * mAdapter. It uses the same URL scheme and appends the page to mData's list.
     */
    private void loadMore() {
        // The page number is advanced before the request is sent, so each call asks for the next
        // page; a failed request takes it back, so that a retry asks for the same page.
        mPageStartPosition += 1;
        String url = URLAdd.BASEURL + "/Car-net/user/findCar/" + mImeiid + "&" + mPageStartPosition + "&" + mPageRequestSize;
        Request request = new Request.Builder().url(url).build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPageStartPosition -= 1;
                        mAdapter.loadMoreFail();
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The log label is shared with loadData, so pages from both requests are logged
                // under the same label.
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition -= 1;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    String data = "{\"dataList\":" + hjc.getDataList() + "}";
                    Logger.i(TAG, data);
                    // Parsed with the same wrapping as the first page in loadData.
                    mNewData = JSON.parseObject(data, DataMyCar.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A page without a list is the end of the list.
                            if (mNewData.getDataList() == null) {
                                mAdapter.loadMoreEnd();
                                return;
                            }
                            // Marks this load finished so the adapter can ask again, then grows
                            // the shared list in place and redraws it.
                            mAdapter.loadMoreComplete();
                            mData.getDataList().addAll(mNewData.getDataList());
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition -= 1;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("查询车库失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless the breakruleas flag is true, and onDestroy clears that flag. If set, it
     * stores the car's id, plate, engine number and VIN in preferences, then swaps main_fragment
     * to BreakRulesFragment on the back stack so that Back returns here.
     */
    private void CheckForBreakRules(int i) {
        //启动违章查询的时候保存车架号发动机号和车牌号
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        if (!spUtil.getBoolean("breakruleas", false)) {
            return;
        } else {
            // The index comes straight from the adapter's click position into mData's list.
            spUtil.putInt("carid", mData.getDataList().get(i).getCar_id());
            spUtil.putString("carNumber", mData.getDataList().get(i).getCar_number());
            spUtil.putString("engineNumber", mData.getDataList().get(i).getEngine_number());
            spUtil.putString("vin", mData.getDataList().get(i).getVin());
            // commitAllowingStateLoss commits even if the activity has already saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new BreakRulesFragment(), "mycarfragment").commitAllowingStateLoss();
        }
    }

    /**
     * Stores only the car's id under carid, then opens AddCarFragment in the same container on the
     * back stack.
     */
    private void editCar(int i) {
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        spUtil.putInt("carid", mData.getDataList().get(i).getCar_id());
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new AddCarFragment(),"mycarfragment").commitAllowingStateLoss();
    }

    /**
     * Sets the shared toolbar for this screen: it shows the title, hides the right button and
     * shows Back.
     */
    private void initView(View view) {
        //标题关联的视图
        mTitle.setText("我的车库");
        mMainTbRightIv.setVisibility(View.GONE);
        mMainBack.setVisibility(View.VISIBLE);

        mMycarRv = (RecyclerView) view.findViewById(R.id.mycar_rv);
        mPb = (ConstraintLayout) view.findViewById(R.id.mycar_pb);
        mError = (ConstraintLayout) view.findViewById(R.id.mycar_error);
        mNone = (ConstraintLayout) view.findViewById(R.id.mycar_none);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mMycarRv.setVisibility(View.VISIBLE);
        mMycarRv.setLayoutManager(linearLayoutManager);
        // Adds 12 dp of spacing between rows, converted to pixels.
        mMycarRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(12)));
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        // If no id was stored, requests are sent for id 0.
        mImeiid = spUtil.getInt("imeiid", 0);
    }
    /**
     * Click listeners go on here, after onCreateView has assigned the panels and onAttach the back
     * button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the fragment is no longer attached, the tap is only logged.
                if (getActivity() == null) {
                    Log.i("MyCarFragment", "getacticity 为空");
                    return;
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        mNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }
    /**
     * Resets the breakruleas flag, so row taps in a later instance do nothing until the flag is
     * set true again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        spUtil.putBoolean("breakruleas",false);
    }
}
