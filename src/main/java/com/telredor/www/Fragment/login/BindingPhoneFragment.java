/*
 * Binds a phone number to the user id stored in preferences. One button asks the server to text a
 * code to the typed number and starts a 60-second resend countdown. The other sends the id, the
 * number and the code to the server. On success it saves the session and opens MainActivity. The
 * title, back button and toolbar belong to the host activity and are looked up in onAttach. Both
 * requests finish on OkHttp worker threads and pass every toast and navigation step back through
 * UIUtils.runOnUIThread.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.DataLogin;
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

public class BindingPhoneFragment extends BaseFragment {

    private View view;
    private EditText mBindingEtPhonenum;
    private TextView mBindingTvAuthcode;
    private EditText mBindingEtAuthcode;
    private Button mBindingBtFinish;
    private String TAG="微信绑定手机号";
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;

    private ConstraintLayout mLoginToolbar;
    /**
     * Set from the phone box on either button click; the success handler saves whatever number
     * this field holds when the response arrives.
     */
    private String mMobile_phone;
    /**
     * Holds the raw body of the most recent response from either request.
     */
    private String mResult;
    /**
     * Countdown from the last code request, kept so onDestroyView can cancel it.
     */
    private CountDownTimer mTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast to Activity because the toolbar views live in the host activity's layout, not in
        // this fragment's; onAttach runs before onCreateView, so mLoginTitle is already set when
        // initView writes the title.
        Activity activity= (Activity) context;
        mLoginTitle =activity.findViewById(R.id.login_title);
        mLoginBack =activity.findViewById(R.id.login_back);
        mLoginToolbar =activity.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bindingphone, container, false);
        initView(view);
        return view;
    }
    /**
     * Depends on onAttach having run, since it writes the title into the activity's toolbar before
     * finding this fragment's own inputs.
     */
    private void initView(View view) {
//        设置标题
        mLoginTitle.setText("绑定手机号");
//        手机号输入框
        mBindingEtPhonenum = (EditText) view.findViewById(R.id.binding_et_phonenum);
//        获取验证码按钮
        mBindingTvAuthcode = (TextView) view.findViewById(R.id.binding_tv_authcode);
//        验证码输入框
        mBindingEtAuthcode = (EditText) view.findViewById(R.id.binding_et_authcode);
//        完成绑定按钮
        mBindingBtFinish =  (Button) view.findViewById(R.id.binding_bt_finish);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the activity's shared toolbar so the title and back button set for this screen are
        // visible.
        mLoginToolbar.setVisibility(View.VISIBLE);
//        载入用户ID
        int userid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);

        // userid was read once just above, falling back to 0 when nothing is stored, and is
        // captured by this handler; a value stored after this point is not seen.
        mBindingBtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, unlike the 11-character check on the code
                // button.
                mMobile_phone=mBindingEtPhonenum.getText().toString();
                if (mMobile_phone.isEmpty()){
                    ToastUtil.ShortToast("手机号不能为空");
                    return;
                }
                String code=mBindingEtAuthcode.getText().toString();
                if (code.isEmpty()){
                    ToastUtil.ShortToast("验证码不能为空!!!");
                    return;
                }
                // Joins id, number and code with '&', e.g. user 7, number 13800000000 and code
                // 1234 give .../wechatPhone/7&13800000000&1234.
                String info="/Car-net/user/wechatPhone/"+userid+"&"+mMobile_phone+"&"+code;
                final String url =URLAdd.BASEURL+info;
                Logger.i(TAG,url);
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                // enqueue returns at once and runs the callback on a worker thread, which is why
                // each branch posts its toast to the UI thread.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.i(TAG,"onFailure: ");
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.ShortToast("网络访问失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A response body can be read only once, so it is kept as a string before
                        // parsing.
                        mResult=response.body().string();
                        HttpJsonClass jsonClass=HttpJsonClass.parse(mResult);
                        String exitCode=jsonClass.getCode();
                        // A reply with no code field is reported the same way as a network
                        // failure.
                        if (exitCode==null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        if (exitCode.equals("20000")){
                            // Only this branch parses the data payload; its token is stored
                            // alongside the id and number.
                            DataLogin dataLogin=JSON.parseObject(jsonClass.getData(), DataLogin.class);
                            SPUtil sp=new SPUtil(UIUtils.getContext());
                            sp.putInt("userid",userid);
                            sp.putString("token",dataLogin.getToken());
                            sp.putString("phonenum",mMobile_phone);
                            // These two flags record that login finished and that no phone binding
                            // is still pending.
                            sp.putBoolean("WXLoginSuccess",true);

                            sp.putBoolean("WXneedphone",false);
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply can arrive after the fragment has been detached,
                                    // when getActivity returns null; navigation is then skipped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    //        跳转主页面 关闭登录页面
                                    int count=getActivity().getSupportFragmentManager().getBackStackEntryCount();
                                    // Pops once per entry counted beforehand, e.g. two stacked
                                    // screens give two pops, so the stack is emptied before
                                    // MainActivity starts and this activity finishes.
                                    for (int i = 0; i < count; i++) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                    startActivity(new Intent(getActivity(),MainActivity.class));
                                    getActivity().finish();
                                }
                            });
                        }else if (exitCode.equals("21001")){
                            // Code 21001 gets its own message; every other non-null code falls
                            // through to the generic failure below.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("此手机号已绑定其他账号");
                                    Logger.i(TAG,"此手机号已绑定其他账号");
                                }
                            });

                        }else {
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                    Logger.i(TAG,"验证失败");
                                }
                            });
                        }

                    }
                });

            }
        });
        mBindingTvAuthcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobile_phone=mBindingEtPhonenum.getText().toString();
                // Requires exactly 11 characters, e.g. a 10-digit entry is rejected before any
                // request is sent or any countdown starts.
                if (mMobile_phone ==null||mMobile_phone.length()!=11){
                    ToastUtil.ShortToast("请输入正确手机号码");
                    return;
                }
                // The number and a fixed trailing 2 are joined with '&' into the request path.
                String info="/Car-net/user/sendCode/"+ mMobile_phone +"&2";
                String url=URLAdd.BASEURL+info;
                Request request = new Request.Builder()
                        .url(url)
                        .build();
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
                        mResult=response.body().string();
                        Logger.i(TAG,"onResponse: "+mResult);
                        HttpJsonClass jsonClass=HttpJsonClass.parse(mResult);
                        String exitCode=jsonClass.getCode();
                        if (exitCode==null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        // Code 20000 reports a successful send and 20001 has its own message; any
                        // other code shows a generic failure.
                        if (exitCode.equals("20000")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("发送验证成功");
                                }
                            });
                        }else if (exitCode.equals("20001")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("此手机号已被绑定");
                                }
                            });
                        }else {
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("获取失败");
                                }
                            });
                        }

                    }
                });
                // The countdown starts as soon as the request is queued, not when it succeeds, so
                // even a failed send holds the button for 60 seconds.
                mTimer=new CountDownTimer(60*1000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Kept unclickable on every tick so no second request or timer can start
                        // during the minute.
                        mBindingTvAuthcode.setClickable(false);
                        // Shows whole seconds, truncated: 59999 ms gives 59, 1500 ms gives 1.
                        mBindingTvAuthcode.setText("还剩"+millisUntilFinished/1000+"秒");
                    }

                    @Override
                    public void onFinish() {
                        // Re-enables the button once the minute has passed so another code can be
                        // requested.
                        mBindingTvAuthcode.setClickable(true);
                        mBindingTvAuthcode.setText("获取验证码");
                    }
                }.start();
            }
        });
        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the press to the activity, so leaving follows its own back handling.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //离开页面时停止倒计时
        if (mTimer!=null){
            // Null when no code was ever requested; cancelling keeps onTick from writing into the
            // text view after this fragment's view is gone.
            mTimer.cancel();
        }
    }
}
