/*
 * Runs the password step of registration: it reads a password and its confirmation, checks them
 * locally, posts both as a form to the password endpoint and, on the success code, replaces itself
 * with Signin3Fragment. The lifecycle order matches the first step: onAttach captures the
 * activity's toolbar views, onCreateView inflates and binds through initView, and
 * onActivityCreated attaches the listeners. The password typed in at the latest tap is kept in a
 * static field that Signin3Fragment reads when it registers. Network callbacks run on OkHttp's
 * thread and switch to the UI thread before they show toasts or change fragments.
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
import android.widget.Toast;

import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class Signin2Fragment extends Fragment implements View.OnClickListener {
    private ConstraintLayout mSignin1BtBack;
    private EditText mSingin2EtPassword;
    private EditText mSingin2EtQrPassword;
    private Button mSingin2BtNext;
    private View view;
    private TextView mLoginTitle;

    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;

    public Signin2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in the first step, the cast assumes an Activity host, and the looked-up views belong
        // to the shared activity layout.
        Activity a = (Activity) context;
        mLoginTitle = a.findViewById(R.id.login_title);
        mLoginBack = a.findViewById(R.id.login_back);
        mLoginToolbar = a.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin2, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册按钮
        mSingin2BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对密码长度进行限制，6-20位
                mPassword = mSingin2EtPassword.getText().toString();
                // mPassword is assigned just above, before any check, so even a rejected entry
                // replaces the stored value until the next tap.
                String password2 = mSingin2EtQrPassword.getText().toString();
                // The length is counted in chars: 5 is rejected, 6 and 20 are accepted, and 21 is
                // rejected.
                if(mPassword.length()<6||mPassword.length()>20){
                    ToastUtil.ShortToast("请设置6-20位密码");
                    return;
                }
                // The comparison is exact and case-sensitive. This message uses Toast directly
                // with the activity as context instead of ToastUtil.
                if(!mPassword.equals(password2)){
                    Toast.makeText(getActivity(),"密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are sent form-encoded under the keys password and password2; neither
                // the phone number nor the code is included in this request.
                FormBody body = new FormBody.Builder()
                        .add("password",mPassword)
                        .add("password2",password2).build();
                String httpurl = URLAdd.BASEURL+"/Car-net/user/password";
                final Request request = new Request.Builder()
                        .url(httpurl)
                        .post(body)
                        .build();
                // The call is asynchronous, so the button stays clickable and a second tap sends a
                // second request.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.i(TAG,"onFailure: "+e);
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
                        Logger.i(TAG,"onResponse: "+mResult);
                        //解析响应数据
                        String code = HttpJsonClass.parse(mResult).getCode();
                        Logger.i(TAG,code);
                        // A reply without a code gets the same toast as a transport failure.
                        if(code==null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        // Only "20000" advances; any other code leaves the user on this step.
                        if(code.equals("20000")){
                            Logger.i(TAG,"成功了");
                            //跳转到下一页面
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This guards against a reply that arrives after the fragment
                                    // has been detached.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // The step is put on the back stack so back returns here, and
                                    // it tolerates a commit after the activity's state has been
                                    // saved.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new Signin3Fragment(), "forpassword3").commitAllowingStateLoss();
                                }
                            });
                        }else{
                            //验证失败，不跳转
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                }
                            });
                            // This logs on the callback thread, so it can appear before the posted
                            // toast shows.
                            Logger.i(TAG,"验证失败");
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

    @Override
    public void onClick(View v) {

    }

    TextView mTitle;
    String mResult = null;
    String TAG = "Signin2";
    /**
     * Static so that Signin3Fragment can read it when the final request is built.
     */
    public static String mPassword;
    private void initView(View view) {
        mSingin2BtNext = view.findViewById(R.id.singin2_bt_next);
        // This depends on onAttach having filled mLoginTitle before onCreateView calls this
        // method.
        mLoginTitle.setText("密码设置");
        mSingin2EtPassword = view.findViewById(R.id.singin2_et_password);
        mSingin2EtQrPassword = view.findViewById(R.id.singin2_et_qrpassword);

    }
}
