/*
 * Shows a paged list of pushed system messages in a RecyclerView. Each page is fetched by POSTing
 * a JSON body with the stored labelid to the messagePushes endpoint. onCreateView binds the views
 * and reads preferences through initView, then loadData requests page 1. On success it builds the
 * adapter, the item click handler and the pull-up load-more listener, whose loadMore call fetches
 * later pages and appends them to the same list held in mData. The page number, the server total,
 * mData and mAdapter are shared by both requests and their UI callbacks, and tapping the empty or
 * error view reruns loadData.
 */
package com.telredor.www.Fragment.mes;

import android.content.Intent;
import android.os.Bundle;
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
import com.telredor.www.Adapter.SystemMessageAdapter;
import com.telredor.www.ObjcetClass.DataMessageSystemPage;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MessageSystermPageFragment extends Fragment {

    /**
     * Used as the log tag; loadData and loadMore also prefix it to the response log label.
     */
    private String TAG = "系统消息";
    private View view;

    private RecyclerView mMessageRv;
    private ConstraintLayout mPb, mNone, mError;
    /**
     * Holds every message loaded so far. Item clicks index into its list and loadMore appends new
     * pages to it, so its list must stay non-null once the adapter exists.
     */
    private DataMessageSystemPage mData;
    /**
     * Holds only the most recent page parsed in loadMore, until its items are merged into mData on
     * the main thread.
     */
    private DataMessageSystemPage mNewData;
    private int mUserid;
    private String mResult;
    private int mLabelid;
    SystemMessageAdapter mAdapter;
    /**
     * Total count reported by the server, overwritten on every successful response and compared
     * with the loaded list size to decide when to stop loading more.
     */
    private int mPageResultSize;    //总数
    /**
     * Page size sent with every request. With a total of 30, page 1 gives 14 items, then 28 after
     * page 2, then 30 after page 3, and the next pull-up hits loadMoreEnd.
     */
    private int mPageRequestSize = 14; //每次请求的数 14个
    /**
     * 1-based page number sent as pageStartPostion. loadData resets it to 1, loadMore raises it by
     * one per request, and each load-more failure branch lowers it again.
     */
    private int mPageStartPosition = 1; //页码，起始值为1

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagepage, container, false);
        // initView must run first, because loadData shows mPb at once and sends the labelid that
        // initView reads from preferences.
        initView(view);
        loadData();

        return view;
    }

    /**
     * Requests the first page and swaps between the progress, empty and error views. The
     * OkHttp callbacks run off the main thread, so every view change is posted through
     * UIUtils.runOnUIThread.
     */
    private void loadData() {
        mPb.setVisibility(View.VISIBLE);    //显示圆圈
        // Resetting here makes a reload from the empty or error view start again from page 1, even
        // after loadMore has moved the counter on.
        mPageStartPosition = 1;

        String url = URLAdd.BASEURL + "/Car-net/user/messagePushes";
        //初始化参数
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("labelid", mLabelid);
        mMap.put("delete_flag", 0); //将已删除的消息都去掉
        // The key is sent exactly as written, and loadMore sends the same four keys so that both
        // requests describe pages the same way.
        mMap.put("pageStartPostion", mPageStartPosition); //初始值为1，今后根据加载的数据+1即可
        mMap.put("pageRequestSize", mPageRequestSize);   //请求的数量

        // fastjson serializes the map, and the result is sent as the raw request text with a JSON
        // media type.
        RequestBody mJson = FormBody.create(JSON.toJSONString(mMap), MediaType.parse("application/json; charset=utf-8"));
        Request mRequest = new Request.Builder().url(url).post(mJson).build();
        // enqueue runs the call asynchronously and delivers callbacks off the main thread, which
        // is why every view change below goes through UIUtils.runOnUIThread.
        OkHttpUtil.okHttpClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mPb.setVisibility(View.GONE);   //取消圆圈显示
                        mNone.setVisibility(View.GONE);//取消无消息提醒
                        mError.setVisibility(View.VISIBLE);//显示错误提醒

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into mResult. loadMore writes the same field, so it only
                // holds the latest response text.
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //将其转换成公共json
                HttpJsonClass mClass = HttpJsonClass.parse(mResult);
                String mCode = mClass.getCode();
                // A response whose code cannot be read is treated like a network failure: the
                // error view is shown and nothing is parsed further.
                if (mCode == null) {
                    //出错弹出toast
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);   //取消圆圈显示
                            mNone.setVisibility(View.GONE);//取消无消息提醒
                            mError.setVisibility(View.VISIBLE);//显示错误提醒
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // Only the exact string "20000" counts as success; any other code falls through to
                // the error branch with a query-failed toast.
                if (mCode.equals("20000")) {
                    //获取加载的成功
                    mPageResultSize = mClass.getPageResult().getPageResultSize();   //获取总数
                    // The dataList text from the common wrapper is spliced into a new object so
                    // fastjson can map it onto DataMessageSystemPage's dataList. For example, a
                    // list [{…},{…}] becomes {"dataList":[{…},{…}]}.
                    String mOk = "{\"dataList\":" + mClass.getDataList() + "}";     //给json加一层
                    mData = JSON.parseObject(mOk, DataMessageSystemPage.class);
                    //显示到界面里
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);   //取消圆圈显示
                            mError.setVisibility(View.GONE);   //取消错误提醒的显示
                            //判断dataList是否为空
                            if (mData.getDataList() == null) {
                                mNone.setVisibility(View.VISIBLE);  //显示无消息
                            } else if (mData.getDataList().isEmpty()) {
                                mNone.setVisibility(View.VISIBLE);  //显示无消息
                            } else {
                                mNone.setVisibility(View.GONE);  //取消无消息的显示
                                LinearLayoutManager mManager = new LinearLayoutManager(UIUtils.getContext());
                                mMessageRv.setLayoutManager(mManager);
                                // A new adapter and layout manager are built on each successful
                                // non-empty loadData, so a reload replaces the previous adapter's
                                // paging state.
                                mAdapter = new SystemMessageAdapter(R.layout.view_item_permessage, mData.getDataList());
                                mMessageRv.setAdapter(mAdapter);
                                //加了个自定义间距
                                mMessageRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(8)));
                                //点击事件
                                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        //跳转
                                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                                        // position indexes mData's list, which includes pages
                                        // appended by loadMore. The tapped item's message_url is
                                        // passed to MessageActivity under the key "messageurl".
                                        intent.putExtra("messageurl", mData.getDataList().get(position).getMessage_url());
                                        startActivity(intent);
                                    }
                                });
                                //上拉加载的回调
                                mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                    @Override
                                    public void onLoadMoreRequested() {
                                        //延迟执行操作
                                        mMessageRv.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Once the loaded count reaches the server total, no
                                                // request is made. For example, size 30 against
                                                // total 30 ends paging, while 28 against 30 calls
                                                // loadMore.
                                                if (mData.getDataList().size() >= mPageResultSize) {
                                                    //当前集合数量大于等于总的数值，执行上拉加载完成
                                                    mAdapter.loadMoreEnd();
                                                    // Already on the main thread here; posting again
                                                    // only queues the toast after loadMoreEnd.
                                                    UIUtils.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.ShortToast("已加载全部消息通知");
                                                        }
                                                    });
                                                } else {
                                                    //否则继续请求数据
                                                    loadMore();
                                                }
                                            }
                                        }, 500);

                                    }
                                }, mMessageRv);


                            }
                        }
                    });

                } else {
                    //获取加载的错误
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);   //取消圆圈显示
                            mNone.setVisibility(View.GONE);//取消无消息提醒
                            mError.setVisibility(View.VISIBLE);//显示错误提醒
                            ToastUtil.ShortToast("查询消息失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载更多，继续做加载结果，上拉加载不用显示圆圈
     */
    private void loadMore() {
        // Incremented before the request is sent, so the body carries the next page. Every failure
        // branch below undoes this so that the adapter's retry asks for the same page.
        mPageStartPosition++;   //页码加1

        String url = URLAdd.BASEURL + "/Car-net/user/messagePushes";
        //初始化参数
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("labelid", mLabelid);
        mMap.put("delete_flag", 0); //将已删除的消息都去掉
        mMap.put("pageStartPostion", mPageStartPosition); //初始值为1，今后根据加载的数据+1即可
        mMap.put("pageRequestSize", mPageRequestSize);   //请求的数量

        RequestBody mJson = FormBody.create(JSON.toJSONString(mMap), MediaType.parse("application/json; charset=utf-8"));
        Request mRequest = new Request.Builder().url(url).post(mJson).build();
        OkHttpUtil.okHttpClient.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                        mPageStartPosition--;   //页码退回，重试时再请求这一页
                        mAdapter.loadMoreFail();    //上拉加载失败，点击重试
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //将其转换成公共json
                HttpJsonClass mClass = HttpJsonClass.parse(mResult);
                String mCode = mClass.getCode();
                if (mCode == null) {
                    //出错弹出toast
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response with an unreadable code is handled like a network
                            // failure, so the page counter is rolled back and the adapter switches
                            // to its retry state.
                            mPageStartPosition--;   //页码退回，重试时再请求这一页
                            mAdapter.loadMoreFail();    //上拉加载失败，点击重试
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if (mCode.equals("20000")) {
                    //获取加载的成功
                    mPageResultSize = mClass.getPageResult().getPageResultSize();   //获取总数
                    String mOk = "{\"dataList\":" + mClass.getDataList() + "}";     //给json加一层
                    // Parsed with the same wrapping trick as loadData, but kept separate from
                    // mData so the merge happens on the main thread rather than in the OkHttp
                    // callback.
                    mNewData = JSON.parseObject(mOk, DataMessageSystemPage.class);

                    // The new items are appended to mData's list on the main thread, before
                    // loadMoreComplete redraws the list.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //将数据再添加进集合中
                            mData.getDataList().addAll(mNewData.getDataList());
                            //提供页面完成的方法
                            mAdapter.loadMoreComplete();
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    //获取加载的错误
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-success code rolls back the page counter just like a network
                            // error, so a retry requests the same page again.
                            mPageStartPosition--;   //页码退回，重试时再请求这一页
                            mAdapter.loadMoreFail();    //上拉加载失败，点击重试
                            ToastUtil.ShortToast("查询消息失败");
                        }
                    });
                }
            }
        });

    }


    /**
     * Binds the list and the three state views and reads the stored ids. labelid defaults to 0
     * when it has never been saved, and that 0 is then sent in every request.
     */
    private void initView(View view) {
        mMessageRv = view.findViewById(R.id.messagepage_rv);
        mPb = view.findViewById(R.id.messagepp_pb);
        mNone = view.findViewById(R.id.messagepage_none);
        mError = view.findViewById(R.id.messagepage_error);

        SPUtil mUtil = new SPUtil(UIUtils.getContext());
        mUserid = mUtil.getInt("userid", 0);
        mLabelid = mUtil.getInt("labelid", 0);
    }

    /**
     * onActivityCreated runs after onCreateView, so the views bound in initView already exist when
     * these listeners are attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //无消息和错误的点击事件
        mNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
