/*
 * Looks up the newest app version on the server and, when an update is flagged, downloads the APK
 * into external storage and hands it to the system installer. onAttach takes the toolbar views
 * from the host activity, and onCreateView inflates the layout and starts loadData. loadData posts
 * a JSON query and, on the OkHttp background thread, sets needUpdata, Version_name, DownloadURL
 * and mApkName, then switches to the UI thread to update the views. The button set up in
 * onActivityCreated either reuses an APK already downloaded or fetches DownloadURL and streams it
 * through downloadFile, which reports progress through handler and then calls installApkO.
 * onAttach must run before initView, because initView writes to the toolbar title.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.idst.nls.internal.utils.L;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.ObjcetClass.DataUpdata;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.telredor.www.Utils.VersionUtil;
import com.yanzhenjie.permission.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UpdataFragment extends BaseFragment {
    private String TAG = "更新";
    TextView mUpdataTvNewest;
    TextView mUpdataTvExplain;
    Button mUpdataBt;
    private ConstraintLayout mPb;
    private ConstraintLayout mError;
    private String mResult;
    private String Version_name;
    private String DownloadURL;
    /**
     * Written on the OkHttp thread and read by the button's click handler; only a compareVersion
     * result of 1 sets it true, and every failure path resets it to false.
     */
    private boolean needUpdata = false;
    /**
     * Set at the end of downloadFile, so a later click installs the file already on disk instead
     * of downloading it again.
     */
    private boolean isDownloadSucess = false;
    private ProgressBar mPb2;
    /**
     * Created in onActivityCreated; downloadFile sends it messages with what=1 and the percentage
     * in arg1.
     */
    Handler handler;

    /**
     * External storage root, read when the fragment instance is constructed; the APK is saved
     * directly in this directory under mApkName.
     */
    String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String mApkName;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The toolbar views belong to the activity's layout, not this fragment's, so they are
        // found through the activity before onCreateView runs.
        Activity a = (Activity) context;
        mTitle = a.findViewById(R.id.main_tb_title);
        mMainBack = a.findViewById(R.id.main_tb_back);
        mMainTbRightIv = a.findViewById(R.id.main_tb_rightiv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_updata, container, false);
        // initView must come first, because loadData makes mPb visible straight away.
        initView(v);
        initData();
        return v;
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        mPb.setVisibility(View.VISIBLE);
        //请求地址
        String url = URLAdd.BASEURL + "/Car-net/user/appVersions";
        //请求参数
        Map<String, Object> params = new HashMap<>();
        // fastjson turns these three keys into a JSON object for the request body; pageRequestSize
        // 1 matches the code below, which only reads element 0 of dataList.
        params.put("platform", 0);
        params.put("delete_flag", 0);
        params.put("pageRequestSize", 1);

        // The JSON string is sent as the raw body with a JSON content type, not as form fields.
        RequestBody body = FormBody.create(JSON.toJSONString(params), MediaType.parse("application/json; charset=utf-8"));

        //1.构建请求（POST请求）
        Request build = new Request.Builder().url(url).post(body).build();

        //2.发送请求
        OkHttpUtil.okHttpClient.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //线程已经切换为子线程
                //可以做一些UI上的异常处理---
                Logger.i(TAG, "onFailure: " + e);
                // The error layout shown here is clickable and calls loadData again, as wired in
                // onActivityCreated.
                needUpdata = false;
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mUpdataBt.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //线程为子线程！不能再在子线程更新UI了！
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                final HttpJsonClass hjc = HttpJsonClass.parse(mResult);

                String code = hjc.getCode();
                // A response with no code is treated the same as a network failure.
                if (code == null) {
                    needUpdata = false;
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mUpdataBt.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if (code.equals("20000")) {
                    // The dataList text is wrapped so fastjson can map it onto DataUpdata; for
                    // example, [{...}] becomes {"dataList":[{...}]}.
                    String json = "{\"dataList\":" + hjc.getDataList() + "}";
                    Logger.i(TAG, json);
                    final DataUpdata data = JSON.parseObject(json, DataUpdata.class);
                    //判断是否需要更新
                    try {
                        if (VersionUtil.compareVersion(data.getDataList().get(0).getVersion_name()) == 1) {
                            needUpdata = true;
                            Version_name = data.getDataList().get(0).getVersion_name();
                            DownloadURL = data.getDataList().get(0).getVersion_url();
                            // Built from the version name; for example, version 1.2.0 gives
                            // ZZQX(V1.2.0).apk inside mPath.
                            mApkName = "ZZQX(V" + data.getDataList().get(0).getVersion_name() + ").apk";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.i(TAG, e.toString());
                    }
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button is shown even when no update is needed; its click handler
                            // checks needUpdata itself.
                            mUpdataBt.setVisibility(View.VISIBLE);
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            // A null or empty list leaves the version and explanation texts
                            // unchanged and only shows the up-to-date toast.
                            if (data.getDataList() == null || data.getDataList().isEmpty()) {
                                ToastUtil.ShortToast("已经是最新版本");
                                return;
                            }
                            mUpdataTvNewest.setText("最新版本: " + data.getDataList().get(0).getVersion_name());
                            mUpdataTvExplain.setText(data.getDataList().get(0).getIntroduction());
                        }
                    });
                } else if (code.equals("20001")) {
                    // Code 20001 is handled as "already up to date": the spinner and error view
                    // are hidden and the button is shown.
                    needUpdata = false;
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mUpdataBt.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("已经是最新版本");
                        }
                    });
                } else {
                    // Any other code only hides the spinner, leaving the error view and the button
                    // as they were.
                    needUpdata = false;
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询升级信息失败");
                        }
                    });
                }
            }
        });
    }

    private void initView(View v) {
        // mTitle was found in onAttach, so this depends on onAttach having run.
        mTitle.setText("版本更新");
        mMainBack.setVisibility(View.VISIBLE);
        mUpdataTvNewest = v.findViewById(R.id.updata_tv_newest);
        mUpdataTvExplain = v.findViewById(R.id.updata_tv_explain);
        mUpdataBt = v.findViewById(R.id.updata_bt_updata);
        mPb = v.findViewById(R.id.updata_pb);
        mError = v.findViewById(R.id.updata_error);
        mPb2 = v.findViewById(R.id.updata_pb2);
        Logger.i(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because the views exist once onCreateView has returned.
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        mUpdataBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!needUpdata) {
                    ToastUtil.ShortToast("已经是最新版本");
                    return;
                }
                // The file is reused only when the flag is set and the file is still present at
                // mPath/mApkName.
                if (isDownloadSucess && fileIsExists(mPath + File.separator + mApkName)) {
                    installApkO(UIUtils.getContext(), mPath + File.separator + mApkName);
                    return;
                }
                // If DownloadURL is null the click does nothing; a download failure is only
                // logged, with no change to the UI.
                if (DownloadURL != null) {
                    OkHttpUtil.okHttpClient.newCall(new Request.Builder().url(DownloadURL).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.i(TAG, "onFailure: " + e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Runs on the OkHttp background thread, so the blocking stream copy
                            // stays off the main thread.
                            downloadFile(response);
                        }
                    });
                }
            }
        });
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread, so handleMessage can update mPb2 directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //handler处理消息
                if (msg.what == 1) {
                    mPb2.setProgress(msg.arg1);
                }
            }
        };
    }

    private void downloadFile(Response response) {
        // downloadFile runs on a background thread, so view changes are posted to the UI thread.
        UIUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPb2.setVisibility(View.VISIBLE);
            }
        });
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // 储存下载文件的目录
        File dir = new File(mPath);
        // Creates the target directory if it is missing, before the output stream is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File apkFile = new File(dir, mApkName);
        try {
            is = response.body().byteStream();
            //获取下载文件的长度
            long total = response.body().contentLength();
            fos = new FileOutputStream(apkFile);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                //按百分比来显示
                Message m = handler.obtainMessage(1);
                // The float factor prevents integer division; for example, sum 1024 of total 4096
                // gives 1024 * 1.0f / 4096 * 100 = 25.
                int progress = (int) (sum * 1.0f / total * 100);
                m.arg1 = progress;
                //发送消息
                handler.sendMessage(m);
            }
            fos.flush();
        } catch (Exception e) {
        } finally {
            // Both streams are closed in finally, so the file handle is released before the
            // installer reads the file.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
        UIUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPb2.setVisibility(View.GONE);
                // If the fragment has been detached while downloading, the install is skipped,
                // because installApkO needs getActivity().
                if (getActivity() == null) {
                    return;
                }
                installApkO(UIUtils.getContext(), mPath + File.separator + mApkName);
            }
        });
        Logger.i(TAG, "下载成功");
        // Set after the install has been posted, so a later button click takes the reuse branch in
        // the click handler.
        isDownloadSucess=true;
    }
    private void installApkO(Context context, String downloadApk) {
        // From Android 8.0 the user must allow this app to install packages, and
        // canRequestPackageInstalls reports whether that is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            boolean hasInstallPermission = getActivity().getPackageManager().canRequestPackageInstalls();
            if (hasInstallPermission) {
                L.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                installApk(context, downloadApk);
            } else {
                // Opens the settings page for this package; the install is not retried
                // automatically, and the user taps the button again, which then reuses the
                // downloaded file.
                Uri packageUri = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivity(intent);
            }
        } else {
            installApk(context, downloadApk);
        }
    }

    /**
     * 安装apk
     */
    public void installApk(Context context, String downloadApk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(downloadApk);
        L.i("安装路径==" + downloadApk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, getActivity().getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 a plain file URI works, and NEW_TASK is added to the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
    /**
     * Returns false when the file is missing or when building or checking the File throws, for
     * example when the path is null.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
