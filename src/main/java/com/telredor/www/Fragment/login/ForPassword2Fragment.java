/*
 * Runs the second step of password recovery: the user enters and confirms a new password, which is
 * sent together with the phone number that ForPassword1Fragment saved. onAttach takes the host
 * activity's title, back and toolbar views, and initView binds the two password fields and the
 * next button. The save is an asynchronous PUT through the shared OkHttp client, and its callbacks
 * post UI work through UIUtils.runOnUIThread. On success, ForPassword3Fragment replaces this
 * fragment and this step stays on the back stack.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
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

public class ForPassword2Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;
    private String TAG = "ForPassword2";
    private EditText mForPassword2EtPassword;
    private EditText mForPassword2EtQrPassword;
    private Button mForPassword2BtNext;
    private String mPassword;
    private String mResult;
    private ConstraintLayout mSignin1BtBack;
    private Button mSingin2BtNext;

    public ForPassword2Fragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mLoginTitle = (TextView) activity.findViewById(R.id.login_title);
        mLoginBack = (ConstraintLayout) activity.findViewById(R.id.login_back);
        mLoginToolbar = (ConstraintLayout) activity.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forpassword2, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mForPassword2BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPassword = mForPassword2EtPassword.getText().toString();
                String qrPassword = mForPassword2EtQrPassword.getText().toString();
                // Length must be 6 to 20 characters inclusive, so 5 or 21 characters are rejected;
                // this runs before the match check, so a short, mismatched pair reports the length
                // error.
                if (mPassword.length() < 6 || mPassword.length() > 20){
                    ToastUtil.ShortToast("请设置6-20位密码");
                    return;
                }
                if (!mPassword.equals(qrPassword)){
                    ToastUtil.ShortToast("两次密码不一致");
                    return;
                }
                SPUtil spUtil = new SPUtil(UIUtils.getContext());
                // Reads the number stored by the previous step under "phonenum"; if the key is
                // absent, the empty default is sent as it is.
                String phone = spUtil.getString("phonenum", "");

                Map<String, Object> data = new HashMap<>();
                data.put("mobile_phone", phone);
                data.put("password", mPassword);

                // FormBody.create is the static RequestBody factory, so the body is raw JSON from
                // fastjson rather than form fields: an object with keys mobile_phone and password.
                RequestBody body = FormBody.create(JSON.toJSONString(data), MediaType.parse("application/json; charset=utf-8"));
                String url = URLAdd.BASEURL + "/Car-net/user/setPassword";
                // The new password is sent as a PUT to setPassword.
                final Request request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .build();

                // Callbacks run off the main thread, so every toast and navigation step below is
                // posted to the UI thread.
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
                        mResult = response.body().string();
                        Logger.i(TAG, "onResponse: " + mResult);
                        HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                        String code = httpJsonClass.getCode();
                        // A null code from HttpJsonClass.parse is reported as a network failure.
                        if (code == null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        // Only "20000" advances; any other code shows a failure toast and leaves
                        // the user on this screen to retry.
                        if (code.equals("20000")){
                            Logger.i(TAG, "成功了 要跳转");
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips navigation if the response arrives after the fragment
                                    // has left its activity.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Back stack entry lets back return to this step;
                                    // commitAllowingStateLoss avoids an exception if state was
                                    // already saved.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new ForPassword3Fragment(), "forpassword2").commitAllowingStateLoss();
                                }
                            });

                        } else{
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                }
                            });
                            Logger.i(TAG, "验证失败");

                        }
                    }
                });

            }
        });

        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands back navigation to the activity, as the system back key would.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view){
    }

    /**
     * Sets the shared title, so it depends on onAttach having run first.
     */
    private void initView(View view){
        mForPassword2BtNext = view.findViewById(R.id.forpassword2_bt_next);
        mLoginTitle.setText("修改密码");
        mForPassword2EtPassword = view.findViewById(R.id.forpassword2_et_password);
        mForPassword2EtQrPassword = view.findViewById(R.id.forpassword2_et_qrpassword);
    }

}
