/*
 * Shows the signed-in user's warranty cards in a paged RecyclerView and lets the user search, open
 * and delete them through authenticated HTTP calls. loadData fetches page 1, stores it in mData
 * and builds the adapter. The adapter's load-more listener then calls loadMore, which appends
 * pages until the list size reaches the server's total in mPageResultSize. searchNum swaps the
 * contents of mData's list for search results, and deletCard removes a card on the server and then
 * at the same index locally. The OkHttp callbacks run off the main thread and post every view
 * change through UIUtils.runOnUIThread, switching among the progress, error and empty views and
 * the add button.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telredor.www.Adapter.MyCardAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.DataMyCardClass;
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

import razerdp.basepopup.BasePopupWindow;

public class MyCardFragment extends BaseFragment {
    /**
     * Used as the log tag and, with a suffix, for the logs of each request.
     */
    private String TAG = "我的质保卡";
    private View view;
    private RecyclerView mMyCardRv;
    private MyCardAdapter mAdapter;
    private ConstraintLayout mCardClCard;
    private Button mCardBtAddcard;
    private ConstraintLayout mNone;
    private ConstraintLayout mPb;
    private ConstraintLayout mError;
    private ImageView mCardIvSearch;
    private EditText mMyCardNum;
    /**
     * The list the adapter shows lives in this object. loadData replaces the object, while search,
     * load-more and delete change its list in place, so the adapter keeps seeing the current rows.
     */
    private DataMyCardClass mData;
    /**
     * Holds the latest page parsed by loadMore on the network thread, until the posted UI runnable
     * appends it to mData's list.
     */
    private DataMyCardClass mNewData;
    /**
     * Read from preferences in initView, defaulting to 0, and placed first in the path of every
     * request URL.
     */
    private int mUserid;
    /**
     * Set just before a CardPopup is created, because the popup reads it when it builds its
     * content view.
     */
    private String mCardnum;
    /**
     * Holds the last response body read by any request callback; each handler parses its own copy
     * right after reading it.
     */
    private String mResult;
    /**
     * Page size sent in every page request; loadData and loadMore both use it.
     */
    private int mPageRequestSize = 12;
    /**
     * Page number of the last page asked for: loadData sets it to 1, loadMore increases it and
     * takes it back when that page fails, so a retry asks for the same page.
     */
    private int mPageStartPosition = 1;
    /**
     * Total number of cards reported by the server. Loading more stops once the list holds this
     * many, e.g. total 30 with pages of 12: 12, then 24, then 36 is not reached because 30 rows
     * have arrived and 30 >= 30 ends the list.
     */
    private int mPageResultSize;
    private int mPost = 0;


    /**
     * Toolbar views of the host activity, looked up in onAttach so that initView can set the title
     * and show the back button.
     */
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;

    /**
     * The context is cast to Activity, so this fragment must be attached to an Activity whose
     * layout contains the toolbar ids used here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack = activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = activity.findViewById(R.id.main_tb_rightiv);
    }

    /**
     * initView must run before loadData, because loadData shows mPb and reads mUserid, both set in
     * initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        mTitle.setText("电子质保卡");
        mMainBack.setVisibility(View.VISIBLE);
        mCardIvSearch = (ImageView) view.findViewById(R.id.mycard_iv_search);
        mCardClCard = view.findViewById(R.id.mycard_cl_card);
        mMyCardRv = (RecyclerView) view.findViewById(R.id.mycard_rv_rv);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        mMyCardRv.setLayoutManager(layoutmanager);
        mMyCardRv.addItemDecoration(new UIUtils.MyItemDecoration(UIUtils.dip2px(8)));
        mCardBtAddcard = (Button) view.findViewById(R.id.mycard_bt_addcard);
        mNone = (ConstraintLayout) view.findViewById(R.id.mycard_none);
        mPb = view.findViewById(R.id.mycard_pb);
        mError = (ConstraintLayout) view.findViewById(R.id.mycard_error);
        mMyCardNum = (EditText) view.findViewById(R.id.mycard_et_num);
        // The user id is read once per view creation. A missing value gives 0, which is still put
        // into the URLs.
        mUserid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);
    }

    /**
     * Searches the cards of the current user by the text in the number field. It is called on
     * every text change and shows the progress view until the reply is handled.
     */
    private void searchNum() {
        mPb.setVisibility(View.VISIBLE);
        String cardid = mMyCardNum.getText().toString();
        final String TOKEN = "Bearer " + new SPUtil(UIUtils.getContext()).getString("token", "");
        //构造请求
        final String url = URLAdd.BASEURL + "/Car-net/user/searchCard/" + mUserid + "&" + Uri.encode(cardid) + "&&";
        Request request = new Request.Builder()
                .addHeader("Authorization", TOKEN)
                .url(url)
                .build();

        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //打印错误信息
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mNone.setVisibility(View.GONE);
                        mCardBtAddcard.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once as a string on the OkHttp thread; all parsing below uses
                // this string.
                mResult = response.body().string();
                Logger.i(TAG + "搜索" , "onResponse: " + mResult);
                //将返回值转为httpJsonClass进行解析
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                String code = httpJsonClass.getCode();
                // A reply without a code is handled like a failed call: the error view shows and
                // the add button is hidden.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }else if (code.equals("20000")) {
                    Logger.i(TAG, httpJsonClass.getDataList());
                    // The server's data list is JSON array text, so it is wrapped in an object for
                    // fastjson to fill DataMyCardClass. For example, [{...}] becomes
                    // {"dataList":[{...}]}.
                    String data = "{\"dataList\":" + httpJsonClass.getDataList() + "}";
                    final DataMyCardClass found = JSON.parseObject(data, DataMyCardClass.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.VISIBLE);
                            // The list is refreshed only when loadData has already created an
                            // adapter. The found cards go into the list the adapter shows.
                            if (mAdapter != null) {
                                // The contents are replaced in place instead of assigning a new
                                // object, so the adapter, which was built over this same list,
                                // shows the search result.
                                mData.getDataList().clear();
                                mData.getDataList().addAll(found.getDataList());
                                mAdapter.notifyDataSetChanged();
                                mMyCardRv.setAdapter(mAdapter);
                            }
                        }
                    });

                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询失败");
                        }
                    });

                }
            }
        });
    }


    /**
     * Loads the first page and rebuilds the adapter. It is called when the view is created and
     * again when the error or empty view is tapped.
     */
    private void loadData() {

        mPb.setVisibility(View.VISIBLE);
        // The page is reset before the URL is built, so a reload always asks for page 1 even after
        // loadMore advanced it.
        mPageStartPosition = 1;
        final String TOKEN = "Bearer " + new SPUtil(UIUtils.getContext()).getString("token", "");
        //构造请求
        String url = URLAdd.BASEURL + "/Car-net/user/warrantyCard/" + mUserid + "&" + mPageStartPosition + "&" + mPageRequestSize;

        Request request = new Request.Builder()
                .addHeader("Authorization", TOKEN)
                .url(url)
                .build();

        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //打印错误信息
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mNone.setVisibility(View.GONE);
                        mCardBtAddcard.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //将返回值转为httpJsonClass进行解析
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                String code = httpJsonClass.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }else if (code.equals("20000")) {
                    Logger.i(TAG + "httpJsonClass.getDataList()", httpJsonClass.getDataList());
                    // The server total is stored before the list is parsed; the load-more check
                    // compares the list size with it.
                    mPageResultSize = httpJsonClass.getPageResult().getPageResultSize();
                    String data = "{\"dataList\":" + httpJsonClass.getDataList() + "}";
                    Logger.i(TAG + "成功返回值", data);
                    // mData is replaced by a new object here, on the network thread. Handlers
                    // created below read mData each time they run, so they use this object.
                    mData = JSON.parseObject(data, DataMyCardClass.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.VISIBLE);
                            // A null or empty list shows the empty view and returns before any
                            // adapter is built. mAdapter then keeps its earlier value, which is
                            // null on the first load.
                            if (mData.getDataList() == null) {
                                mNone.setVisibility(View.VISIBLE);
                                ToastUtil.ShortToast("您还没有质保卡记录");
                                return;
                            }
                            if (mData.getDataList().isEmpty()) {
                                mNone.setVisibility(View.VISIBLE);
                                ToastUtil.ShortToast("您还没有质保卡记录");
                                return;
                            }
                            mNone.setVisibility(View.GONE);

                            // Built over mData's own list, so later in-place changes plus
                            // notifyDataSetChanged update the rows.
                            mAdapter = new MyCardAdapter(R.layout.view_item_mycard, mData.getDataList());
                            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The card number of the tapped row gets a prefix and is
                                    // stored in mCardnum before the popup is created, since the
                                    // popup reads that field.
                                    mCardnum = "NO." + mData.getDataList().get(position).getCard();
                                    CardPopup mCardPopup = new CardPopup(UIUtils.getContext());
                                    mCardPopup.setBlurBackgroundEnable(true);
                                    mCardPopup.showPopupWindow();
                                }
                            });
                            // A click on a child view of a row opens the delete confirmation for
                            // that row's position.
                            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                    deletCardPop(position);
                                }
                            });
                            mMyCardRv.setAdapter(mAdapter);
                            //加载更多
                            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                @Override
                                public void onLoadMoreRequested() {
                                    // The check runs 500 ms later through the RecyclerView's own
                                    // handler, which is on the main thread, so it reads mData
                                    // there.
                                    mMyCardRv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the list already holds the server total, the
                                            // footer shows the end; otherwise the next page is
                                            // requested.
                                            if (mData.getDataList().size()>= mPageResultSize) {
                                                mAdapter.loadMoreEnd();
                                                UIUtils.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.ShortToast("已加载全部车辆信息");
                                                    }
                                                });
                                            } else {
                                                //召唤下一页
                                                loadMore();
                                            }
                                        }
                                    }, 500);
                                }
                            }, mMyCardRv);
                        }
                    });

                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the next page and appends it to mData's list. The page number is raised first, and
     * each failure branch lowers it again on the UI thread.
     */
    private void loadMore() {
        mPageStartPosition++;
        final String TOKEN = "Bearer " + new SPUtil(UIUtils.getContext()).getString("token", "");
        //构造请求
        String url = URLAdd.BASEURL + "/Car-net/user/warrantyCard/" + mUserid + "&" + mPageStartPosition + "&" + mPageRequestSize;

        Request request = new Request.Builder()
                .addHeader("Authorization", TOKEN)
                .url(url)
                .build();


        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //打印错误信息
                Logger.i(TAG, "onFailure: " + e);

                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment lets the adapter's retry request the same page
                        // again.
                        mPageStartPosition--;
                        // Marks the footer as failed, so the adapter offers to try again instead
                        // of ending the list.
                        mAdapter.loadMoreFail();
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //将返回值转为httpJsonClass进行解析
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                String code = httpJsonClass.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition--;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }else if (code.equals("20000")) {
                    Logger.i(TAG + "httpJsonClass.getDataList()", httpJsonClass.getDataList());
                    // An empty page is recognised by the exact text "[]", or by a missing list; the
                    // footer then shows the end of the list.
                    if (httpJsonClass.getDataList() == null || httpJsonClass.getDataList().equals("[]")) {
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.loadMoreEnd();
                                ToastUtil.ShortToast("没有更多质保卡信息");
                            }
                        });
                        return;
                    }
                    // mPageResultSize is refreshed from each page so the stop check uses the latest
                    // total.
                    mPageResultSize = httpJsonClass.getPageResult().getPageResultSize();
                    // Same wrapping as in loadData, so fastjson can fill the dataList field of
                    // DataMyCardClass.
                    String data = "{\"dataList\":" + httpJsonClass.getDataList() + "}";
                    Logger.i(TAG + "成功返回值", data);
                    mNewData = JSON.parseObject(data, DataMyCardClass.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The footer is reset before the rows are appended, then the whole
                            // list is redrawn.
                            mAdapter.loadMoreComplete();
                            mData.getDataList().addAll(mNewData.getDataList());
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // A code other than the success code also rolls back the page and marks the
                    // footer as failed.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPageStartPosition--;
                            mAdapter.loadMoreFail();
                            ToastUtil.ShortToast("查询失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a confirmation popup for the row at post. Its buttons are the fields filled by
     * DeletCardPopup.onCreateContentView, and the listeners depend on those fields being set by
     * then.
     */
    private void deletCardPop(final int post) {
        final DeletCardPopup mDeletCardPopup = new DeletCardPopup(UIUtils.getContext());
        mDeletCardPopup.setBlurBackgroundEnable(true);
        mDeletCardPopup.showPopupWindow();
        mDeletCardPopup.sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent first and the popup closes at once, without waiting for the
                // reply.
                deletCard(post);
                mDeletCardPopup.dismiss();
            }
        });
        mDeletCardPopup.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeletCardPopup.dismiss();
            }
        });

    }

    /**
     * Deletes the card at position post with an HTTP DELETE. The card id is read from mData when
     * the URL is built, and the reply handler removes that same index from the local list.
     */
    private void deletCard(final int post) {
        mPb.setVisibility(View.VISIBLE);
        //构造请求
        final String TOKEN = "Bearer " + new SPUtil(UIUtils.getContext()).getString("token", "");
        // Path layout is user id then card id; the index must be valid in mData's list at this
        // moment.
        String url = URLAdd.BASEURL + "/Car-net/user/delWarrantyCard/" + mUserid + "&" + mData.getDataList().get(post).getId();
        Request request = new Request.Builder()
                .addHeader("Authorization", TOKEN)
                .delete()
                .url(url)
                .build();


        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //打印错误信息
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mNone.setVisibility(View.GONE);
                        mCardBtAddcard.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //将返回值转为httpJsonClass进行解析
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                String code = httpJsonClass.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }else if (code.equals("20000")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row is removed by index, so the index must still point at the
                            // deleted card when this runs.
                            mData.getDataList().remove(post);
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                            // Setting the adapter again after notifyDataSetChanged rebinds the
                            // RecyclerView to the same adapter and its list.
                            mMyCardRv.setAdapter(mAdapter);
                            ToastUtil.ShortToast("删除成功");
                        }
                    });

                } else {
                    // A rejected delete leaves the list unchanged and keeps the add button
                    // visible, unlike the failure branches that show the error view.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mNone.setVisibility(View.GONE);
                            mCardBtAddcard.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("删除失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Listeners are wired here because the views found in onCreateView exist by the time this
     * callback runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMyCardNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchNum();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCardBtAddcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts AddCardFragment in the main container and adds the transaction to the back
                // stack, so back returns to this list; commitAllowingStateLoss also commits after
                // the activity state has been saved.
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.main_fragment, new AddCardFragment(), "myequipmentfragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button acts as the system back press, which pops the back stack
                // entry when there is one.
                getActivity().onBackPressed();

            }
        });
        // Tapping the error view retries from page 1.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        // Tapping the empty view also reloads from page 1.
        mNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    /**
     * Popup that shows the card number stored in mCardnum, with scale animations for show and
     * dismiss.
     */
    public class CardPopup extends BasePopupWindow {


        private TextView CardTv;

        public CardPopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            View inflate = createPopupById(R.layout.view_pop_card);
            CardTv = (TextView) inflate.findViewById(R.id.card_pop_text);
            // The text is taken from mCardnum when the content view is built, so the field must be
            // set before construction.
            CardTv.setText(mCardnum);
            return inflate;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }


    /**
     * Confirmation popup for deleting a card. Its buttons are public so that deletCardPop can
     * attach the confirm and cancel actions.
     */
    public class DeletCardPopup extends BasePopupWindow {
        public Button sure;
        public Button cancel;

        public DeletCardPopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            // The two buttons are looked up here, and deletCardPop reads them after showing the
            // popup.
            View inflate = createPopupById(R.layout.view_pop_delet);
            sure = (Button) inflate.findViewById(R.id.delet_popup_sure);
            cancel = (Button) inflate.findViewById(R.id.delet_popup_cancel);
            return inflate;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }


}
