/*
 * Runs the first step of password recovery: the user asks for a verification code for a phone
 * number and then submits that code to be checked. onAttach takes the host activity's shared
 * title, back and toolbar views, and onCreateView inflates the layout and binds the inputs through
 * initView. onActivityCreated then wires the next, get-code and back click handlers. Both requests
 * go asynchronously through the shared OkHttp client, and their callbacks hand UI work to
 * UIUtils.runOnUIThread. When the check succeeds, the phone number is saved through SPUtil under
 * "phonenum" and ForPassword2Fragment, which reads it back, replaces this fragment. A
 * CountDownTimer kept in mTimer throttles the get-code button and is cancelled in onDestroyView.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class ForPassword1Fragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance of this fragment; both click handlers write
     * it, and the check callback reads it when saving to preferences.
     */
    private static String mMobile_phone;
    private View view;
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;
    private String TAG = "ForPassword1";
    private TextView mForPassword1TvAuthcode;
    private EditText mForpassword1EtPhonenum;
    private EditText mForpassword1EtAuthcode;
    private Button mForPassword1BtNext;
    /**
     * Raw body of the latest response, written from OkHttp's callback thread by whichever request
     * answers last.
     */
    private String mResult;
    /**
     * Cooldown timer for the get-code button; each response replaces it with a new one, so
     * onDestroyView cancels only the most recent.
     */
    private CountDownTimer mTimer;

    public ForPassword1Fragment() {

    }

    /**
     * Looks up views that belong to the host activity rather than this fragment's layout; the cast
     * requires the context to be an Activity.
     */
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
        View view = inflater.inflate(R.layout.fragment_forpassword1, container, false);
        // initView writes to mLoginTitle, so it relies on onAttach having already run, which the
        // fragment lifecycle guarantees.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the shared activity toolbar visible while this step is shown.
        mLoginToolbar.setVisibility(View.VISIBLE);
        mForPassword1BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button only requires both fields to be non-empty; the 11-character rule
                // is applied only when a code is requested.
                mMobile_phone = mForpassword1EtPhonenum.getText().toString();
                if (mMobile_phone.isEmpty()){
                    ToastUtil.ShortToast("手机号不能为空");
                    return;
                }
                String code = mForpassword1EtAuthcode.getText().toString();
                if (code.isEmpty()){
                    ToastUtil.ShortToast("验证码不能为空!!!");
                    return;
                }

                // Phone, code and a trailing 1 are joined with '&' into the path itself, e.g.
                // phone 12345678901 and code 1234 give .../checkCode/12345678901&1234&1.
                String url = URLAdd.BASEURL + "/Car-net/user/checkCode/" + mMobile_phone + "&" + code + "&" + 1;
                final Request request = new Request.Builder()
                        .url(url)
                        .build();
                // enqueue returns at once and the callbacks run off the main thread, so every
                // toast or view change below is posted through UIUtils.runOnUIThread.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.i(TAG, "onFailure: ");
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.ShortToast("网络访问失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once per response.
                        mResult = response.body().string();
                        Logger.i(TAG, "onResponse: " + mResult);
                        HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                        String code = httpJsonClass.getCode();
                        // A null code from HttpJsonClass.parse is reported the same way as a
                        // network failure.
                        if (code == null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }
                        // Only "20000" moves on to the next step; any other code shows a failure
                        // toast and leaves the user on this screen.
                        if (code.equals("20000")){
                            Logger.i(TAG, "成功了 要跳转");
                            // The number is stored before navigating because ForPassword2Fragment
                            // reads it from preferences under this same key instead of receiving
                            // it as an argument.
                            new SPUtil(UIUtils.getContext()).putString("phonenum", mMobile_phone);
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The response can arrive after the fragment has left its
                                    // activity; getActivity() is then null and navigation is
                                    // skipped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // addToBackStack lets back return to this step;
                                    // commitAllowingStateLoss keeps the commit from throwing if
                                    // the activity has already saved its state when the response
                                    // lands.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new ForPassword2Fragment(), "forpassword1").commitAllowingStateLoss();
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
        mForPassword1TvAuthcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMobile_phone = mForpassword1EtPhonenum.getText().toString();
                // Only the length is checked, so any 11-character entry passes.
                if (mMobile_phone == null||mMobile_phone.length()!=11){
                    ToastUtil.ShortToast("请输入正确手机号码");
                    return;
                }
                //请求返回前不能再次获取
                mForPassword1TvAuthcode.setClickable(false);
                // Same '&'-joined path layout as checkCode, with the phone and a trailing 1; the
                // button is disabled just above, so a second request cannot start before this one
                // answers.
                String url = URLAdd.BASEURL + "/Car-net/user/sendCode/" + mMobile_phone + "&" + 1;
                final Request request = new Request.Builder()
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
                                // Re-enables the button here because no cooldown timer is started
                                // on the failure path.
                                mForPassword1TvAuthcode.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        mResult = response.body().string();
                        Logger.i(TAG, "onResponse: " + mResult);
                        HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                        String code = httpJsonClass.getCode();
                        // Every outcome from here on starts a timer whose onFinish re-enables the
                        // button and restores its label; only the duration differs, 3000 ms for
                        // failures and 60000 ms after a successful send.
                        if (code == null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                    // onTick receives the remaining milliseconds, and integer
                                    // division produces the label, e.g. 2999 ms shows 2;
                                    // CountDownTimer fires its first tick immediately on start.
                                    mTimer = new CountDownTimer(3000, 1000){
                                        @Override
                                        public void onTick(long l) {
                                            // Disabling the button on every tick keeps it locked
                                            // for the whole countdown.
                                            mForPassword1TvAuthcode.setClickable(false);
                                            mForPassword1TvAuthcode.setText("还剩" + l/1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mForPassword1TvAuthcode.setClickable(true);
                                            mForPassword1TvAuthcode.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            });
                            return;
                        }
                        if (code.equals("20000")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("发送验证成功");
                                    // Successful send: a 60-second cooldown, counted down once per
                                    // second, before another code can be requested.
                                    mTimer = new CountDownTimer(60000, 1000){
                                        @Override
                                        public void onTick(long l) {
                                            mForPassword1TvAuthcode.setClickable(false);
                                            mForPassword1TvAuthcode.setText("还剩" + l/1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mForPassword1TvAuthcode.setClickable(true);
                                            mForPassword1TvAuthcode.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            });
                        } else if (code.equals("21003")){
                            // Code "21003" gets its own message but the same 3-second cooldown as
                            // the other failures.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("用户不存在");
                                    mTimer = new CountDownTimer(3000, 1000){
                                        @Override
                                        public void onTick(long l) {
                                            mForPassword1TvAuthcode.setClickable(false);
                                            mForPassword1TvAuthcode.setText("还剩" + l/1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mForPassword1TvAuthcode.setClickable(true);
                                            mForPassword1TvAuthcode.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            });
                        } else {
                            // Any other non-null code gets a generic failure toast plus the short
                            // cooldown.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                    mTimer = new CountDownTimer(3000, 1000){
                                        @Override
                                        public void onTick(long l) {
                                            mForPassword1TvAuthcode.setClickable(false);
                                            mForPassword1TvAuthcode.setText("还剩" + l/1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mForPassword1TvAuthcode.setClickable(true);
                                            mForPassword1TvAuthcode.setText("获取验证码");
                                        }
                                    }.start();
                                }
                            });
                        }
                    }
                });
            }
        });

        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands back navigation to the activity, so the toolbar arrow behaves like the
                // system back key.
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //离开页面时停止倒计时
        if (mTimer != null){
            // Stops further onTick and onFinish calls once this fragment's views are torn down.
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View view){
    }

    /**
     * Binds this fragment's own views and also sets the shared title, so it must run after
     * onAttach.
     */
    private void initView(View view){
        mForPassword1BtNext = view.findViewById(R.id.forpassword1_bt_next);
        mLoginTitle.setText("忘记密码");

        mForPassword1TvAuthcode = view.findViewById(R.id.forpassword1_tv_authcode);
        mForpassword1EtPhonenum = view.findViewById(R.id.forpassword1_et_phonenum);
        mForpassword1EtAuthcode = view.findViewById(R.id.forpassword1_et_authcode);
    }
}
