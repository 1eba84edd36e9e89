/*
 * Shows and edits the signed-in user's profile. onCreateView fetches the record for the user id
 * stored in preferences and fills the rows, and onActivityCreated wires each row to its action.
 * The nickname, phone and password rows swap in other fragments. The gender, avatar and WeChat
 * rows send PUT requests whose Authorization header is built from the stored token. Avatar changes
 * run the album or the camera, then UCrop, with each result routed back through onActivityResult
 * before the cropped file is uploaded as Base64. WeChat binding is split in two: registerToWX
 * sends the auth request and sets a flag, and the next onResume sends the stored id to the server.
 * Network callbacks run off the main thread and post their view updates through
 * UIUtils.runOnUIThread.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.MyWidget.PersonalDataItemButton;
import com.telredor.www.ObjcetClass.DataPersonal;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Base64Util;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vondear.rxtool.RxPhotoTool;
import com.vondear.rxtool.RxSPTool;
import com.vondear.rxtool.RxTool;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import razerdp.basepopup.BasePopupWindow;

/**
 * 个人资料
 */
public class PersonaldataFragment extends BaseFragment {

    /**
     * Log tag for the request callbacks. The request bodies themselves are logged under the tag
     * "body".
     */
    private String TAG = "个人资料";
    TextView mTitle;
    /**
     * Back control in the host activity's toolbar. initView makes it visible, and
     * onActivityCreated forwards its clicks to the activity's back handling.
     */
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private ConstraintLayout mPersonaldataClCard1;
    private ConstraintLayout mPersonaldataClExit;
    /**
     * Avatar view. loadData fills it from the server URL, and the crop branch of onActivityResult
     * fills it from the cropped file.
     */
    private CircleImageView mPersonaldataIvHeadimg;
    private ConstraintLayout mPersonaldataClPortrait;
    private PersonalDataItemButton mPersonaldataItbName;
    private PersonalDataItemButton mPersonaldataItbGender;
    private PersonalDataItemButton mPersonaldataItbPhonenum;
    private PersonalDataItemButton mPersonaldataItbChangepw;
    private PersonalDataItemButton mPersonaldataItbWechat;
    /**
     * Built again on each tap of the avatar row. Its two options launch the album or the camera
     * after a runtime permission check.
     */
    private PortraitPopup mPortraitPopup;
    /**
     * Built again on each tap of the gender row. The gender callbacks dismiss whichever popup this
     * field refers to when their response arrives.
     */
    private GenderPopup mgenderPopup;
    private View view;
    /**
     * Raw body of the latest profile query, stored before it is parsed.
     */
    private String mResult;
    /**
     * Read from preferences in initView, with 0 when nothing is stored, and read again in
     * changeHeadImg. Every URL or body sent from here carries it; for example, id 42 gives
     * ".../Car-net/user/findUser/42".
     */
    private int mUserid;
    /**
     * Overlay made visible when a request starts and set to GONE from the callbacks.
     */
    private ConstraintLayout mPb;

    /**
     * Request codes for the album and the camera. onActivityResult switches on them.
     */
    private static final int PHOTOGRAPH = 434;//拍照
    private static final int ALBUM = 873;//相册
    /**
     * Same value as Activity.RESULT_OK. The album, camera and crop branches compare against it.
     */
    private static final int RESULT_OK = -1;//返回值

    /**
     * Output location given to the camera intent. The camera writes the photo to EXTRA_OUTPUT, so
     * the PHOTOGRAPH branch crops from this field rather than from the returned intent.
     */
    Uri imageUriFromCamera;

    /**
     * Starts as the default icon's resource Uri and is replaced by UCrop's output once a crop
     * succeeds.
     */
    private Uri resultUri;

    /**
     * Set once a WeChat auth request has been sent; onResume checks and clears it and then sends
     * the bind request.
     */
    private boolean mIsBindingWX = false;

    /**
     * App id passed to WXAPIFactory and registerApp, both at setup and on every refresh broadcast.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Static, so every instance of this class shares the API object created by the latest
     * registerToWX call.
     */
    public static IWXAPI api;
    /**
     * Created in registerToWX and unregistered in onDestroy when it is non-null.
     */
    BroadcastReceiver mWXReceiver;

    public static final int GET_IMAGE_BY_CAMERA = 5001;
    public static final int GET_IMAGE_FROM_PHONE = 5002;
    /**
     * Request code matched in onActivityResult. That branch loads RxPhotoTool.cropImageUri into
     * the avatar without the circle transform.
     */
    public static final int CROP_IMAGE = 5003;

    List list = new ArrayList();

    /**
     * Runs before onCreateView, so initView can already use the toolbar views. The context must be
     * an Activity whose layout holds main_tb_title, main_tb_back and main_tb_rightiv; otherwise
     * the cast fails, or the later calls on null views fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack = activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = activity.findViewById(R.id.main_tb_rightiv);
    }

    /**
     * Views are bound before loadData starts the query, because the query's callback writes into
     * those views and reads mUserid, which initView sets.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personaldata, container, false);
        initView(view);
        loadData();
        return view;
    }

    /**
     * Needs onAttach to have found the toolbar title and back views first.
     */
    private void initView(View view) {
        mTitle.setText("个人资料");
        mMainBack.setVisibility(View.VISIBLE);

        mPersonaldataClPortrait = view.findViewById(R.id.personaldata_cl_portrait);
        mPersonaldataClExit = view.findViewById(R.id.personaldata_cl_exit);
        mPersonaldataClCard1 = view.findViewById(R.id.personaldata_cl_portrait);

        mPersonaldataItbName = view.findViewById(R.id.personaldata_itb_name);
        mPersonaldataItbName.setTitle("昵称");

        mPersonaldataItbGender = view.findViewById(R.id.personaldata_itb_gender);
        mPersonaldataItbGender.setTitle("性别");

        mPersonaldataItbPhonenum = view.findViewById(R.id.personaldata_itb_phonenum);
        mPersonaldataItbPhonenum.setTitle("手机号码");

        mPersonaldataItbChangepw = view.findViewById(R.id.personaldata_itb_changepw);
        mPersonaldataItbChangepw.setTitle("修改密码");

        mPersonaldataItbWechat = view.findViewById(R.id.personaldata_itb_wechat);
        mPersonaldataItbWechat.setTitle("绑定微信");

        mPersonaldataIvHeadimg = view.findViewById(R.id.personaldata_iv_headimg);

        mPb = view.findViewById(R.id.persionaldata_pb);

        //默认头像转为Uri格式
        Resources resources = UIUtils.getContext().getResources();
        resultUri = Uri.parse("android.resource://" + resources.getResourcePackageName(R.mipmap.icon_headimg_nor) + "/"
                + resources.getResourceTypeName(R.mipmap.icon_headimg_nor) + "/"
                + resources.getResourceEntryName(R.mipmap.icon_headimg_nor));

        mUserid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);
    }

    /**
     * Sends the profile query and returns at once; the result is handled in the enqueued callback.
     * Code "20000" fills the rows, "21005" sends the user to the login screen, and any other code
     * shows a failure toast. A network error and a missing code both show the network toast.
     */
    private void loadData() {
        mPb.setVisibility(View.VISIBLE);

        //请求第一次 查询个人信息
        String url = URLAdd.BASEURL + "/Car-net/user/findUser/" + mUserid;
        // This is a GET, since the builder is given no method. The header comes from bearerToken;
        // for example, token abc gives "Bearer abc".
        Request request = new Request.Builder()
                .addHeader("Authorization", bearerToken())
                .url(url)
                .build();
        // OkHttp calls these methods on one of its own threads, so every view change below is
        // posted to the UI thread.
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
                // The response body can be read only once, so its text is kept in mResult and
                // parsed from there.
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                //fastjson解析返回参数为对象，找到对象相应的键名对应的值
                final HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                final String code = hjc.getCode();
                // A null code means the body did not yield the expected envelope. It is reported
                // the same way as a network failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // "20000" is the success code checked by every request in this class.
                if (code.equals("20000")) {
                    Logger.i(TAG, hjc.getData());
                    // The envelope's data field holds JSON text, which is parsed a second time
                    // into DataPersonal.
                    final DataPersonal dataPersonal = JSON.parseObject(hjc.getData(), DataPersonal.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            //请求出值后注入
                            mPersonaldataItbName.setText(dataPersonal.getUser_name());
                            mPersonaldataItbGender.setText(dataPersonal.getSex());
                            mPersonaldataItbPhonenum.setText(dataPersonal.getMobile_phone());
                            // The server marks an unbound account with the literal "nil". Only in
                            // that case is the WeChat row left clickable, so its listener can
                            // start binding.
                            if (dataPersonal.getWeixin().equals("nil")) {
                                mPersonaldataItbWechat.setText("未绑定");
                                mPersonaldataItbWechat.setClickable(true);
                            } else {
                                mPersonaldataItbWechat.setText("已绑定");
                                mPersonaldataItbWechat.setClickable(false);
                            }
                            // Loads the avatar from the server URL with disk caching off, so a
                            // newly uploaded image replaces the old one. The default icon shows if
                            // the load fails.
                            Glide.with(UIUtils.getContext())
                                    .load(dataPersonal.getHead_img())
                                    .error(R.mipmap.icon_headimg_nor)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE) //不缓存
                                    .into(mPersonaldataIvHeadimg);
                        }
                    });
                } else if (code.equals("21005")) {
                    // Code "21005" is treated as an expired login: the user is sent to the login
                    // screen and the host activity is closed.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached by the time this runs. Without an
                            // activity there is nothing to start or finish, so the method returns
                            // and leaves the overlay as it is.
                            if (getActivity() == null) {
                                return;
                            }
                            mPb.setVisibility(View.GONE);
                            //token失效,跳转登录页面
                            ToastUtil.ShortToast("登录过期,请重新登录");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            // Finishing the host activity means the back button does not return to
                            // this screen after login.
                            getActivity().finish();
                        }
                    });
                } else {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("查询个人信息失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Listeners are attached here, after onCreateView has bound every view they use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //返回
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        //性别修改
        mPersonaldataItbGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeGender();
            }
        });
        //昵称修改
        mPersonaldataItbName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole main_fragment container with the edit screen. All three edit
                // rows use the same tag, "myequipmentfragment".
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Adding the transaction to the back stack lets back pop the edit screen. This
                // fragment's view is then rebuilt through onCreateView, which runs loadData again,
                // so edited values are fetched anew.
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state. The cost is that the change is lost if the activity is then
                // recreated.
                transaction.replace(R.id.main_fragment, new ChangeUserNameFragment(), "myequipmentfragment").commitAllowingStateLoss();
            }
        });
        //手机号码修改
        mPersonaldataItbPhonenum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.main_fragment, new ChangePhoneNumFragment(), "myequipmentfragment").commitAllowingStateLoss();
            }
        });
        //密码修改
        mPersonaldataItbChangepw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.addToBackStack(null);
                transaction.replace(R.id.main_fragment, new ChangePasswordFragment(), "myequipmentfragment").commitAllowingStateLoss();
            }
        });

        //头像修改
        mPersonaldataClPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeIcon();
            }
        });
        //退出登录
        mPersonaldataClExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标记
                new SPUtil(UIUtils.getContext()).putBoolean("lastEXIT", true);
                // The lastEXIT flag is written before the login screen starts and the host
                // finishes, so it persists. This class writes it but never reads it.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mPersonaldataItbWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //标志只返回unionid,不进行登录
                new SPUtil(UIUtils.getContext()).putBoolean("onlyunionid", true);
                // Before this call, a boolean was stored under "onlyunionid". registerToWX sets
                // mIsBindingWX, so the next onResume after returning from WeChat calls bindingWX.
                registerToWX();
            }
        });
    }

    /**
     * 绑定微信
     */
    private void bindingWX() {
        // Sends a PUT to updateWeixin with the user id and the stored WeChat value. Code "20000"
        // shows the success toast; "20001" and any other non-null code show the failure toast.
        mPb.setVisibility(View.VISIBLE);
        String url = URLAdd.BASEURL + "/Car-net/user/updateWeixin";
        // Reads the string stored under "onlyunionid". Whatever value is found is sent unchanged
        // as the weixin field.
        String unionid = new SPUtil(UIUtils.getContext()).getString("onlyunionid", null);
        // With nothing stored (WeChat refused, or its answer failed), the toast is shown and no
        // request goes out.
        if (unionid == null) {
            mPb.setVisibility(View.GONE);
            ToastUtil.ShortToast("网络有延迟");
            return;
        }
        // fastjson serialises this map. For example, user 42 with value "u1" gives an object with
        // userid 42 and weixin "u1".
        Map map = new HashMap();
        map.put("userid", mUserid);
        map.put("weixin", unionid);
        String jsonString = JSON.toJSONString(map);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The body is the JSON text sent with a JSON content type; no form encoding takes place
        // despite the class used.
        RequestBody body = FormBody.create(jsonString, mediaType);
        Logger.i("body", jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", bearerToken())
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
                        mPb.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                //fastjson解析返回参数为对象，找到对象相应的键名对应的值
                final HttpJsonClass hjc = HttpJsonClass.parse(result);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if (code.equals("20000")) {
                    Logger.i(TAG, hjc.getMsg());
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("绑定成功");
                        }
                    });
                } else if (code.equals("20001")) {
                    // Code "20001" and every other code end the same way; only the logged server
                    // message differs.
                    Logger.i(TAG, hjc.getMsg());
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("绑定失败");
                        }
                    });
                } else {
                    Logger.i(TAG, hjc.getMsg());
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

    //性别修改菜单
    private void changeGender() {
        // A new popup is made on each tap. The two options call methods that differ only in the
        // sex value they send. The success and rejected-code paths dismiss the popup, but a
        // network failure or a missing code leaves it open.
        mgenderPopup = new GenderPopup(UIUtils.getContext());
        mgenderPopup.setBlurBackgroundEnable(true);
        mgenderPopup.male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSexMale();
            }
        });
        mgenderPopup.famal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSexFamale();
            }
        });
        mgenderPopup.showPopupWindow();
    }

    private void changeSexMale() {
        mPb.setVisibility(View.VISIBLE);
        String url = URLAdd.BASEURL + "/Car-net/user/updateSex";
        // The body is built by string concatenation; for example, id 42 gives
        // {"userid":42,"sex":"男"}.
        String jsonString = "{\"userid\":" + mUserid + ",\"sex\":\"男\"}";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(jsonString, mediaType);
        Logger.i("body", jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", bearerToken())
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
                        mPb.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                //fastjson解析返回参数为对象，找到对象相应的键名对应的值
                final HttpJsonClass hjc = HttpJsonClass.parse(result);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // The gender label changes only here, after code "20000", so the row never shows a
                // value the server rejected.
                if (code.equals("20000")) {
                    Logger.i(TAG, "修改男");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改成功");
                            mPersonaldataItbGender.setText("男");
                            mgenderPopup.dismiss();
                        }
                    });
                } else {
                    Logger.i(TAG, hjc.getMsg());
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改失败");
                            mgenderPopup.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of changeSexMale that sends "女". Any change to the request or to the result handling
     * has to be made in both methods.
     */
    private void changeSexFamale() {
        mPb.setVisibility(View.VISIBLE);
        String url = URLAdd.BASEURL + "/Car-net/user/updateSex";
        String jsonString = "{\"userid\":" + mUserid + ",\"sex\":\"女\"}";
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(jsonString, mediaType);
        Logger.i("body", jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", bearerToken())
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
                        mPb.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                //fastjson解析返回参数为对象，找到对象相应的键名对应的值
                final HttpJsonClass hjc = HttpJsonClass.parse(result);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if (code.equals("20000")) {
                    Logger.i(TAG, "修改女");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改成功");
                            mPersonaldataItbGender.setText("女");
                            mgenderPopup.dismiss();
                        }
                    });
                } else {
                    Logger.i(TAG, hjc.getMsg());
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改失败");
                            mgenderPopup.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取图片
     */
    private void changeIcon() {
        // Both options request the camera permission group at runtime before anything is launched.
        // After start() is called, each popup is dismissed at once, without waiting for the
        // permission answer.
        mPortraitPopup = new PortraitPopup(UIUtils.getContext());
        mPortraitPopup.setBlurBackgroundEnable(true);
        //从相册选择
        mPortraitPopup.album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                AndPermission.with(UIUtils.getContext())
                        .runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // Opens a picker on the external image store. The result returns
                                // under ALBUM and goes on to UCrop.
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, ALBUM);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            // A denial here does nothing, whereas the camera option shows a toast.
                            @Override
                            public void onAction(List<String> data) {

                            }
                        }).start();
                mPortraitPopup.dismiss();
            }
        });

        //拍照
        mPortraitPopup.photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //使用Uri启动摄像头
                AndPermission.with(UIUtils.getContext())
                        .runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                //进行拍照
                                RxTool.init(getActivity());
                                // 拍照结果保存到此Uri
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // RxTool was initialised with the activity just above, before
                                // RxPhotoTool creates the file Uri the photo will be written to.
                                imageUriFromCamera = RxPhotoTool.createImagePathUri(getActivity());
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
                                // The PHOTOGRAPH request code routes the result to the branch that
                                // crops imageUriFromCamera.
                                startActivityForResult(intent, PHOTOGRAPH);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                ToastUtil.ShortToast("没有获得权限");
                            }
                        }).start();
                mPortraitPopup.dismiss();
            }
        });
        mPortraitPopup.showPopupWindow();
    }

    /**
     * 处理相册选择和拍照返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forms the second half of the avatar picker. Album and camera results go to initUCrop,
        // and UCrop sends its crop back here under UCrop.REQUEST_CROP. A cancelled pick, photo or
        // crop fails the RESULT_OK checks, so nothing happens.
        switch (requestCode) {
            //相册选择
            case ALBUM:
                //返回成功的代码
                if (resultCode == RESULT_OK) {
                    // The picked image arrives as the intent's data.
                    Uri albumUri = data.getData();
                    //初始化UCrop配置
                    initUCrop(albumUri);
                }
                break;
            //拍照
            case PHOTOGRAPH:
                //返回成功的代码
                if (resultCode == RESULT_OK) {
                    // The camera returns no image Uri of its own when EXTRA_OUTPUT was given, so
                    // the crop reads the field set before launch.
                    initUCrop(imageUriFromCamera);
                }
                break;

            //处理UCrop剪辑
            case UCrop.REQUEST_CROP:
                // On success the cropped file is shown as a circle and then uploaded from its
                // absolute path. Its Uri is also stored under "AVATAR" through RxSPTool.
                if (resultCode == RESULT_OK) {
                    //数据传回的Uri
                    resultUri = UCrop.getOutput(data);
                    //将头像加载进入iv
                    roadImageView(resultUri, mPersonaldataIvHeadimg);
                    //上传头像
                    changeHeadImg(RxPhotoTool.getImageAbsolutePath(UIUtils.getContext(), resultUri));
                    //保存图片
                    RxSPTool.putContent(UIUtils.getContext(), "AVATAR", resultUri.toString());


                } else if (resultCode == UCrop.RESULT_ERROR) {
                    UCrop.getError(data);
                }
                break;
            //处理UCrop的错误
            case UCrop.RESULT_ERROR://UCrop抛出异常的时候的requestCode=96[对应UCrop.RESULT_ERROR]
                UCrop.getError(data);
                break;

            // Shows the crop kept by RxPhotoTool with the default icon as placeholder and as error
            // image; nothing is uploaded on this path.
            case CROP_IMAGE:
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.icon_headimg_nor)
                        .error(R.mipmap.icon_headimg_nor)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                //加载本地的照片
                Glide.with(UIUtils.getContext()).load(RxPhotoTool.cropImageUri).apply(requestOptions).thumbnail(0.5f).into(mPersonaldataIvHeadimg);
                break;
        }
    }

    //加载圆形头像
    private void roadImageView(Uri imgUrl, ImageView iv) {
        //加载图片的推荐配置
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.icon_headimg_nor)
                .error(R.mipmap.icon_headimg_nor)
                .transform(new CircleCrop())//加载成圆形
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        //加载本地的照片
        Glide.with(UIUtils.getContext()).load(imgUrl).apply(requestOptions).thumbnail(0.5f).into(iv);
    }

    /**
     * 修改头像
     */
    private void changeHeadImg(String path) {
        // Makes the overlay visible before the image is read and encoded, which happens on the
        // calling thread.
        mPb.setVisibility(View.VISIBLE);
        mUserid = new SPUtil(UIUtils.getContext()).getInt("userid", 0);
        //将图片转为Base64串
        String base64Image = Base64Util.imageToBase64(path);
        String url = URLAdd.BASEURL + "/Car-net/user/updateHeadImg";
        // The whole image travels inside the JSON body as Base64. initUCrop caps the crop at 1000
        // by 1000 pixels, which bounds the body's size.
        Map map = new HashMap();
        map.put("userid", mUserid);
        map.put("head_img", base64Image);
        // Gives an object with userid and head_img fields, sent as a PUT to updateHeadImg.
        String jsonString = JSON.toJSONString(map);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = FormBody.create(jsonString, mediaType);
        Logger.i("body", jsonString);
        Request request = new Request.Builder()
                .addHeader("Authorization", bearerToken())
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
                        mPb.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.i(TAG, "onResponse: " + result);
                //fastjson解析返回参数为对象，找到对象相应的键名对应的值
                final HttpJsonClass hjc = HttpJsonClass.parse(result);
                String code = hjc.getCode();
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                if (code.equals("20000")) {
                    Logger.i(TAG, "头像上传成功");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改成功");
                        }
                    });
                } else {
                    Logger.i(TAG, hjc.getMsg());
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            ToastUtil.ShortToast("修改失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the token fresh from preferences on every request, so a token saved elsewhere takes
     * effect on the next call.
     */
    private String bearerToken() {
        String token = new SPUtil(UIUtils.getContext()).getString("token", "");
        return "Bearer " + token;
    }

    /**
     * 初始化UCrop
     */
    private void initUCrop(Uri sourceUri) {
        // 截取的图片存放位置
        String photoStringName;
        //保存图片命名规则
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        // Names the crop file after the current time as eight date digits, an underscore and six
        // time digits, in the activity's cache directory with a ".jpeg" suffix. Two crops within
        // the same second get the same name.
        photoStringName = formater.format(date);

        //裁剪结果存放在getActivity().getCacheDir()下
        Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), photoStringName + ".jpeg"));
        //UCrop的配置设置
        UCrop.Options options = new UCrop.Options();

        //设置允许的手势
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        //设置工具条颜色
        options.setToolbarColor(ActivityCompat.getColor(UIUtils.getContext(), R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(UIUtils.getContext(), R.color.colorPrimaryDark));
        //---->设置最大的缩放比例 >= 1
        options.setMaxScaleMultiplier(5);
        //---->内容图片加载时动画的长度
        options.setImageToCropBoundsAnimDuration(666);
        //圆形
        options.setCircleDimmedLayer(true);

        // A 1:1 ratio, a 1000 by 1000 maximum result size, up to 5x zoom and a 666 ms fit
        // animation, with a circular dimmed frame. Passing this fragment as the second argument to
        // start means the result comes back to this fragment's onActivityResult.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)//设置裁剪比例 1:1
                .withMaxResultSize(1000, 1000)//裁剪范围
                .withOptions(options)//配置
                .start(UIUtils.getContext(), this);
    }

    /**
     * Two-option popup that reuses the gender layout and relabels its rows. changeIcon reads album
     * and photograph straight after construction, so they must be set by then.
     */
    public class PortraitPopup extends BasePopupWindow {
        public TextView album;
        public TextView photograph;

        public PortraitPopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            View mPortraitView = createPopupById(R.layout.view_pop_gender);
            // The layout's male row becomes the album option, and its female row becomes the
            // camera option.
            album = mPortraitView.findViewById(R.id.gender_pop_male);
            album.setText("从相册选择");
            photograph = mPortraitView.findViewById(R.id.gender_pop_famale);
            photograph.setText("拍照");
            return mPortraitView;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }

    /**
     * Popup with the two gender options. changeGender reads male and famal straight after
     * construction.
     */
    public class GenderPopup extends BasePopupWindow {
        public TextView male;
        public TextView famal;

        public GenderPopup(Context context) {
            super(context);
        }

        @Override
        public View onCreateContentView() {
            // Inflates the same layout as PortraitPopup but keeps its own labels.
            View mGenderView = createPopupById(R.layout.view_pop_gender);
            male = mGenderView.findViewById(R.id.gender_pop_male);
            famal = mGenderView.findViewById(R.id.gender_pop_famale);
            return mGenderView;
        }

        @Override
        protected Animation onCreateShowAnimation() {
            return getDefaultScaleAnimation(true);
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return getDefaultScaleAnimation(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after the auth request sends the bind request once; later resumes don't.
        if (mIsBindingWX) {
            mIsBindingWX = false;
            //进行绑定微信
            bindingWX();
        }
    }

    /**
     * The check is needed because the receiver exists only after registerToWX has run. It was
     * registered on the activity, so it is unregistered there too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWXReceiver != null) {
            getActivity().unregisterReceiver(mWXReceiver);
        }
    }

    private void registerToWX() {

        // Creates the API with the app id and signature checking turned on by the third argument,
        // then registers the app.
        api = WXAPIFactory.createWXAPI(UIUtils.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
        //注册广播，收到微信刷新广播时重新注册应用
        mWXReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //将APP_ID注册到微信
                api.registerApp(APP_ID);
            }
        };
        // Whenever this action arrives, the receiver registers the app id with WeChat again.
        getActivity().registerReceiver(mWXReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        SendAuth.Req req = new SendAuth.Req();
        // Asks for the snsapi_userinfo scope. The state string is sent with the request and
        // returned in WeChat's answer.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);

        // Set after sendReq is called, so the bind step in onResume follows only an auth request
        // that was actually sent.
        mIsBindingWX = true;
    }
}
