/*
 * Runs the phone-and-password login screen inside the host activity's login container, along with
 * a WeChat authorization entry and links that swap this fragment out for the sign-up,
 * password-recovery and terms screens. The login button and the WeChat entry only act once the
 * isAgree flag is set, and that flag is toggled by the radio box and the agree text. Password
 * login checks the input, posts JSON through the shared OkHttp client, and on code 20000 writes
 * the user id, token, phone, password digest and login flags to SPUtil before opening
 * MainActivity. WeChat login only sends the authorization request. onResume later reads the
 * WXneedphone flag, which this class reads but never writes, and then either opens phone binding
 * or goes to MainActivity.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Activity.MainActivity;
import com.telredor.www.ObjcetClass.DataLogin;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginFragment extends LoginBaseFragment implements View.OnClickListener {

    /**
     * Log tag shared by every Logger call in this fragment.
     */
    private String TAG = "Login";


    private View view;
    private TextView mLoginTitle;

    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;
    private EditText mLoginEtPhoneNum;
    private EditText mLoginEtPassword;
    private TextView mLoginTvForgetpassword;
    private TextView mLoginTvSignin;
    private Button mLoginRadiobox;
    private TextView mLoginTvAgree;
    private TextView mLoginTvOther;
    private Button mLoginBtLogin;
    private ConstraintLayout mLoginWeChar;
    private TextView mLoginTvClause;
    /**
     * Holds the last response body, written on the OkHttp background thread inside onResponse.
     */
    private String mResult;

    private boolean userWxLogin = false;
    private boolean isAgree = false;      //登录界面是否同意智在服务条款

    //微信登录
    private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    /**
     * Static, so it is shared by all instances; it stays null until registerToWX runs and is
     * replaced on each WeChat click.
     */
    public static IWXAPI api;
    /**
     * Non-null only after a WeChat click, which is why onDestroy checks it before unregistering.
     */
    BroadcastReceiver mWXReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // These views come from the activity's own layout, so they are looked up here before
        // onCreateView; initView depends on mLoginToolbar already being set.
        Activity activity = (Activity) context;
        mLoginTitle = activity.findViewById(R.id.login_title);

        mLoginBack = activity.findViewById(R.id.login_back);
        mLoginToolbar = activity.findViewById(R.id.login_toolbar);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a local variable and handed to initView; the view field is
        // not assigned.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    private void initView(View view) {
        // Hides the activity toolbar; this would throw if onAttach had not filled mLoginToolbar
        // first.
        mLoginToolbar.setVisibility(View.GONE);
        mLoginEtPhoneNum = view.findViewById(R.id.login_et_phonenum);
        // Prefills the phone number that a successful password login saved under "phonenum"; with
        // nothing stored, the empty default leaves the field blank.
        mLoginEtPhoneNum.setText(new SPUtil(UIUtils.getContext()).getString("phonenum", ""), TextView.BufferType.NORMAL);
        mLoginEtPassword = view.findViewById(R.id.login_et_password);
        mLoginTvForgetpassword = view.findViewById(R.id.login_tv_forgetpassword);
        mLoginTvSignin = view.findViewById(R.id.login_tv_signin);
        mLoginRadiobox = view.findViewById(R.id.login_radiobox);
        mLoginTvAgree = view.findViewById(R.id.login_tv_agree);
        mLoginTvOther = view.findViewById(R.id.login_tv_other);
        mLoginBtLogin = view.findViewById(R.id.login_bt_login);
        mLoginWeChar = view.findViewById(R.id.login_cl_wechat);
        mLoginTvClause = view.findViewById(R.id.login_tv_clause);
        // The listener installed in onActivityCreated replaces this one, so this fragment's empty
        // onClick does not handle the login button.
        mLoginBtLogin.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Password login stores 0 here; a stored 1 only shows a toast, and any other value does
        // nothing.
        int loginWay = new SPUtil(UIUtils.getContext()).getInt("loginWay", 0);
        switch (loginWay) {
            case 0:     //还未登录或使用手机号登录
                break;
            case 1:     //上次使用微信登录
                ToastUtil.ShortToast("上次使用微信登录");
                break;
        }

        mLoginBtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without agreement the agree text turns error red; the next click on the radio
                // box or on the agree text sets it back to the hint color.
                if (isAgree) {
                    loginAPP();
                } else {
                    mLoginTvAgree.setTextColor(UIUtils.getContext().getResources().getColor(R.color.errorred));
                    ToastUtil.ShortToast("请阅读并同意遵守智在前行服务条款");
                }
            }
        });

        mLoginTvSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing with addToBackStack lets Back return to this screen;
                // commitAllowingStateLoss allows the commit after state is saved, but the
                // transaction may be lost if the activity is restored.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new Signin1Fragment(), "signin1").commitAllowingStateLoss();
            }
        });


        mLoginTvForgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new ForPassword1Fragment(), "forpassword1").commitAllowingStateLoss();
            }
        });

        mLoginWeChar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgree) {
                    // Cleared before each WeChat attempt so that this attempt is a full
                    // authorization and not a unionid-only login.
                    new SPUtil(UIUtils.getContext()).putBoolean("onlyunionid", false);  //不再是只通过unionid登录
                    // registerToWX must run before sendReq because it creates the api used on the
                    // next lines; each click creates a new api and a new receiver.
                    registerToWX();
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                    // Marks that the user left for WeChat, so onResume acts when they come back to
                    // this screen.
                    userWxLogin = true;
                } else {
                    mLoginTvAgree.setTextColor(UIUtils.getContext().getResources().getColor(R.color.errorred));
                    ToastUtil.ShortToast("请阅读并同意遵守智在前行服务条款");
                }
            }
        });

        mLoginTvClause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new ClauseFragment(), "clause").commitAllowingStateLoss();
            }
        });

        // This handler and the agree-text handler run the same toggle. Starting unchecked, one
        // click shows icon_sel and sets isAgree true, and a second click reverts both.
        mLoginRadiobox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginTvAgree.setTextColor(UIUtils.getContext().getResources().getColor(R.color.textHint));
                if (!isAgree) {
                    mLoginRadiobox.setBackgroundResource(R.mipmap.icon_sel);
                    isAgree = true;
                } else {
                    mLoginRadiobox.setBackgroundResource(R.mipmap.icon_nor);
                    isAgree = false;
                }
            }
        });
        mLoginTvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginTvAgree.setTextColor(UIUtils.getContext().getResources().getColor(R.color.textHint));
                if (!isAgree) {
                    mLoginRadiobox.setBackgroundResource(R.mipmap.icon_sel);
                    isAgree = true;
                } else {
                    mLoginRadiobox.setBackgroundResource(R.mipmap.icon_nor);
                    isAgree = false;
                }
            }
        });
    }


    /**
     * Creates the WeChat API object for APP_ID and registers the app. The receiver registers the
     * app again whenever the WeChat refresh broadcast arrives.
     */
    private void registerToWX() {
        //第一步：把微信AppId注册到微信
        api = WXAPIFactory.createWXAPI(UIUtils.getContext(), APP_ID, true);
        //把appId注册到微信，然后就可以用这个api发起请求了
        api.registerApp(APP_ID);
        //第二步（可选）：监听APP的广播
        mWXReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //当前应用id 注册到微信
                api.registerApp(APP_ID);

            }
        };
        // The receiver is registered on the host activity, and onDestroy unregisters it there.
        getActivity().registerReceiver(mWXReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    private void loginAPP() {
        //向服务器发送数据，验证登录
        String mobile_phone = mLoginEtPhoneNum.getText().toString();
        String password = mLoginEtPassword.getText().toString();

        // Only the length is checked, so exactly 11 characters of any kind passes; a 10-digit
        // entry is rejected.
        if (mobile_phone == null || mobile_phone.length() != 11) {
            ToastUtil.ShortToast("请输入正确手机号码");
            return;
        }
        // The bounds are inclusive: a 5-character password is rejected and a 20-character one is
        // accepted.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.ShortToast("密码是6-20位呦");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobile_phone", mobile_phone);
        params.put("password", password);
        // The body is the JSON object {"mobile_phone": ..., "password": ...} sent as UTF-8 JSON.
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(params),
                MediaType.parse("application/json; charset=utf-8"));
        Logger.d(TAG, mobile_phone);
        String url = URLAdd.BASEURL + "/Car-net/user/login";
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // enqueue runs the callbacks on an OkHttp background thread, which is why every toast and
        // the navigation are posted through runOnUIThread.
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
                // A response body can be read only once, so the string is kept and then parsed.
                mResult = response.body().string();
                Logger.i(TAG, "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A response without a code is reported to the user the same way as a network
                // failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    // The data part of the response supplies userId, token and labelid, all of
                    // which are written to SPUtil below.
                    DataLogin loginClass = JSON.parseObject(hjc.getData(), DataLogin.class);
                    int userId = loginClass.getUserId();
                    String token = loginClass.getToken();
                    SPUtil tool = new SPUtil(UIUtils.getContext());
                    tool.putInt("userid", userId);
                    tool.putString("token", token);
                    tool.putString("phonenum", mobile_phone);
                    //只存密码的SHA-256摘要，不存明文；启动页只看它是否为空
                    try {
                        // signum 1 makes the 32-byte digest a positive number, and %064x left-pads
                        // it with zeros to 64 hex characters. Without the padding, a digest whose
                        // first byte is 0x0f would print only 63 characters.
                        tool.putString("password", String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))));
                    } catch (NoSuchAlgorithmException e) {
                        // The exception is wrapped in IOException because onResponse may throw
                        // only that type.
                        throw new IOException(e);
                    }
                    // 0 records a phone login, which onActivityCreated reads the next time this
                    // screen opens.
                    tool.putInt("loginWay", 0);
                    tool.putInt("labelid", loginClass.getLabelid());
                    tool.putBoolean("firstLogin", false);
                    //登录成功
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The response can arrive after the fragment has been detached, and
                            // getActivity() is then null, so navigation is skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    });
                } else if (code.equals("21002")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("帐号密码不正确");
                        }
                    });
                } else if (code.equals("21003")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("帐号不存在");
                        }
                    });
                    Logger.i(TAG, "帐号不存在");
                } else {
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

    @Override
    public void onResume() {
        super.onResume();
        SPUtil tool = new SPUtil(UIUtils.getContext());
        // When cancellogin is true, all WeChat handling on resume is skipped.
        if (tool.getBoolean("cancellogin", false)) {
            return;
        }
        // This always logs false, because a true value has already returned above.
        Logger.i(TAG, tool.getBoolean("cancellogin", false) + "++++++++++++++++++++++++++");
        // This is true only after a WeChat click. On the direct path the flag stays set and the
        // activity is finished.
        if (userWxLogin) {
            Logger.i(TAG, "resume");
            // A missing WXneedphone key reads as false and leads straight to MainActivity.
            boolean needPhone = tool.getBoolean("WXneedphone", false);
            if (needPhone) {        //需要绑定手机号码
                userWxLogin = false;    //只跳转一次，从绑定页返回时留在登录页
                // Replacing with addToBackStack lets Back return to this login screen.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.login_fragment, new BindingPhoneFragment(), "bindingphone").commitAllowingStateLoss();
            } else {        //不需要绑定手机号码，直接登录
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if the user tapped the WeChat entry, so the null check prevents
        // unregistering one that was never registered.
        if (mWXReceiver != null) {
            getActivity().unregisterReceiver(mWXReceiver);
        }
    }


    /**
     * Required by View.OnClickListener; it has no body, and the login button uses the listener set
     * in onActivityCreated.
     */
    @Override
    public void onClick(View v) {

    }
}
