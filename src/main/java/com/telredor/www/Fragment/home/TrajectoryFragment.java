/*
 * Shows a paged list of history tracks fetched over HTTP, with overlay views for loading, error
 * and empty states. onAttach grabs the host activity's toolbar views, then onCreateView runs
 * initView, which needs those views and reads the stored ids, before loadData asks for the first
 * page. loadData parses the reply and builds a new adapter on the UI thread. That adapter's
 * load-more listener calls loadMore after a short delay, which requests the next page and appends
 * it to the shared mData list. The total count saved by loadData decides when paging stops.
 */
package com.telredor.www.Fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Activity.TrajectoryActivity;
import com.telredor.www.Adapter.TrajectoryAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.DataTrajectory;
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

public class TrajectoryFragment extends BaseFragment {

    /**
     * Progress, error and empty overlays; each callback sets all three so only the one matching
     * the outcome stays visible.
     */
    private ConstraintLayout mPb;
    private ConstraintLayout mError;
    private ConstraintLayout mNone;
    private RecyclerView mTrajectoryRV;
    private TrajectoryAdapter mAdapter;
    private int mUserid;
    private int mImeiid;
    /**
     * Raw body of the latest reply, written by both loadData and loadMore callbacks on the network
     * thread.
     */
    private String mResult;
    /**
     * Total number of rows the server reports, set only when the first page loads; load-more
     * compares the list size against it.
     */
    private int mPageResultSize;
    /**
     * Rows shown in the list; loadMore appends each new page into this object's list, so it must
     * be set by loadData first.
     */
    private DataTrajectory mData;
    private DataTrajectory mNewData;
    private String TAG = "历史轨迹";
    /**
     * Rows asked for per request, sent as the last path segment.
     */
    private int mPageRequestSize = 10;
    /**
     * One-based index of the first row to request; reset to 1 for the first page and recomputed by
     * loadMore.
     */
    private int mPageStartPosition = 1;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity; any other Context throws
        // ClassCastException here.
        Activity activity = (Activity) context;
        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack = activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = activity.findViewById(R.id.main_tb_rightiv);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the framework adds the returned view. initView must
        // run before loadData because loadData shows mPb.
        View inflate = inflater.inflate(R.layout.fragment_trajectory, container, false);
        initView(inflate);
        loadData();
        return inflate;
    }

    private void loadData() {
        mPb.setVisibility(View.VISIBLE);
        mPageStartPosition = 1;
        // The path carries user id, IMEI id, start position and page size joined by '&'. The left
        // side is already a String, so each '&' is appended as a character, not added as a number.
        // It always asks for the first page: start 1 and size 10.
        final String url = URLAdd.BASEURL + "/Car-net/user/historicalTrack/" + mUserid + '&' + mImeiid + '&' + mPageStartPosition + '&' + mPageRequestSize;
        Request build = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs these callbacks off the main thread, which is why every view change below
        // is handed to UIUtils.runOnUIThread.
        OkHttpUtil.okHttpClient.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mNone.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mPb.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept in mResult for logging and
                // parsing.
                mResult = response.body().string();
                Logger.i(TAG, "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String hcode = hjc.getCode();
                // A reply whose wrapper has no code is handled like a network failure: toast plus
                // error view.
                if(hcode==null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mError.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // Only "20000" counts as success; any other code shows the error view with a
                // query-failed toast.
                if (hcode.equals("20000")) {
                    // The total is saved here only, so a later loadMore works against the total
                    // from the first page.
                    mPageResultSize = hjc.getPageResult().getPageResultSize();
                    // The list text is wrapped as an object so fastjson can fill DataTrajectory's
                    // dataList field; a reply list [a,b] becomes {"dataList":[a,b]}.
                    String s = "{\"dataList\":" + hjc.getDataList() + "}";
                    Logger.i(TAG + "成功返回值", s);
                    mData = JSON.parseObject(s, DataTrajectory.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            // A null or empty list shows the empty view and returns before an
                            // adapter exists, so load-more never starts in that case.
                            if(mData.getDataList()==null){
                                mNone.setVisibility(View.VISIBLE);
                                return;
                            }
                            if(mData.getDataList().isEmpty()){

                                mNone.setVisibility(View.VISIBLE);
                                return;
                            }
                            else{

                                mNone.setVisibility(View.GONE);
                            }
                            // Each successful first-page load builds a new adapter, replacing the
                            // old list and its listeners.
                            mAdapter = new TrajectoryAdapter(R.layout.view_item_trajectory, mData.getDataList());
                            mTrajectoryRV.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent i = new Intent(getActivity(), TrajectoryActivity.class);
                                    // position indexes mData's list, which must stay in step with
                                    // the rows the adapter shows.
                                    Logger.i(TAG,mData.getDataList().get(position).getId()+"");
                                    i.putExtra("id",mData.getDataList().get(position).getId());
                                    // The tapped row's id goes to TrajectoryActivity under key
                                    // "id", started with request code 666.
                                    startActivityForResult(i,666);
                                }
                            });
                            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    // postDelayed runs the check on the main thread after 500 ms.
                                    mTrajectoryRV.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Paging stops once the shown rows reach the server
                                            // total; with a total of 23, pages of 10 give sizes
                                            // 10, 20, then 23, and the third check ends loading.
                                            if (mData.getDataList().size() >= mPageResultSize) {
                                                //加载全部
                                                mAdapter.loadMoreEnd();
                                                UIUtils.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.ShortToast("已加载全部历史轨迹信息");
                                                    }
                                                });
                                            } else {
                                                //加载更多
                                                loadMore();
                                            }
                                        }
                                    }, 500);
                                }
                            }, mTrajectoryRV);
                        }
                    });

                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询失败");
                        }
                    });

                }
            }
        });
    }

    private void loadMore() {
        Logger.i(TAG, "加载更多请求!!!");
        // The next start follows the rows already shown: with 10 rows the request starts at 11,
        // with 20 at 21.
        mPageStartPosition = mAdapter.getData().size() + 1;
        // Same path layout as loadData, with only the start position changed.
        final String url = URLAdd.BASEURL + "/Car-net/user/historicalTrack/" + mUserid + '&' + mImeiid + '&' + mPageStartPosition + '&' + mPageRequestSize;
        Request build = new Request.Builder()
                .url(url)
                .build();
        OkHttpUtil.okHttpClient.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        // loadMoreFail lets the adapter offer load-more again, so a failed page
                        // can be retried.
                        mAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG, "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String hcode = hjc.getCode();
                // As in loadData, a missing code is reported as a network failure.
                if(hcode==null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mAdapter.loadMoreFail();
                        }
                    });
                    return;
                }
                if (hcode.equals("20000")) {

                    String s = "{\"dataList\":" + hjc.getDataList() + "}";
                    Logger.i(TAG + "成功返回值", s);
                    // Kept separate from mData so the parsed page can be appended on the UI thread
                    // rather than replacing the shown list.
                    mNewData = JSON.parseObject(s, DataTrajectory.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new page is appended to mData's list before the adapter is told;
                            // the size used by the next start position and by the stop check grows
                            // with it.
                            mData.getDataList().addAll(mNewData.getDataList());
                            mAdapter.loadMoreComplete();
                            // Tells the adapter to redraw every row.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("查询失败");
                        }
                    });

                }
            }
        });
    }


    private void initView(View inflate) {
        // Depends on the toolbar views found in onAttach, which runs before onCreateView.
        mTitle.setText("历史轨迹");
        mMainBack.setVisibility(View.VISIBLE);
        mPb = inflate.findViewById(R.id.trajectory_pb);
        mError = inflate.findViewById(R.id.trajectory_error);
        mNone = inflate.findViewById(R.id.trajectory_none);
        mTrajectoryRV = inflate.findViewById(R.id.trajevtory_rv_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mTrajectoryRV.setLayoutManager(llm);
        mTrajectoryRV.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(12)));

        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        // Both ids default to 0 when nothing is stored, and are sent as they are in the request
        // path.
        mUserid = spUtil.getInt("userid", 0);
        mImeiid = spUtil.getInt("imeiid", 0);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after onCreateView, so mError is already bound; the back button forwards to
        // the activity's back handling.
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view repeats the first-page request.
                loadData();
            }
        });
    }

}
