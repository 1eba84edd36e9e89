/*
 * Finishes registration: it reads a nickname, combines it with the phone number and the password
 * held in the static fields of the two earlier steps, and posts all three as JSON to the register
 * endpoint. The lifecycle order matches the earlier steps: onAttach captures the activity's
 * toolbar views, onCreateView binds through initView, and onActivityCreated attaches the
 * listeners. On the success code it pops the whole fragment back stack, starts MainActivity and
 * finishes the host activity. Because the inputs come from static fields, this step relies on both
 * earlier steps having stored their values in the same process.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Signin3Fragment extends Fragment {
    private ConstraintLayout mSignin1BtBack;
    private EditText mSinginEtUserName;
    private Button mSingin2BtNext;
    private View view;
    private String TAG = "Signin3";

    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;

    private Button mSingin3BtNext;

    public Signin3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The toolbar views come from the host activity's layout, so they must be found before
        // initView sets the title.
        Activity a = (Activity) context;
        mLoginTitle = a.findViewById(R.id.login_title);
        mLoginBack = a.findViewById(R.id.login_back);
        mLoginToolbar = a.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin3, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //登录按钮
        mSingin3BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mSinginEtUserName.getText().toString();
                // These are the values stored at the latest tap in the first and second steps.
                String mobile = Signin1Fragment.mMobile_phone;
                String password = Signin2Fragment.mPassword;
                // All three values must be non-empty, and the same toast is shown whichever one is
                // empty.
                if (name.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
                    ToastUtil.ShortToast("昵称不能为空");
                    return;
                }
                // The raw HashMap is serialised by fastjson into a JSON object with the keys
                // mobile_phone, password and user_name.
                HashMap jsonParams = new HashMap();
                jsonParams.put("mobile_phone", mobile);
                jsonParams.put("password", password);
                jsonParams.put("user_name",name);
                // The static create here is RequestBody's, reached through FormBody, so the body
                // is the JSON string sent as application/json rather than form-encoded pairs.
                RequestBody body = FormBody.create(JSON.toJSONString(jsonParams), MediaType.parse("application/json; charset=utf-8"));
                String httpurl = URLAdd.BASEURL + "/Car-net/user/register";
                final Request request = new Request.Builder()
                        .url(httpurl)
                        .post(body)
                        .build();
                // This is asynchronous, like the earlier steps, so the button is not disabled
                // while the request is in flight.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.i(TAG, "onFailure: " + e);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.ShortToast("网络访问失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //提取响应数据
                        mResult = response.body().string();
                        Logger.i(TAG, "onResponse: " + mResult);
                        //解析响应数据
                        String code = HttpJsonClass.parse(mResult).getCode();
                        // A reply without a code is reported the same way as a transport failure.
                        if (code == null) {
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        // Only "20000" completes registration; any other code shows a toast and
                        // stays here.
                        if (code.equals("20000")) {
                            Logger.i(TAG, "成功了");
                            //跳转到主页面
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This guards against a reply that arrives after the fragment
                                    // has been detached.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    //退到最开始
                                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                                    for (int i = 0; i < count; i++) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                    // MainActivity is started before the host is finished, so the
                                    // user lands on the main screen and back does not return to
                                    // registration.
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                    getActivity().finish();
                                }
                            });
                        } else {
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                }
                            });
                            // This logs on the callback thread, so it can appear before the posted
                            // toast shows.
                            Logger.i(TAG, "验证失败");
                        }
                    }
                });
            }
        });
        //返回
        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出到上一页面
                //弹出栈
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Written on the callback thread and holds the latest response body.
     */
    private String mResult = null;


    private void initView(View view) {
        mSingin3BtNext = view.findViewById(R.id.singin3_bt_next);
        // This depends on onAttach having filled mLoginTitle before onCreateView calls this
        // method.
        mLoginTitle.setText("注册成功");
        mSinginEtUserName = view.findViewById(R.id.singin3_et_username);
    }
}
