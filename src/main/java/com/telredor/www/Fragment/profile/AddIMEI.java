/*
 * Lets the user bind a device IMEI to the stored user id. The IMEI is either typed or filled in by
 * a camera barcode scan, then sent to the server in a GET request, and the reply code decides
 * which toast is shown. onAttach takes the toolbar views from the host activity, and onCreateView
 * inflates the layout and binds the form views. onActivityCreated then wires two actions: the scan
 * button, whose result comes back through onActivityResult into the text field, and the add
 * button. OkHttp calls back on a worker thread, so every view or toast change is posted through
 * UIUtils.runOnUIThread.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AddIMEI extends BaseFragment {
    ConstraintLayout mMainTbRightIv;
    ConstraintLayout mMainBack;
    TextView mTitle;
    ConstraintLayout mAddIMEIBtScanning;
    /**
     * Raw body of the latest reply. It is written on OkHttp's worker thread, not the UI thread.
     */
    private String mResult;
    /**
     * Passed to startActivityForResult when the scanner opens. onActivityResult checks for it, so
     * only that request fills the field.
     */
    int REQUEST_CODE_SCAN = 1;
    private Button mAddIMEIBtAddIMEI;
    EditText mAddIMEI;
    /**
     * Progress overlay. It is shown when a request starts and hidden again on the failure path and
     * on each reply branch.
     */
    private ConstraintLayout mPb;

    private String TAG = "AddIMEI";
    /**
     * The toolbar views belong to the host activity's layout, not to this fragment's, so they are
     * looked up on the activity. The cast throws ClassCastException if the context is not an
     * Activity.
     */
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
        // The view is inflated without attaching it (false), because the fragment manager adds it
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_addimei,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mAddIMEIBtScanning = (ConstraintLayout) view.findViewById(R.id.addimei_iv_scanning);
        mAddIMEI = (EditText) view.findViewById(R.id.addimei_et_IMEI);
        mAddIMEIBtAddIMEI = (Button) view.findViewById(R.id.addimei_bt_addeimei);
        mPb = (ConstraintLayout) view.findViewById(R.id.addimei_pb);
    }

    /**
     * Listeners are set here because the fields they use are assigned in initView, which runs from
     * onCreateView and therefore earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAddIMEIBtScanning.setOnClickListener(new View.OnClickListener() {
            // Tapping the scan area first asks for the camera permission group. The scanner opens
            // only from onGranted; otherwise onDenied shows a toast and nothing else happens.
            @Override
            public void onClick(View v) {
                //动态权限，申请访问权限，然后进行扫码
                AndPermission.with(UIUtils.getContext())
                        .runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Intent intent = new Intent(UIUtils.getContext(), CaptureActivity.class);
                                ZxingConfig config = new ZxingConfig();
                                config.setPlayBeep(true);//是否播放扫描声音
                                config.setShake(true);//是否震动
                                config.setDecodeBarCode(true);//是否扫描条形码
                                config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色
                                config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色
                                config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色
                                config.setFullScreenScan(false);//设为false则只会在扫描框中扫描
                                intent.putExtra("zxingConfig", config);
                                // Starting through the fragment, not the activity, sends the scan
                                // result back to this fragment's onActivityResult with request
                                // code 1.
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                        })
                        // 请求不被授权
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                ToastUtil.ShortToast("没有获得相机权限");
                            }
                        })
                        .start();
            }
        });

        mAddIMEIBtAddIMEI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request is built, so it covers the whole round
                // trip until one of the callbacks hides it.
                mPb.setVisibility(View.VISIBLE);
                String imei = mAddIMEI.getText().toString();
                SPUtil spUtil =new SPUtil(UIUtils.getContext());
                // If no user id has been stored, 0 is used and the request is still sent with that
                // id.
                int userId = spUtil.getInt("userid",0);
                // Id and IMEI share one path segment joined by '&'. The IMEI goes in as typed,
                // percent-encoded. For example, user 12 and IMEI 86123 give
                // ".../saveImei/12&86123", and an empty field gives ".../saveImei/12&".
                String url = URLAdd.BASEURL+"/Car-net/user/saveImei/"+userId+"&"+Uri.encode(imei);
                // No method is set on the builder, so OkHttp sends a GET.
                Request request =new Request.Builder()
                        .url(url)
                        .build();
                // enqueue returns at once and the reply arrives later on a worker thread. That is
                // why each branch below posts its UI work instead of touching views directly.
                OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Called when no usable response arrives, for example on a connection
                        // error. The error is only logged, and the user sees the generic
                        // network-failure toast.
                        Logger.i(TAG, "onFailure: " + e);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                ToastUtil.ShortToast("网络访问失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body can be read only once, so its text is kept in mResult
                        // and parsed from there.
                        mResult = response.body().string();
                        Logger.i(TAG+"第一次请求返回值", "onResponse: " + mResult);
                        final HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                        String code =  httpJsonClass.getCode();
                        //成功：20000；20008：显示服务器返回的信息
                        if (code==null) {
                            // A reply whose parsed code is null gets the same toast as a failed
                            // connection.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPb.setVisibility(View.GONE);
                                    ToastUtil.ShortToast("网络访问失败");
                                }
                            });
                        }else if (code.equals("20000")) {
                            // On success the overlay is hidden, a binding-succeeded toast is
                            // shown, and the screen closes.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPb.setVisibility(View.GONE);
                                    ToastUtil.ShortToast("绑定成功");
                                    // Closes this screen on success, unless the user has already
                                    // left it.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    getActivity().onBackPressed();
                                }
                            });
                        }else if (code.equals("20008")) {
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPb.setVisibility(View.GONE);
                                    // httpJsonClass is final so that this runnable can still read
                                    // the server's message when it runs later on the UI thread.
                                    ToastUtil.ShortToast(httpJsonClass.getMsg());
                                }
                            });
                        }else {
                            // Any code other than the two handled above, including unknown ones,
                            // shows a generic binding-failed toast.
                            UIUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPb.setVisibility(View.GONE);
                                    ToastUtil.ShortToast("绑定失败");
                                }
                            });
                        }
                    }
                });
            }
        });

    }

    //接着回调扫描结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a scan started here and finished with RESULT_OK changes the field. If the scan is
        // cancelled, whatever the user typed stays.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The scanned text is read from the extra named codedContent and replaces the
                // whole content of the field.
                String content = data.getStringExtra("codedContent");
                mAddIMEI.setText(content);
            }

        }
    }
}
