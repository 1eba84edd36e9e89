/*
 * Sends a new nickname for the stored user and shows a progress overlay while the request is in
 * flight. onAttach takes the toolbar views from the host activity, initView binds the form, and
 * onActivityCreated wires the clear, save and back clicks. changeUserName shows mPb, PUTs a JSON
 * body and hides mPb again in each failure and response branch through UIUtils.runOnUIThread.
 * Reply code 20000 returns to the previous screen, and 20004 reports an invalid nickname.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Fragment.BaseFragment;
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

public class ChangeUserNameFragment extends BaseFragment {


    private View view;
    private EditText mChangeusernameEtName;
    private Button mChangeusernameBtSave;
    private String TAG = "修改昵称";
    private String mChangeName;
    /**
     * Filled on each save from the stored "userid", defaulting to 0.
     */
    private int mUserid;
    private ImageView mChangeusernameIvCancel;
    private TextView mChangeusernameTvName;
    /**
     * Progress overlay that is made visible before the request and hidden in every callback
     * branch. Any new branch must also hide it, or the overlay stays on screen.
     */
    private ConstraintLayout mPb;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;

    /**
     * Same toolbar lookup as the other profile fragments. It must run before initView, which
     * writes the title.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;

        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack = activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = activity.findViewById(R.id.main_tb_rightiv);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_changeusername, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle.setText("修改昵称");
        mMainBack.setVisibility(View.VISIBLE);

        mChangeusernameTvName = view.findViewById(R.id.changeusername_tv_name);
        mChangeusernameEtName = view.findViewById(R.id.changeusername_et_name);
        mChangeusernameIvCancel = view.findViewById(R.id.changeusername_iv_cancel);
        mChangeusernameBtSave = view.findViewById(R.id.changeusername_bt_save);
        mPb = view.findViewById(R.id.changeusername_pb);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cancel icon only empties the input and sends nothing.
        mChangeusernameIvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeusernameEtName.setText("");
            }
        });


        mChangeusernameBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUserName();
            }
        });

        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * The overlay is shown before any other work, so it covers the whole request.
     */
    private void changeUserName() {
        mPb.setVisibility(View.VISIBLE);
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        mUserid= spUtil.getInt("userid", 0);
        String userName = mChangeusernameEtName.getText().toString();
        String url = URLAdd.BASEURL + "/Car-net/user/updateUserName";
        // Serialize with fastjson so quotes or backslashes in the nickname are escaped
        Map<String, Object> requestObject = new HashMap<>();
        // This endpoint takes the lowercase key "userid" and the snake_case key "user_name",
        // unlike the "userId" key used by ChangePhoneNumFragment.
        requestObject.put("userid", mUserid);
        requestObject.put("user_name", userName);
        String postJson = JSON.toJSONString(requestObject);
        RequestBody body = FormBody.create(postJson, MediaType.parse("application/json; charset=utf-8"));
        // The full JSON body, including the nickname, is written to the log.
        Logger.i("body",postJson);
        okhttp3.Request request = new okhttp3.Request.Builder()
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
                        mPb.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept for both logging and
                // parsing.
                String responseText = response.body().string();
                Logger.i(TAG, "onResponse: " + responseText);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(responseText);
                String code = httpJsonClass.getCode();
                // A null code is treated like a transport failure: the overlay is hidden and the
                // network-failure toast is shown.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    Logger.i(TAG, "选择成功");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("更换成功");
                            // Skips going back if the fragment was detached while the request was
                            // running. The overlay is hidden and the toast shown first, either
                            // way.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().onBackPressed();
                        }
                    });

                } else if(code.equals("20004")){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("请输入合法昵称");
                        }
                    });

                }else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改失败");
                        }
                    });

                }

            }
        });
    }
}
