/*
 * Changes the user's password. The three input fields are checked locally, then a PUT request with
 * a JSON body carrying the stored user id is sent, and the reply code chooses the toast. On
 * success the screen closes. onAttach takes the toolbar views from the host activity, initView
 * binds the form, and onActivityCreated attaches the save and back listeners. The network
 * callbacks run on OkHttp's worker thread and post every toast through UIUtils.runOnUIThread.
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

public class ChangePasswordFragment extends BaseFragment {

    ConstraintLayout mMainTbRightIv;
    ConstraintLayout mMainBack;
    TextView mTitle;


    private View view;
    private EditText mChangepassEtOldpass;
    private EditText mChangepassEtNewpass;
    private EditText mChangepassEtAffirmpass;
    private Button mChangepassBtSave;
    private String TAG = "修改密码";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_changepasswrod,container,false);
        initView(view);
        return view;
    }

    /**
     * The title and back control are reachable here because onAttach, which assigns them, runs
     * before onCreateView.
     */
    private void initView(View view) {
        mTitle.setText("修改密码");
        mMainBack.setVisibility(View.VISIBLE);
        mChangepassEtOldpass = (EditText) view.findViewById(R.id.changepass_et_oldpass);
        mChangepassEtNewpass = (EditText) view.findViewById(R.id.changepass_et_newpass);
        mChangepassEtAffirmpass = (EditText) view.findViewById(R.id.changepass_et_affirmpass);
        mChangepassBtSave = (Button) view.findViewById(R.id.changepass_bt_save);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mChangepassBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassWord();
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
     * The checks run in order and the first one that fails shows its toast and returns without
     * sending anything. The old password must be 6 to 20 characters, then the new one must be 6 to
     * 20 characters, then the confirmation must equal the new one. For example, a 5-character old
     * password stops at the first check, even if the other two fields do not match.
     */
    private void changePassWord() {
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        // If no user id has been stored, 0 is used.
        int userId = spUtil.getInt("userid",0);
        final String oldPass = mChangepassEtOldpass.getText().toString();
        String newPass = mChangepassEtNewpass.getText().toString();
        String affirmPass = mChangepassEtAffirmpass.getText().toString();

        if (oldPass.length() <6||oldPass.length()>20) {
            ToastUtil.ShortToast("请输入6-20位原密码");
            return;
        }else if (newPass.length()<6 || newPass.length()>20) {
            ToastUtil.ShortToast("请设置6-20位密码");
            return;
        }else if (!newPass.equals(affirmPass)){
            ToastUtil.ShortToast("密码不一致");
            return;
        }

        String url = URLAdd.BASEURL + "/Car-net/user/updatePassword";

        // The map is serialised by fastjson into one JSON object with userId as a number and the
        // two passwords as strings. FormBody.create here is RequestBody's static create method, so
        // the request body is that JSON text sent as application/json in a PUT, not a form
        // encoding.
        Map map = new HashMap();
        map.put("userId",userId);
        map.put("oldPassword",oldPass);
        map.put("password",newPass);

        //添加json字符串到FormBody
        RequestBody body = FormBody.create(JSON.toJSONString(map), MediaType.parse("application/json; charset=utf-8"));
        //创建请求对象Request
        Request request = new Request.Builder().put(body)
                .url(url)
                .build();

        // The call is asynchronous and returns at once. Its callbacks arrive on a worker thread.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Called when no response arrives. The error is logged and the network-failure
                // toast is shown.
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
                // The body can be read only once, so its text is kept here and then parsed.
                final String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                final HttpJsonClass httpJsonClass = HttpJsonClass.parse(result);
                String code = httpJsonClass.getCode();
                //成功：20000
                if (code == null) {
                    // A reply whose parsed code is null is reported like a failed connection, and
                    // handling stops there.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                } else if (code.equals("20000")) {
                    Logger.i(TAG, "修改成功");

                    // After a success toast the screen closes.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("修改成功");
                            // Leaves the screen on success, unless the user has left it already.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().onBackPressed();
                        }
                    });
                } else {
                    // Any other code shows a generic failure toast, and the server's message is
                    // not displayed.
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
}
