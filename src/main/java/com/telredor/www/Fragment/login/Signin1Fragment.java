/*
 * Runs the first registration step: the user enters a phone number, asks the server to send a
 * code, then submits that code for checking before moving on. onAttach looks up the toolbar views
 * in the host activity, onCreateView inflates the layout and binds the fields through initView,
 * and onActivityCreated attaches the click listeners, so initView can set the title only because
 * onAttach has already run. Both requests use the shared OkHttp client asynchronously, and each
 * callback switches to the UI thread through UIUtils before it touches views. The entered phone
 * number is kept in a static field that Signin3Fragment later reads for the register request.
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
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Signin1Fragment extends Fragment implements View.OnClickListener {
    private ConstraintLayout mSignin1BtBack;
    private TextView mSingin1TvAuthcode;
    private Button mSingin1BtNext;
    private EditText mSingginEtPhonenum;
    private EditText mSingginEtAuthCode;
    /**
     * Static so that a later step can read it without being passed anything. A tap on either the
     * next button or the get-code text overwrites it, so it holds whatever the field contained at
     * the latest tap.
     */
    static public String mMobile_phone;
    /**
     * Raw body of the latest response, written from OkHttp's callback thread.
     */
    private String mResult;
    private String TAG = "验证手机号页面";
    /**
     * Holds the most recently started countdown so that onDestroyView can cancel it; each success
     * or error response replaces it with a new timer.
     */
    private CountDownTimer mTimer;

    //登录状态栏
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;

    public Signin1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. The title, back button and toolbar belong
        // to the activity layout, not this fragment's, so they are found here, before initView
        // writes the title.
        Activity a = (Activity) context;
        mLoginTitle = a.findViewById(R.id.login_title);
        mLoginBack = a.findViewById(R.id.login_back);
        mLoginToolbar = a.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signin1, container, false);
        //实例化控件
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is shared with the activity, and this step makes it visible so its title and
        // back button show.
        mLoginToolbar.setVisibility(View.VISIBLE);
        //注册按钮
        mSingin1BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path checks only that the number is non-empty, while the get-code path
                // below also requires 11 characters.
                mMobile_phone = mSingginEtPhonenum.getText().toString();
                if (mMobile_phone.isEmpty()) {
                    ToastUtil.ShortToast("手机号不能为空");
                    return;
                }
                String authcode = mSingginEtAuthCode.getText().toString();
                if (authcode.isEmpty()) {
                    ToastUtil.ShortToast("验证码不能为空!!!");
                    return;
                }
                // The phone, the code and a trailing 0 are joined with ampersands into one path
                // segment, not a query string. For example, phone P and code C give
                // BASEURL/Car-net/user/checkCode/P&C&0.
                String httpurl = URLAdd.BASEURL + "/Car-net/user/checkCode/" + mMobile_phone + "&" + authcode + "&0";
                //创建一个Request
                final Request request = new Request.Builder()
                        .url(httpurl)
                        .build();
                // enqueue runs the call off the main thread, and both callbacks also run there, so
                // every view or toast change below is posted through runOnUIThread.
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
                        // body().string() reads the whole body and can be called only once, so the
                        // text is kept in mResult and parsed from there.
                        mResult = response.body().string();
                        Logger.i(TAG, "onResponse: " + mResult);
                        String code = HttpJsonClass.parse(mResult).getCode();

                        // A reply that parses without a code is reported with the same toast as a
                        // transport failure in onFailure.
                        if(code==null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                            return;
                        }

                        // Only "20000" moves on to the next step. Any other code shows a toast,
                        // and the user stays here to correct the code and tap again.
                        if(code.equals("20000")){
                            Logger.i(TAG,"成功了 要跳转");
                            //跳转到下一页面
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply can arrive after the fragment has been detached.
                                    // getActivity is then null, and the transaction is skipped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // addToBackStack lets the back button return here from the
                                    // password step. commitAllowingStateLoss avoids the exception
                                    // a normal commit throws if this runs after the activity has
                                    // saved its state.
                                    getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new Signin2Fragment(), "forpassword2").commitAllowingStateLoss();
                                }
                            });
                        }else{
                            Logger.i(TAG,code);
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
        //获取验证码
        mSingin1TvAuthcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobile_phone = mSingginEtPhonenum.getText().toString();
                // Only the length is checked, so any 11 characters pass. A shorter or longer entry
                // is rejected before the text is locked.
                if (mMobile_phone == null || mMobile_phone.length() != 11) {
                    ToastUtil.ShortToast("请输入正确手机号码");
                    return;
                }
                //请求返回前不能再次获取
                mSingin1TvAuthcode.setClickable(false);

                //先向后台确认手机号是否被绑定
                String httpurl = URLAdd.BASEURL + "/Car-net/user/sendCode/" + mMobile_phone + "&0";
                //创建一个Request
                final Request request = new Request.Builder()
                        .url(httpurl)
                        .build();
                // Each outcome below makes the text clickable again, either directly on failure or
                // through a countdown's onFinish. Without that, the lock set above would stay in
                // place.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure unlocks the text at once and starts no countdown, so
                        // the user can retry immediately.
                        Logger.i(TAG, "onFailure: " + e);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.ShortToast("网络访问失败");
                                mSingin1TvAuthcode.setClickable(true);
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
                        //判断返回
                        if(code==null){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("网络访问失败");
                                    mSingin1TvAuthcode.setClickable(true);
                                }
                            });
                            return;
                        }
                        // "20000" starts a 60-second countdown. The other non-null codes each show
                        // their own toast and start a 3-second one, so a retry waits in either
                        // case.
                        if(code.equals("20000")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    //获取验证码成功
                                    ToastUtil.ShortToast("发送验证成功");
                                    // The total is 60 * 1000 ms with a tick every 1000 ms. The
                                    // label uses millisUntilFinished / 1000, which truncates, so
                                    // 2500 ms remaining shows as 2.
                                    mTimer = new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Clickable is set to false at the tap and again on
                                            // every tick, so the lock holds until onFinish.
                                            mSingin1TvAuthcode.setClickable(false);
                                            mSingin1TvAuthcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            // After a successful send, only this method makes the
                                            // text clickable again and restores its label.
                                            mSingin1TvAuthcode.setClickable(true);
                                            mSingin1TvAuthcode.setText("获取验证码");
                                        }

                                    };
                                    mTimer.start();
                                }
                            });
                        }else if (code.equals("20001")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("此手机号已被绑定");
                                    // This path uses the same lock-and-label pattern as the
                                    // success path, but only for 3 * 1000 ms, so the label shows
                                    // only a few short ticks before it resets.
                                    mTimer = new CountDownTimer(3 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            mSingin1TvAuthcode.setClickable(false);
                                            mSingin1TvAuthcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mSingin1TvAuthcode.setClickable(true);
                                            mSingin1TvAuthcode.setText("获取验证码");
                                        }

                                    };
                                    mTimer.start();
                                }
                            });
                        }else if(code.equals("21001")){
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("用户已存在");
                                    // This path follows the same short 3-second cycle as the
                                    // branch above; only the toast differs.
                                    mTimer = new CountDownTimer(3 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            mSingin1TvAuthcode.setClickable(false);
                                            mSingin1TvAuthcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mSingin1TvAuthcode.setClickable(true);
                                            mSingin1TvAuthcode.setText("获取验证码");
                                        }

                                    };
                                    mTimer.start();
                                }
                            });

                        }else{
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ShortToast("验证失败");
                                    // Any code not matched above, including an unrecognised one,
                                    // lands here and gets the same 3-second lock.
                                    mTimer = new CountDownTimer(3 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            mSingin1TvAuthcode.setClickable(false);
                                            mSingin1TvAuthcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mSingin1TvAuthcode.setClickable(true);
                                            mSingin1TvAuthcode.setText("获取验证码");
                                        }

                                    };
                                    mTimer.start();
                                }
                            });
                        }

                    }
                });

            }
        });

        //返回
        mLoginBack.setOnClickListener(new View.OnClickListener() {
            // The back button belongs to the activity, and setOnClickListener replaces the
            // previous listener. Each step sets its own listener here, so the one set most
            // recently handles the tap.
            @Override
            public void onClick(View v) {
                //退出到上一页面
                //弹出栈
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //离开页面时停止倒计时
        if (mTimer != null) {
            // Cancelling stops further ticks from writing to the text view of a view hierarchy
            // that is being torn down.
            mTimer.cancel();
        }
    }

    /**
     * Satisfies View.OnClickListener. The clicks are handled by the anonymous listeners set in
     * onActivityCreated.
     */
    @Override
    public void onClick(View v) {

    }

    private void initView(View view) {
        // mLoginTitle was set in onAttach, which runs before onCreateView, so it is non-null by
        // the time this is called.
        mLoginTitle.setText("注册");
        mSingin1BtNext = view.findViewById(R.id.singin1_bt_next);
        mSingin1TvAuthcode = view.findViewById(R.id.singin1_tv_authcode);
        mSingginEtPhonenum = view.findViewById(R.id.singin1_et_phonenum);
        mSingginEtAuthCode = view.findViewById(R.id.singin1_et_authcode);
    }
}
