/*
 * Lets the signed-in user replace their phone number by requesting a verification code for the
 * typed number and then submitting that number with the code. onAttach takes the toolbar views
 * from the host activity, initView relabels the toolbar and binds the form, and onActivityCreated
 * wires the send-code, save and back clicks. getCode sends a GET and starts a 60-second lockout of
 * the send-code label. saveNewPhoneNum PUTs a JSON body. Both read the reply's code on OkHttp's
 * callback thread and hand each toast to UIUtils.runOnUIThread.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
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

public class ChangePhoneNumFragment extends BaseFragment {


    private View view;
    private TextView mChangephoneTvSendcode;
    private EditText mChangephoneEtNum;
    private EditText mChangephoneEtCode;
    private Button mChangephoneBtSave;
    /**
     * Holds the number that getCode last read from the input. saveNewPhoneNum reads the field
     * again, so the saved number can differ from the one the code was sent to.
     */
    private String mMobile_phone;
    private String TAG = "修改手机号码";
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;

    /**
     * The toolbar belongs to the activity, not to this fragment's layout, so it is looked up here.
     * The cast requires the host to be an Activity. This runs before onCreateView, which lets
     * initView use mTitle and mMainBack.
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
        view = inflater.inflate(R.layout.fragment_changephonenum, container, false);
        // Binds the views before returning, so the fields are set when onActivityCreated attaches
        // listeners to them.
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle.setText("修改手机号码");
        mMainBack.setVisibility(View.VISIBLE);

        mChangephoneEtNum = view.findViewById(R.id.changephone_et_num);
        mChangephoneTvSendcode = view.findViewById(R.id.changephone_tv_sendcode);
        mChangephoneEtCode = view.findViewById(R.id.changephone_et_code);
        mChangephoneBtSave = view.findViewById(R.id.changephone_bt_save);
    }

    /**
     * Listeners are attached here because initView, called from onCreateView, has already bound
     * the views by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        mChangephoneTvSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        mChangephoneBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNewPhoneNum();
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
     * Builds a JSON object with userId, mobilePhone and code, then PUTs it to updateMobilePhone.
     * The reply's code picks the toast: 20000 means saved, 20001 means the code expired, and null
     * or any other code means failure.
     */
    private void saveNewPhoneNum() {
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        // Falls back to 0 when no "userid" has been stored, and that 0 is still sent to the
        // server.
        int user_id = spUtil.getInt("userid", 0);
        String url = URLAdd.BASEURL + "/Car-net/user/updateMobilePhone";
        Map<Object, Object> requestObject = new HashMap<>();
        requestObject.put("userId", user_id);
        requestObject.put("mobilePhone", mChangephoneEtNum.getText().toString());
        requestObject.put("code", mChangephoneEtCode.getText().toString());
        // fastjson escapes quotes in the typed values. Only the content type marks the body as
        // JSON, because FormBody.create here only builds a plain RequestBody.
        String postJson = JSON.toJSONString(requestObject);
        RequestBody body = FormBody.create(postJson, MediaType.parse("application/json; charset=utf-8"));

        // PUT is used, matching the profile update in ChangeUserNameFragment.
        Request request = new Request.Builder()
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
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the text is kept for both the log line and
                // the parse.
                String responseText = response.body().string();
                Logger.i(TAG, "onResponse: " + responseText);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(responseText);
                String code = httpJsonClass.getCode();
                // A null code is shown as a network failure, the same toast onFailure shows.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    Logger.i(TAG, "修改成功");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("修改成功");
                            // The fragment may have been detached while the request was running,
                            // and getActivity() would then be null. The toast still shows, but the
                            // back navigation is skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().onBackPressed();

                        }
                    });

                } else if (code.equals("20001")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("验证码过期");
                        }
                    });

                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("修改失败");

                        }
                    });

                }

            }
        });
    }

    /**
     * Sends a GET to sendCode with the number in the path and then starts the countdown. The
     * countdown starts right after the call is queued, so the label locks even if the request
     * later fails. For the reply, 20000 means the code was sent, 20001 means the number is already
     * bound, and null or any other code means failure.
     */
    private void getCode() {
        mMobile_phone = mChangephoneEtNum.getText().toString();
        // The number and the suffix "&2" are joined into one path segment without URL-encoding.
        // For input 13800000000 the path ends in /sendCode/13800000000&2.
        String url = URLAdd.BASEURL + "/Car-net/user/sendCode/" + mMobile_phone + "&2";
        Request request = new Request.Builder()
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
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                Logger.i(TAG, "onResponse: " + responseText);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(responseText);
                String code = httpJsonClass.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else if (code.equals("20000")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("发送验证成功");

                        }
                    });
                } else if (code.equals("20001")) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("此手机号已被绑定");
                        }
                    });

                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("获取失败");

                        }
                    });

                }

            }
        });
        // Runs for 60000 ms and ticks every 1000 ms on the thread that started it, which here is
        // the click's UI thread. Integer division truncates, so a tick at 59999 ms left shows 59.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clickability is cleared on every tick, so the code cannot be requested again
                // while the countdown runs.
                mChangephoneTvSendcode.setClickable(false);
                mChangephoneTvSendcode.setText("还剩" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // After 60 s the label is clickable again and its original text is restored.
                mChangephoneTvSendcode.setClickable(true);
                mChangephoneTvSendcode.setText("发送验证码");
            }
        }.start();

    }
}
