/*
 * The WeChat auth code is exchanged for a unionid at WXURL. In binding mode the unionid is stored;
 * otherwise it is sent to the backend's wechatLogin, and the account fields that come back are
 * stored. The results reach other screens only through SPUtil keys: cancellogin, onlyunionid,
 * userid, token, WXLoginSuccess, WXneedphone and loginWay. Every answer path ends in done(), which
 * finishes the activity on the main thread.
 */
package com.telredor.www.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telredor.www.Fragment.login.LoginFragment;
import com.telredor.www.Fragment.profile.PersonaldataFragment;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity WeChat answers an auth request to. With the code it gets, it fetches the WeChat
 * unionid; for a binding (onlyunionid stored as true) it stores the unionid for
 * PersonaldataFragment, otherwise it logs in with it and leaves LoginFragment.onResume to route.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    private static final String APP_SECRET = "WECHAT_APP_SECRET_PLACEHOLDER";
    private String TAG = "微信回调";
    private boolean mOnlyUnionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnlyUnionid = new SPUtil(UIUtils.getContext()).getBoolean("onlyunionid", false);
        //使用发出请求的api处理微信的回复
        IWXAPI api = mOnlyUnionid ? PersonaldataFragment.api : LoginFragment.api;
        // When the requesting screen has no api, or the intent is not a WeChat message, the
        // activity finishes at once.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests sent from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SPUtil sp = new SPUtil(UIUtils.getContext());
        // Any response that is not a SendAuth.Resp is treated the same as a cancel.
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            //用户取消或拒绝授权
            sp.putBoolean("cancellogin", true);
            finish();
            return;
        }
        // The flag is cleared before the network calls start, so an earlier cancel does not stay
        // set.
        sp.putBoolean("cancellogin", false);
        String url = URLAdd.WXURL + "/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
                + "&code=" + ((SendAuth.Resp) baseResp).code + "&grant_type=authorization_code";
        Request request = new Request.Builder().url(url).build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done("网络访问失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp thread, so no views are touched here, and done()
                // posts its work to the main thread.
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                // A body that is not a JSON object, such as a proxy's HTML error page, yields
                // null, and null counts as a failed login.
                String unionid = JSON.isValidObject(result) ? JSON.parseObject(result).getString("unionid") : null;
                if (unionid == null) {
                    done("登录失败");
                } else if (mOnlyUnionid) {
                    //只返回unionid,由PersonaldataFragment绑定
                    new SPUtil(UIUtils.getContext()).putString("onlyunionid", unionid);
                    done(null);
                } else {
                    wechatLogin(unionid);
                }
            }
        });
    }

    private void wechatLogin(String unionid) {
        Request request = new Request.Builder().url(URLAdd.BASEURL + "/Car-net/user/wechatLogin/" + unionid).build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done("网络访问失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                // Code "20000" stores the full session. Code "20001" stores only the userid and
                // sets WXneedphone to true. Any other code, for example "50000", calls done with
                // 登录失败 and returns before loginWay is written.
                HttpJsonClass hjc = HttpJsonClass.parse(result);
                String code = hjc.getCode();
                // The data is parsed before the code is checked, so a failing code with no data
                // still reaches the else branch.
                JSONObject data = JSON.parseObject(hjc.getData());
                SPUtil sp = new SPUtil(UIUtils.getContext());
                if ("20000".equals(code)) {
                    sp.putInt("userid", data.getIntValue("userId"));
                    sp.putString("token", data.getString("token"));
                    sp.putInt("labelid", data.getIntValue("labelid"));
                    sp.putString("phonenum", data.getString("mobile_phone"));
                    sp.putBoolean("WXLoginSuccess", true);
                    sp.putBoolean("WXneedphone", false);
                } else if ("20001".equals(code)) {
                    //微信帐号还未绑定手机号
                    sp.putInt("userid", data.getIntValue("userId"));
                    sp.putBoolean("WXneedphone", true);
                } else {
                    done("登录失败");
                    return;
                }
                // Both success codes mark the login as made through WeChat.
                sp.putInt("loginWay", 1);
                done(null);
            }
        });
    }

    /** Finishes on the main thread, after a toast when msg is not null; a failed login keeps the login screen. */
    private void done(final String msg) {
        // A failure sets cancellogin only in login mode; binding mode leaves the flag as it was.
        if (msg != null && !mOnlyUnionid) {
            new SPUtil(UIUtils.getContext()).putBoolean("cancellogin", true);
        }
        // The callbacks arrive here on OkHttp threads, but the toast and finish() must run on the
        // main thread.
        UIUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    ToastUtil.ShortToast(msg);
                }
                finish();
            }
        });
    }
}
