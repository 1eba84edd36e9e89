/*
 * Shows the bound devices of the user stored under userid as a paged list, lets the user pick one
 * as the current device or delete a row, and leads to the add screen. onAttach takes the toolbar
 * views from the host activity, onCreateView inflates the layout, binds views in initView and
 * starts loadData, and onActivityCreated attaches the click handlers. loadData fetches page 1 and
 * builds a fresh adapter, loadMore appends later pages through that adapter's load-more hook,
 * selectEquipment sends the tapped row's id with a PUT, and deletEquipment removes a row after the
 * confirm popup. Each request answers on OkHttp's callback thread and hands view changes to
 * UIUtils.runOnUIThread, while mData, mLastPost, mImeiid and the page counters are shared across
 * these calls.
 */
package com.telredor.www.Fragment.profile;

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
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Adapter.MyEquipmentAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.DataMyEquipment;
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
import java.util.List;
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
 * Relies on the host activity having main_tb_title, main_tb_back and main_tb_rightiv views and a
 * main_fragment container, because onAttach and the add button reach into it.
 */
public class MyEquipmentFragment extends BaseFragment {
    private ConstraintLayout mPb;
    private Button mMyEquipmentBtAdd;
    private ConstraintLayout mError;
    /**
     * The list on screen, parsed from the first page; loadMore appends to its list and
     * deletEquipment removes from it, and adapter positions are used as indexes into it.
     */
    DataMyEquipment mData;
    private String TAG = "我的设备";
    private RecyclerView mMyEquipmentRv;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyEquipmentAdapter mAdapter;
    private ConstraintLayout mNone;
    private SPUtil mSp;
    /**
     * Read from SPUtil under "userid" in initView, 0 when absent; it is part of the list, select
     * and delete requests.
     */
    private int mUserid;
    /**
     * Raw body of the latest list or delete response; each of those callbacks overwrites it before
     * parsing.
     */
    private String mResult;
    /**
     * Holds only the page loadMore just fetched, so the UI-thread runnable can append it to mData.
     */
    DataMyEquipment mNewData;
    private Button mMyEquipmentBtSelect;
    /**
     * Index in mData of the highlighted row, starting at the first row the server marks selected;
     * item taps move it and deletion shifts it.
     */
    private int mLastPost = 0;
    /**
     * Id of the row last tapped, 0 until a tap; a row tap is also the only thing that shows the
     * select button that sends this id.
     */
    private int mImeiid;
    /**
     * Rows asked for per page, sent as the last part of the list URL.
     */
    private int mPageRequestSize = 12;
    /**
     * Page number sent to the server. loadData sets it to 1, and loadMore increments it before each
     * request and takes it back when that request fails, so a retry asks for the same page.
     */
    private int mPageStartPosition = 1;
    /**
     * Count taken from the server's pageResult on each page; paging stops once mData holds at
     * least this many rows.
     */
    private int mPageResultSize;
    /**
     * Toolbar views owned by the host activity, found in onAttach and adjusted in initView.
     */
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private ConstraintLayout mMyequipmentBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        mMyEquipmentBtSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEquipment();
            }
        });

        // Tapping the background hides the select button but keeps the row highlight and mImeiid,
        // so tapping any row brings the button back.
        mMyequipmentBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMyEquipmentBtSelect.setVisibility(View.GONE);
            }
        });

        // Swaps this fragment for AddIMEI in the main_fragment container and keeps the transaction
        // on the back stack, so Back returns here; commitAllowingStateLoss lets the commit go
        // through even after the activity has saved its state.
        mMyEquipmentBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, new AddIMEI(), "myequipmentfragment")
                        .commitAllowingStateLoss();
            }
        });
        // The error and empty views both retry the first page; loadData resets the page counter,
        // so a retry starts over.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        mNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before loadData, which needs mPb and mUserid set; both run before
        // onActivityCreated attaches listeners to these views.
        View view = inflater.inflate(R.layout.fragment_myequipment, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void loadData() {
        mPb.setVisibility(View.VISIBLE);
        mPageStartPosition = 1;
        // The stored token, or an empty string when none is stored, is sent as a Bearer
        // credential; each request in this class builds the same header.
        String token = new SPUtil(UIUtils.getContext()).getString("token", "");
        token = "Bearer " + token;
        // With user id 7 the URL ends in /Car-net/user/myImei/7&1&12: user, page and page size
        // joined by ampersands in the path.
        String url = URLAdd.BASEURL + "/Car-net/user/myImei/" + mUserid + "&" + mPageStartPosition + "&" + mPageRequestSize;
        final Request request = new Request.Builder()
                .addHeader("Authorization", token)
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
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mNone.setVisibility(View.GONE);
                        mMyEquipmentBtSelect.setVisibility(View.GONE);
                        mMyEquipmentBtAdd.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so each view change below is posted with
                // runOnUIThread.
                mResult = response.body().string();
                Logger.i(TAG+"第一次请求返回值", "onResponse: " + mResult);
                final HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A body from which HttpJsonClass yields no code is handled like a network
                // failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mMyEquipmentBtAdd.setVisibility(View.GONE);
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                        }
                    });
                } else if (code.equals("20000")) {
                    // No list and an empty list both show the empty view, which reloads on tap,
                    // and hide the add button.
                    if (hjc.getDataList() == null) {
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                mNone.setVisibility(View.VISIBLE);
                                mError.setVisibility(View.GONE);
                                mMyEquipmentBtAdd.setVisibility(View.GONE);
                            }
                        });

                    } else if (hjc.getDataList().isEmpty()) {
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                mNone.setVisibility(View.VISIBLE);
                                mError.setVisibility(View.GONE);
                                mMyEquipmentBtAdd.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        mPageResultSize = hjc.getPageResult().getPageResultSize();
                        // The list's text form is wrapped into the shape DataMyEquipment parses,
                        // so [{...},{...}] becomes {"dataList":[{...},{...}]}.
                        String s = "{\"dataList\":" + hjc.getDataList() + "}";
                        mData = JSON.parseObject(s, DataMyEquipment.class);
                        // Starts the highlight on the row the server already marks selected, so
                        // the first tap on another row clears that one.
                        mLastPost = getFirstLastPost(mData.getDataList());
                        Logger.i(TAG, "最开始的为位置"+mLastPost);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mNone.setVisibility(View.GONE);
                                mPb.setVisibility(View.GONE);
                                mError.setVisibility(View.GONE);
                                mMyEquipmentBtAdd.setVisibility(View.VISIBLE);
                                // A new adapter with new listeners is built on each first-page
                                // load, replacing any from an earlier load.
                                mAdapter = new MyEquipmentAdapter(R.layout.view_item_myeuqipment, mData.getDataList());
                                mMyEquipmentRv.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        // Example: row 2 highlighted and row 0 tapped, so row 2's
                                        // flag goes to 0, row 0's to 1, mLastPost becomes 0 and
                                        // mImeiid takes row 0's id. Tapping the highlighted row
                                        // again only re-sets its flag to 1.
                                        if (mLastPost != position) {
                                            Logger.i(TAG, mLastPost + "列表位置变成默认颜色");
                                            mData.getDataList().get(mLastPost).setSelected(0);
                                        }
                                        Logger.i(TAG, position + "列表位置变成选中颜色");
                                        mData.getDataList().get(position).setSelected(1);
                                        // Redraws all rows because two rows changed.
                                        adapter.notifyDataSetChanged();
                                        mMyEquipmentBtSelect.setVisibility(View.VISIBLE);
                                        mLastPost = position;
                                        mImeiid = mData.getDataList().get(position).getId();
                                        Logger.i(TAG, "选中的imeiid" + mImeiid);
                                    }
                                });

                                // A tap on a child view inside a row opens the delete confirmation
                                // for that position.
                                mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        deletEquipmentPop(position);
                                    }
                                });
                                mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

                                    @Override
                                    public void onLoadMoreRequested() {
                                        // The check runs 100 ms later, posted through the
                                        // RecyclerView.
                                        mMyEquipmentRv.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Example with 12 per page and a server count of 30:
                                                // after page 1 the list holds 12, so page 2 is
                                                // fetched; at 24 page 3 follows; at 30 the adapter
                                                // is told the list has ended and a toast says so.
                                                if (mData.getDataList().size() >= mPageResultSize) {
                                                    mAdapter.loadMoreEnd();
                                                    UIUtils.runOnUIThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.ShortToast("已加载全部设备信息");
                                                        }
                                                    });
                                                } else {
                                                    loadMore();
                                                }
                                            }
                                        }, 100);
                                    }
                                }, mMyEquipmentRv);
                            }
                        });
                    }
                } else if (code.equals("21004")) {
                    // Code 21004 sends the user to LoginActivity and closes the host activity; the
                    // null check stops the runnable when the fragment has already left its
                    // activity.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            if (getActivity() == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    });
                } else if (code.equals("21006")) {
                    // Code 21006 shows the same empty view as an empty list, plus a toast.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.VISIBLE);
                            mError.setVisibility(View.GONE);
                            ToastUtil.ShortToast("您还没有设备,请绑定");
                        }
                    });
                } else {
                    // Any other code shows the error view, which retries on tap.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mNone.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("查询设备信息失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the index of the first row whose selected flag is 1, or 0 when none is. Example:
     * flags 0, 0, 1, 0 give 2; an empty list also gives 0.
     */
    private int getFirstLastPost(List<DataMyEquipment.DataListBean> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getSelected() == 1) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fetches the next page and appends it to mData; it is called only from the load-more hook,
     * once mData holds fewer rows than mPageResultSize.
     */
    private void loadMore() {
        mPb.setVisibility(View.VISIBLE);
        mPageStartPosition += 1;
        Logger.i(TAG, "加载更多请求!!!");
        String token = new SPUtil(UIUtils.getContext()).getString("token", "");
        token = "Bearer " + token;
        String url = URLAdd.BASEURL + "/Car-net/user/myImei/" + mUserid + "&" + mPageStartPosition + "&" + mPageRequestSize;
        final Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .url(url)
                .build();

        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPageStartPosition -= 1;
                        ToastUtil.ShortToast("网络访问失败");
                        // loadMoreFail marks the adapter's load-more footer as failed.
                        mAdapter.loadMoreFail();
                        mPb.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "请求返回值", "onResponse: " + mResult);
                final HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition -= 1;
                            ToastUtil.ShortToast("网络访问失败");
                            mAdapter.loadMoreFail();
                            mPb.setVisibility(View.GONE);
                        }
                    });
                } else if (code.equals("20000")) {
                    // An empty page, or one without a list, is the end of the list.
                    if (hjc.getDataList() == null || hjc.getDataList().equals("[]")) {
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.loadMoreEnd();
                                mPb.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        mPageResultSize = hjc.getPageResult().getPageResultSize();
                        String s = "{\"dataList\":" + hjc.getDataList() + "}";
                        // Parsed on the callback thread; the append itself happens in the
                        // runnable, so mData's list changes on the UI thread.
                        mNewData = JSON.parseObject(s, DataMyEquipment.class);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                // loadMoreComplete lets the adapter ask for another page when the
                                // end is reached again; the size check in loadData's hook decides
                                // whether one is fetched.
                                mAdapter.loadMoreComplete();
                                mData.getDataList().addAll(mNewData.getDataList());
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                } else if (code.equals("21004")) {
                    // Same redirect to LoginActivity as in loadData, after marking the load as
                    // failed.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            if (getActivity() == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                            mPb.setVisibility(View.GONE);
                        }
                    });
                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition -= 1;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("查询设备信息失败");
                            mPb.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs onAttach to have found the toolbar views first; the select button starts hidden until
     * a row is tapped.
     */
    private void initView(View v) {
        mTitle.setText("我的设备");
        mMainBack.setVisibility(View.VISIBLE);
        mMainTbRightIv.setVisibility(View.GONE);
        mMyEquipmentBtSelect = (Button) v.findViewById(R.id.myequipment_bt_select);
        mMyequipmentBg = (ConstraintLayout) v.findViewById(R.id.myequipment_bg);
        mMyEquipmentBtSelect.setVisibility(View.GONE);
        mMyEquipmentBtAdd = (Button) v.findViewById(R.id.myequipment_bt_add);
        mMyEquipmentRv = (RecyclerView) v.findViewById(R.id.myequipment_rv_rv);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyEquipmentRv.setLayoutManager(mLayoutManager);
        // Spaces rows by 12 dp converted to pixels.
        mMyEquipmentRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(12)));
        mPb = (ConstraintLayout) v.findViewById(R.id.myequipment_pb);
        mError = (ConstraintLayout) v.findViewById(R.id.myequipment_error);
        mNone = (ConstraintLayout) v.findViewById(R.id.myequipment_none);
        mSp = new SPUtil(UIUtils.getContext());
        mUserid = mSp.getInt("userid", 0);
    }

    /**
     * Shows the confirmation popup for the row at post; only its confirm button calls
     * deletEquipment, and both buttons dismiss it. The buttons are read after showPopupWindow,
     * once the popup's content view has been built.
     */
    private void deletEquipmentPop(final int post) {
        final DeletEquipmentPopup deletEquipmentPopup = new DeletEquipmentPopup(UIUtils.getContext());
        deletEquipmentPopup.setBlurBackgroundEnable(true);
        deletEquipmentPopup.showPopupWindow();
        deletEquipmentPopup.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletEquipment(post);
                deletEquipmentPopup.dismiss();
            }
        });
        deletEquipmentPopup.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletEquipmentPopup.dismiss();
            }
        });
    }

    /**
     * Makes the last tapped row the user's current device on the server and, on success, stores
     * its id under imeiid in SPUtil.
     */
    private void selectEquipment() {
        mPb.setVisibility(View.VISIBLE);
        String url = URLAdd.BASEURL + "/Car-net/user/updateImei";
        // Example for user 7 and row id 15: a JSON object with userid 7 and imei_id 15; a HashMap
        // gives no fixed key order.
        Map<String, Integer> map = new HashMap<>();
        map.put("userid", mUserid);
        map.put("imei_id", mImeiid);

        String json = JSON.toJSONString(map);
        // FormBody.create here is the create(String, MediaType) inherited from RequestBody, so the
        // body is the raw JSON with a JSON media type, not form fields.
        RequestBody body = FormBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        Logger.i("body", json);
        String token = new SPUtil(UIUtils.getContext()).getString("token", "");
        token = "Bearer " + token;
        final Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .put(body)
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
                        mPb.setVisibility(View.GONE);
                        // A failed PUT shows the full error view, whose tap reloads the list.
                        mError.setVisibility(View.VISIBLE);
                        mMyEquipmentBtSelect.setVisibility(View.GONE);
                        mMyEquipmentBtAdd.setVisibility(View.GONE);
                        mNone.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Logger.i(TAG, "onResponse: " + res);
                HttpJsonClass hjc = HttpJsonClass.parse(res);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mMyEquipmentBtAdd.setVisibility(View.GONE);
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);

                        }
                    });
                } else if (code.equals("20000")) {
                    Logger.i(TAG, "选择成功" + mImeiid);
                    //存储当前选中的imeiid
                    SPUtil sp = new SPUtil(UIUtils.getContext());
                    sp.putInt("imeiid", mImeiid);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("更换成功");
                            mError.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            // The highlight stays on the chosen row; only the select button is
                            // hidden.
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Any other code leaves the list as it was and hides the select button.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("更换失败");
                            mPb.setVisibility(View.GONE);
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }


    /**
     * Deletes the row at post on the server with a GET to delImei, then removes it locally. post
     * must still be a valid index in mData when the response arrives, since the row's id is read
     * again then.
     */
    private void deletEquipment(final int post) {
        mPb.setVisibility(View.VISIBLE);
        String token = new SPUtil(UIUtils.getContext()).getString("token", "");
        token = "Bearer " + token;
        // Example: user 7 and row id 15 give a path ending in /Car-net/user/delImei/7&15.
        String url = URLAdd.BASEURL + "/Car-net/user/delImei/" + mUserid + "&" + mData.getDataList().get(post).getId();
        final Request request = new Request.Builder()
                .addHeader("Authorization", token)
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
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mMyEquipmentBtSelect.setVisibility(View.GONE);
                        mMyEquipmentBtAdd.setVisibility(View.GONE);
                        mNone.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "删除设备", "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mMyEquipmentBtAdd.setVisibility(View.GONE);
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                        }
                    });
                } else if (code.equals("20000")) {
                    //判断删除的是不是当前选中的设备,如果是,则将sp的设备号清除
                    if (mData.getDataList().get(post).getId() == mSp.getInt("imeiid", 0)) {
                        mSp.putInt("imeiid", 0);
                    }
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal runs on the UI thread, after the id check above has already
                            // read this row.
                            mData.getDataList().remove(post);
                            // mLastPost follows its row. If that row is the one removed, no row is
                            // highlighted any more, and 0 is a valid index for the next tap.
                            if (mLastPost > post) {
                                mLastPost -= 1;
                            } else if (mLastPost == post) {
                                mLastPost = 0;
                            }
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            ToastUtil.ShortToast("删除成功");
                            // The adapter is notified and also set again on the RecyclerView to
                            // redraw the shortened list.
                            mAdapter.notifyDataSetChanged();
                            mMyEquipmentRv.setAdapter(mAdapter);
                        }
                    });

                } else {
                    // Any other code shows the error view and leaves the list untouched.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mNone.setVisibility(View.GONE);
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mMyEquipmentBtSelect.setVisibility(View.GONE);
                            mMyEquipmentBtAdd.setVisibility(View.GONE);
                            ToastUtil.ShortToast("删除失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Confirm dialog for deletion; as an inner class each instance holds a reference to this
     * fragment. sure and cancel stay null until onCreateContentView runs.
     */
    public class DeletEquipmentPopup extends BasePopupWindow {
        public Button sure, cancel;

        public DeletEquipmentPopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            View v = createPopupById(R.layout.view_pop_delet);
            sure = (Button) v.findViewById(R.id.delet_popup_sure);
            cancel = (Button) v.findViewById(R.id.delet_popup_cancel);
            return v;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            // Scales in when shown and out when dismissed, using the library's default scale
            // animation.
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }

    /**
     * Runs before onCreateView, so initView can use the toolbar views found here; the cast expects
     * the context to be an Activity whose layout holds them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity mainActivity = (Activity) context;
        mTitle = mainActivity.findViewById(R.id.main_tb_title);
        mMainBack = mainActivity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = mainActivity.findViewById(R.id.main_tb_rightiv);
    }
}
