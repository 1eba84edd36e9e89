/*
 * Looks up traffic violation records for the car stored in SPUtil and lists them in a
 * RecyclerView. onAttach takes the toolbar views from the activity. onCreateView builds the list
 * and the progress and error layouts, then loadData reads the user id and car fields and sends one
 * GET through the shared OkHttp client. The reply is parsed on the background thread into a status
 * code and a data list, and every view change is posted to the UI thread with
 * UIUtils.runOnUIThread. The "breakruleas" flag is set to false after a successful query and to
 * true when the fragment is destroyed.
 */
package com.telredor.www.Fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Adapter.BreakRulesAdapter;
import com.telredor.www.ObjcetClass.DataBreakRules;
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

public class BreakRulesFragment extends Fragment {

    /**
     * Toolbar views from the hosting activity; set in onAttach and used by initView and
     * onActivityCreated.
     */
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private String TAG = "违章查询";
    /**
     * Raw body text of the last reply, written on the OkHttp callback thread.
     */
    private String mResult;
    private ConstraintLayout mPb;
    private ConstraintLayout mError;
    BreakRulesAdapter mAdapter;

    private RecyclerView mBreakRulesRv;
    /**
     * Parsed records; assigned on the callback thread and read by the runnable posted right after,
     * which builds the adapter from it.
     */
    DataBreakRules data;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakrules, container, false);
        // initView must come before loadData, since loadData shows the progress layout that
        // initView finds.
        initView(view);
        loadData();
        return view;
    }

    //网络请求
    private void loadData() {
        final SPUtil sp = new SPUtil(UIUtils.getContext());
        // userid falls back to 0 and is not checked, so a request is still sent without a stored
        // id.
        int userid = sp.getInt("userid", 0);
        String carNumber = sp.getString("carNumber", null);
        String engineNumber = sp.getString("engineNumber", null);
        String vin = sp.getString("vin", null);
        // All three car fields are required. If any is missing, the page goes back (queued, as the
        // fragment manager is still adding this page) and no request is sent.
        if(carNumber==null||engineNumber==null||vin==null) {
            ToastUtil.ShortToast("车辆信息不正确");
            getFragmentManager().popBackStack();
            return;
        }
        mPb.setVisibility(View.VISIBLE);
        // The fields are joined with "&" after the path; e.g. userid 5, car "A1", engine "E2" and
        // vin "V3" give BASEURL + "/Car-net/user/checkWeizhang/5&A1&E2&V3".
        String url = URLAdd.BASEURL + "/Car-net/user/checkWeizhang/" + userid + "&" + carNumber + "&" + engineNumber + "&" + vin;
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, so they
        // only change views through runOnUIThread.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts: progress is hidden and the error layout
                // is shown.
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //onResponse是子线程
                mResult = response.body().string();
                // response.body().string() above reads the whole body, and it can be read only
                // once per response.
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //如过成功的话，那么会发送个消息给主线程去改变状态
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                // The code chooses the branch below; only a null code or a network failure shows
                // the error layout.
                String code=hjc.getCode();
                if(code==null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                }
                else if(code.equals("20000")) {
                    // Cleared only on code 20000; onDestroy sets it back to true.
                    sp.putBoolean("breakruleas",false);
                    //把dataList包装成对象再解析
                    String datalist="{\"dataList\":"+hjc.getDataList()+"}";
                    // The data list comes as separate text, so it is wrapped under a dataList key
                    // that fastjson maps onto DataBreakRules; e.g. "[{...}]" becomes
                    // {"dataList":[{...}]}.
                    data= JSON.parseObject(datalist,DataBreakRules.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            // A new adapter is made on each successful query and replaces the
                            // previous list.
                            mAdapter=new BreakRulesAdapter(R.layout.view_item_breakrules,data.getDataList());
                            mBreakRulesRv.setAdapter(mAdapter);
                        }
                    });
                }
                else if(code.equals("21011")){
                    //一个小时内只能查一次
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both layouts are hidden and only a toast explains the limit, so any
                            // list already shown stays unchanged.
                            mError.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("一小时内只能查询一次违章信息,请稍后再试!");
                        }
                    });
                }
                else{
                    //其他情况
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //隐藏进度条
                            mError.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            // Any code other than 20000 and 21011 ends with a generic failure
                            // toast and no error layout.
                            ToastUtil.ShortToast("查询失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets the toolbar title, so onAttach must have run first; the decoration spaces the rows by
     * 8dp converted to pixels.
     */
    private void initView(View view) {
        mTitle.setText("违章查询");
        mBreakRulesRv=(RecyclerView)view.findViewById(R.id.breakrules_rv);
        LinearLayoutManager manager=new LinearLayoutManager(UIUtils.getContext());
        mBreakRulesRv.setLayoutManager(manager);
        mBreakRulesRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(8.0F)));

        mPb= (ConstraintLayout) view.findViewById(R.id.breakrules_pb);
        mError=(ConstraintLayout) view.findViewById(R.id.breakrules_error);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs on every destruction of this fragment, including after a failed query or an early pop
     * for missing car data, so the flag is true whenever this page is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SPUtil sp=new SPUtil(UIUtils.getContext());
        sp.putBoolean("breakruleas",true);
    }
}
