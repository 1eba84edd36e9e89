/*
 * Loads the signed-in user's personal messages page by page from the server into a RecyclerView,
 * switching among a progress view, an empty view and an error view. loadData fetches page 1 and,
 * on success, builds the adapter, item clicks and the load-more listener; loadMore fetches the
 * next page and appends it to the list held in mData. OkHttp runs its callbacks off the main
 * thread, so every view change inside them is posted through UIUtils.runOnUIThread. Both requests
 * share mPageStartPosition and mUserid, and tapping the empty or error view reruns loadData from
 * the first page.
 */
package com.telredor.www.Fragment.mes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Activity.MessageActivity;
import com.telredor.www.Adapter.PerMessageAdapter;
import com.telredor.www.ObjcetClass.DataMessagePerPage;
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

public class MessagePerPageFragment extends Fragment {
    private View view;
    private String TAG = "个人消息";
    private RecyclerView mMessageRv;
    /**
     * Holds the rows shown by the adapter; loadMore adds each later page to its list, and the
     * load-more check compares that list's size with mPageResultSize.
     */
    private DataMessagePerPage mData;

    PerMessageAdapter mAdapter;

    private String mResult;
    /**
     * A later page is parsed into this separate object so mData keeps the rows already loaded.
     */
    private DataMessagePerPage mNewData;
    private RecyclerView mMessagepage1PerRl;
    private ConstraintLayout mPb;

    /**
     * Total message count the server reports with page 1; load-more stops once the list holds at
     * least this many.
     */
    private int mPageResultSize;
    /**
     * Page size per request. Pages are numbered from 1, and the number is increased before each
     * load-more request and taken back when that request fails.
     */
    private int mPageRequestSize = 14;
    private int mPageStartPosition = 1;
    private ConstraintLayout mNone;
    /**
     * Read in initView with 0 passed as the default, and placed in every request URL, so initView
     * must run before loadData.
     */
    private int mUserid;
    private ConstraintLayout mError;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messagepage,container,false);
        initView(view);
        loadData();
        return view;
    }

    private void loadData() {
        // The progress view is hidden again in every callback branch below, success or failure.
        mPb.setVisibility(View.VISIBLE);
        // Resetting to 1 makes a retry from the empty or error view start from the first page,
        // even after load-more has advanced the counter.
        mPageStartPosition = 1;
        // For user 7 the path ends in findMessage/7&1&14: user id, page number and page size
        // joined by ampersands.
        String url = URLAdd.BASEURL+"/Car-net/user/findMessage/"+mUserid+"&"+mPageStartPosition+"&"+mPageRequestSize;
        Request request = new Request.Builder().url(url).build();
        Call call = OkHttpUtil.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG,"onFailure: "+e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mPb.setVisibility(View.GONE);
                        mNone.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full as a string; an OkHttp body can be consumed only once.
                mResult = response.body().string();
                Logger.i(TAG+"第一次请求返回值","onResponse: "+mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A reply with no code is treated like a network failure: error view shown, empty
                // view hidden.
                if(code == null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                            mNone.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                // Only the code "20000" counts as success; any other code shows the error view
                // with a failure toast.
                if(code.equals("20000")){
                    mPageResultSize = hjc.getPageResult().getPageResultSize();
                    String data = hjc.getDataList();
                    // The dataList text is wrapped so fastjson can bind it to DataMessagePerPage's
                    // dataList property: [{...},{...}] becomes {"dataList":[{...},{...}]}.
                    String dataList = "{\"dataList\":"+data+"}";
                    mData = JSON.parseObject(dataList,DataMessagePerPage.class);
                    //主线程UI更新
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            // A null or empty list shows the empty view and returns before the
                            // adapter is set up, so no click or load-more listener exists in that
                            // case.
                            if(mData.getDataList()==null){
                                mNone.setVisibility(View.VISIBLE);
                                return;
                            }else if(mData.getDataList().isEmpty()){
                                mNone.setVisibility(View.VISIBLE);
                                return;
                            }else{
                                mNone.setVisibility(View.GONE);
                            }
                            // A new layout manager and adapter are created on each successful
                            // first-page load, replacing any earlier ones.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(UIUtils.getContext());
                            mMessageRv.setLayoutManager(layoutManager);
                            mAdapter = new PerMessageAdapter(R.layout.view_item_permessage,mData.getDataList());
                            mMessageRv.setAdapter(mAdapter);
                            mMessageRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(8)));
                            //设置点击事件
                            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                                    // The clicked position indexes the list in mData, so the URL
                                    // passed on belongs to the tapped row.
                                    intent.putExtra("messageurl",mData.getDataList().get(position).getMessage_url());
                                    startActivity(intent);
                                }
                            });

                            //加载更多数据
                            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    mMessageRv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // With a reported total of 30 and pages of 14: after
                                            // page 2 the list holds 28, below 30, so loadMore
                                            // runs; page 3 adds 2, giving 30, and the next check
                                            // ends loading.
                                            if(mData.getDataList().size()>=mPageResultSize){
                                                // loadMoreEnd tells the adapter there are no more
                                                // pages, so it stops requesting them.
                                                mAdapter.loadMoreEnd();
                                                UIUtils.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.ShortToast("已加载全部消息通知");
                                                    }
                                                });
                                            }else{
                                                // View.postDelayed runs this on the main thread, so
                                                // loadMore changes the page counter there, as the
                                                // failure branches do.
                                                loadMore();
                                            }
                                        }
                                    },500);
                                }
                            },mMessageRv);
                        }
                    });
                }else{
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("查询消息失败");
                        }
                    });
                }
            }
        });
    }

    //加载更多
    private void loadMore() {
        mPageStartPosition++;
        String url = URLAdd.BASEURL+"/Car-net/user/findMessage/"+mUserid+"&"+mPageStartPosition+"&"+mPageRequestSize;
        Request request = new Request.Builder().url(url).build();
        Call call = OkHttpUtil.okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG,"onFailure: "+e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mPageStartPosition--;
                        // Marks this load-more attempt as failed so the adapter leaves its loading
                        // state and can request the same page again.
                        mAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG+"第一次请求返回值","onResponse: "+mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                if(code == null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition--;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if(code.equals("20000")){
                    String data = hjc.getDataList();
                    String dataList = "{\"dataList\":"+data+"}";
                    // Parsed the same way as the first page, with the data text wrapped under a
                    // dataList key.
                    mNewData = JSON.parseObject(dataList,DataMessagePerPage.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // New rows join mData's list, which the size check reads;
                            // loadMoreComplete then ends the loading state so the next scroll to
                            // the end can ask for another page.
                            mData.getDataList().addAll(mNewData.getDataList());
                            mAdapter.loadMoreComplete();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition--;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("查询消息失败");
                        }
                    });
                }
            }
        });
    }


    /**
     * Only finds views and reads the user id; the data request is started afterwards by
     * onCreateView.
     */
    private void initView(View view) {
        mMessageRv = (RecyclerView)view.findViewById(R.id.messagepage_rv);
        SPUtil sp = new SPUtil(UIUtils.getContext());
         mUserid = sp.getInt("userid", 0);
        mPb = (ConstraintLayout)view.findViewById(R.id.messagepp_pb);
        mNone = (ConstraintLayout)view.findViewById(R.id.messagepage_none);
        mError = (ConstraintLayout)view.findViewById(R.id.messagepage_error) ;
    }

    /**
     * Runs after onCreateView has assigned mNone and mError, so both can take listeners here;
     * either tap reloads from page 1.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }
}
