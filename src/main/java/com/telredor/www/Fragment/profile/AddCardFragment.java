/*
 * Adds an electronic warranty card to the signed-in user's account. The card number is typed, or
 * scanned as a QR or bar code, and then sent to the server, whose answer code picks the toast
 * shown. The user id is read from preferences in initView and used later by addWarrantyCard. A
 * scan result arrives through onActivityResult and only fills the text field, so the user still
 * taps add to submit.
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

public class AddCardFragment extends BaseFragment {
    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    int REQUEST_CODE_SCAN = 1;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private String TAG = "添加电子质保卡";
    ConstraintLayout mAddCardBtScanning;
    EditText mAddCardEtNum;
    private Button mAddCardBtAdd;
    private int mUserid;
    private String mCardId;
    private ConstraintLayout mPb;

    /**
     * Borrows the host activity's toolbar views, but the fragment does not change their title or
     * visibility.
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
        View view = inflater.inflate(R.layout.fragment_addcard, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the layout's views and reads the stored user id, with 0 passed as the fallback. That
     * id becomes the first part of the saveCard path.
     */
    private void initView(View view) {
        mAddCardBtScanning = view.findViewById(R.id.addcard_cl_scanning);
        mAddCardEtNum = view.findViewById(R.id.addcard_et_num);
        mAddCardBtAdd = view.findViewById(R.id.addcard_bt_add);
        mPb = view.findViewById(R.id.addcard_pb);
        //用户id
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        mUserid = spUtil.getInt("userid", 0);
    }

    /**
     * Wires both buttons once the views exist. Scanning first asks for the camera permission
     * group, and only when it is granted does it open the ZXing capture screen. The screen is set
     * to beep, vibrate, read bar codes as well as QR codes, and scan only inside the frame. A
     * refusal shows a toast and opens nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAddCardBtScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //动态获取相机使用权限
                AndPermission.with(UIUtils.getContext())
                        .runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                //已经获得相机的使用权限
                                Intent intent = new Intent(UIUtils.getContext(), CaptureActivity.class);
                                //ZxingConfig是扫描界面的配置类
                                ZxingConfig config = new ZxingConfig();
                                config.setPlayBeep(true);//是否播放扫描声音
                                config.setShake(true);//是否震动
                                config.setDecodeBarCode(true);//是否扫描条形码
                                config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色
                                config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色
                                config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色
                                config.setFullScreenScan(false);//只在扫描框中扫描
                                intent.putExtra("zxingConfig", config);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                //没有获得相机权限
                                ToastUtil.ShortToast("没有获得相机权限");
                            }
                        })
                        .start();
            }
        });

        mAddCardBtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加电子质保卡信息
                addWarrantyCard();
            }
        });
    }

    /**
     * Copies the decoded text under "codedContent" into the number field, replacing anything typed
     * there. A cancelled scan or a null intent leaves the field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                mAddCardEtNum.setText(content);
            }
        }
    }

    /**
     * 添加电子质保卡信息
     */
    private void addWarrantyCard() {
        // The progress panel stays visible until one of the callback branches below hides it, and
        // each branch does so on the main thread.
        mPb.setVisibility(View.VISIBLE);
        mCardId = mAddCardEtNum.getText().toString();
        // Both ids go into a single path segment joined by "&", the card number percent-encoded.
        // For example, user 7 and card "A12" give ".../saveCard/7&A12", and an empty field gives
        // ".../saveCard/7&".
        String add = URLAdd.BASEURL + "/Car-net/user/saveCard/" + mUserid + "&" + Uri.encode(mCardId);
        Request request = new Request.Builder()
                .url(add)
                .build();
        // The request is a plain GET, and its outcome is judged only by the code in the body, not
        // by the HTTP status.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(result);
                String code = httpJsonClass.getCode();
                // A missing code is reported as a network failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                } else {
                    if (code.equals("20000")) {//成功
                        Logger.i(TAG, "添加成功");
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                ToastUtil.ShortToast("添加成功");
                            }
                        });
                    } else if (code.equals("21008")) {//电子质保卡已使用
                        // Code 21008 means the card was already added and 21013 means the number
                        // is not a valid card. Any other code gets a generic failure toast. The
                        // field keeps its text in every case, so the user can correct it and try
                        // again.
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                ToastUtil.ShortToast("此卡已经被添加过");
                            }
                        });
                    } else if (code.equals("21013")) {//电子质保卡不正确
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                ToastUtil.ShortToast("质保卡不合法");
                            }
                        });
                    } else {
                        // The field is not cleared after a success either, so tapping add again
                        // resends the same number.
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                ToastUtil.ShortToast("添加失败");
                            }
                        });
                    }
                }
            }
        });
    }
}
