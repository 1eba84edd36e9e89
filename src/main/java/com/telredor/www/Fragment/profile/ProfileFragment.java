/*
 * Shows the signed-in user's profile screen. When attached, it takes the host activity's toolbar
 * title, back and right-icon views. When its view is created, it labels the menu buttons and
 * starts a profile request. loading sends an authorised GET for the stored user id through OkHttp,
 * and its callback either fills in the name, masked phone, points and avatar, or shows the error
 * layout, sending the user to login on codes 21004 and 21003. onActivityCreated wires the error
 * layout to retry loading and each menu button to replace the main container with a sub-screen or
 * open the contact activity.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telredor.www.Activity.CallMeActivity;
import com.telredor.www.Activity.LoginActivity;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.MyWidget.ProfileLongImageButton;
import com.telredor.www.MyWidget.Profile_BigImageButton;
import com.telredor.www.ObjcetClass.DataPersonal;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The toolbar view fields come from the host activity, and the other view fields come from the
 * fragment_profile layout inflated in onCreateView.
 */
public class ProfileFragment extends BaseFragment {
    /**
     * These toolbar views belong to the host activity and are looked up in onAttach; findViewById
     * leaves a field null if the activity has no view with that id.
     */
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainRightiv;
    private String TAG ="我的页面";
    /**
     * The error layout is shown after any failed load, and tapping it calls loading again; mPb is
     * the progress layout shown while a request is in flight.
     */
    private ConstraintLayout mError;
    private ConstraintLayout mPb;
    /**
     * Holds the raw body of the latest response, written on OkHttp's callback thread rather than
     * the main thread.
     */
    private String mResult;
    private CircleImageView mProfileIvProfilephoto;
    private TextView mProfileTvUsername;
    private TextView mProfileTvUserphonenum;
    private TextView mProfileTvPoint;
    private Profile_BigImageButton mProfileItbCar;
    private Profile_BigImageButton mProfileItbMileage;
    private ProfileLongImageButton mProfileItbPersonaldata;
    private ProfileLongImageButton mProfileItbContactus;
    private ProfileLongImageButton mProfileItbCard;
    private ProfileLongImageButton mProfileItbUpdata;
    private ProfileLongImageButton mProfileItbHelp;
    /**
     * Read from SPUtil at the start of every load; it is 0 when no user id is stored, and that 0
     * still goes into the request URL.
     */
    private int mUserid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity. The toolbar views must be
        // fetched here because initView, which runs later from onCreateView, writes to them.
        Activity activity =(Activity)context;
        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack  = activity.findViewById(R.id.main_tb_back);
        mMainRightiv  = activity.findViewById(R.id.main_tb_rightiv);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_profile,container,false);
        // initView must run before loading, because loading shows mPb straight away and its
        // callbacks use the views that initView assigns.
        initView(view);
        loading();
        return  view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When there is no activity, the method returns before any listener is set, so the retry
        // tap and the menu buttons do nothing.
        if(getActivity()==null)
        {
            Log.i("ProfileFragment","getacticity 为空");
            return;
        }
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading();
            }
        });
        // Each listener below begins its own transaction on this manager. addToBackStack lets Back
        // return to the profile, and commitAllowingStateLoss commits even after the activity has
        // saved its state.
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        // Each menu button except contact-us pushes a new sub-screen into R.id.main_fragment,
        // replacing this profile until Back pops it.
        mProfileItbPersonaldata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new PersonaldataFragment(), "profilefragment")
                        .commitAllowingStateLoss();
            }
        });
        mProfileItbCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new MyCarFragment(), "mycarfragment")
                        .commitAllowingStateLoss();
            }
        });
        mProfileItbUpdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new UpdataFragment(), "updatafragment")
                        .commitAllowingStateLoss();
            }
        });
        mProfileItbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new HelpFragment(), "helpfragment")
                        .commitAllowingStateLoss();
            }
        });
        mProfileItbCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, new MyCardFragment(), "settingfragment")
                        .commitAllowingStateLoss();
            }
        });
        // Contact-us starts a separate activity instead of a fragment transaction, so it does not
        // touch this fragment's back stack.
        mProfileItbContactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),CallMeActivity.class));
            }
        });

        mProfileItbMileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fManager.beginTransaction().addToBackStack(null)
                        .replace(R.id.main_fragment, new MyEquipmentFragment(), "myequipmentfragment")
                        .commitAllowingStateLoss();
            }
        });


    }

    /**
     * Each call shows the progress layout and sends a new request; earlier requests are not
     * cancelled, and whichever callback runs last sets the final view state.
     */
    private void loading() {
        mPb.setVisibility(View.VISIBLE);
        SPUtil sp =new SPUtil(UIUtils.getContext());
        mUserid = sp.getInt("userid", 0);
        // The stored token is sent as a bearer credential in the Authorization header.
        String authorization = "Bearer "+new SPUtil(UIUtils.getContext()).getString("token","");

        Logger.i(TAG +"userid",mUserid+"");
        // With userid 42, for example, the request goes to BASEURL followed by
        // /Car-net/user/findUser/42.
        String url =URLAdd.BASEURL+"/Car-net/user/findUser"+"/"+mUserid;
        Request request = new Request.Builder()
                .addHeader("Authorization",authorization).url(url).build();
        // enqueue runs the call asynchronously and invokes the callback on an OkHttp worker
        // thread, so every view change below is wrapped in UIUtils.runOnUIThread.
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network or I/O failure hides the progress layout and shows the error layout,
                // so the user can tap to retry.
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mError.setVisibility(View.VISIBLE);
                        mPb.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body can be read only once.
                mResult = response.body().string();
                Logger.i(TAG +"第一次请求返回值", "onResponse: " + mResult);
                HttpJsonClass hjc = HttpJsonClass.parse(mResult);
                String code = hjc.getCode();
                // A response whose parsed code is null is treated as a failed request.
                if(code==null)
                {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // Code 20000 is the only branch that fills the views; its data field is a JSON
                // string that fastjson maps onto DataPersonal.
                if (code.equals("20000")) {
                    Logger.i(TAG, hjc.getData());
                    final DataPersonal dataPersonal = JSON.parseObject(hjc.getData(), DataPersonal.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.GONE);
                            mProfileTvUsername.setText(dataPersonal.getUser_name());
                            try {
                                // mask the middle digits of the phone number
                                String mobile_phone = dataPersonal.getMobile_phone();
                                // replace(3,7) swaps the fourth to seventh characters, so
                                // 13800001111 becomes 138****1111. A 5-character value such as
                                // 12345 becomes 123**** because the end index is clamped to the
                                // length. A null value, or one shorter than 3 characters, throws;
                                // the exception is caught and the phone text stays unchanged.
                                StringBuffer stringBuffer = new StringBuffer(mobile_phone);
                                stringBuffer.replace(3,7,"****");
                                mobile_phone = stringBuffer.toString();
                                Logger.i(TAG,"处理后的手机号"+mobile_phone);
                                mProfileTvUserphonenum.setText(mobile_phone);

                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            // The cached phonenum is the unmasked number from the response, not
                            // the masked text shown on screen.
                            SPUtil sp = new SPUtil(UIUtils.getContext());
                            mProfileTvPoint.setText("积分:  "+dataPersonal.getPoint());
                            sp.putString("head_img",dataPersonal.getHead_img());
                            sp.putString("user_name",dataPersonal.getUser_name());
                            sp.putString("phonenum",dataPersonal.getMobile_phone());

                            // DiskCacheStrategy.NONE makes Glide skip its disk cache, so a changed
                            // avatar at the same URL is fetched again. icon_headimg_nor is shown
                            // if the load fails.
                            Glide.with(UIUtils.getContext())
                                    .load(dataPersonal.getHead_img())
                                    .error(R.mipmap.icon_headimg_nor)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(mProfileIvProfilephoto);
                        }
                    });
                } else if(code.equals("21004")){
                    // Codes 21004 and 21003 both show the error layout, open LoginActivity and
                    // finish the host activity, which forces a new sign-in.
                    Logger.i(TAG,"token验证失败");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can arrive after the fragment is detached; getActivity
                            // is then null and startActivity and finish would fail.
                            if (getActivity() == null) {
                                return;
                            }
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("验证过期,请先登录");
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            getActivity().finish();
                        }
                    });
                }else if(code.equals("21003")){
                    Logger.i(TAG,"用户不存在");
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("验证失败,请先登录");
                            startActivity(new Intent(getActivity(),LoginActivity.class));
                            getActivity().finish();
                        }
                    });
        }else{
                    // Any other code shows a generic failure toast and leaves the error layout
                    // visible for a retry.
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            ToastUtil.ShortToast("查询失败");
                        }
                    });
                }
            }
        });

    }
    /**
     * Assigns every view field from the inflated layout and gives each of the seven menu buttons
     * an icon and a label. It depends on onAttach having set the toolbar fields.
     */
    public void initView(View view) {
        mTitle.setText("个人中心");
        mMainBack.setVisibility(View.GONE);
        mMainRightiv.setVisibility(View.GONE);

        mError  =view.findViewById(R.id.profile_cl_error);
        mPb = view.findViewById(R.id.profile_pb);
        mProfileIvProfilephoto = view.findViewById(R.id.profile_iv_profilephoto);
        mProfileTvUsername = view.findViewById(R.id.profile_tv_username);
        mProfileTvUserphonenum = view.findViewById(R.id.profile_tv_userphonenum);
        // The points text view is found by the profile_iv_integral id.
        mProfileTvPoint = view.findViewById(R.id.profile_iv_integral);

        mProfileItbCar = view.findViewById(R.id.profile_itb_car);
        mProfileItbCar.setImgResource(R.mipmap.profilr_icon_car);
        mProfileItbCar.setText("我的车库");

        mProfileItbMileage = view.findViewById(R.id.profile_itb_mileage);
        mProfileItbMileage.setImgResource(R.mipmap.profilr_icon_mileage);
        mProfileItbMileage.setText("我的设备");

        mProfileItbPersonaldata = view.findViewById(R.id.profile_itb_personaldata);
        mProfileItbPersonaldata.setImgResource(R.mipmap.profilr_icon_personal);
        mProfileItbPersonaldata.setText("个人资料");

        mProfileItbContactus = view.findViewById(R.id.profile_itb_contactus);
        mProfileItbContactus.setImgResource(R.mipmap.profilr_icon_contactus);
        mProfileItbContactus.setText("联系我们");

        mProfileItbCard = view.findViewById(R.id.profile_itb_card);
        mProfileItbCard.setImgResource(R.mipmap.icon_card);
        mProfileItbCard.setText("电子质保卡");

        mProfileItbUpdata = view.findViewById(R.id.profile_itb_updata);
        mProfileItbUpdata.setImgResource(R.mipmap.profilr_icon_version);
        mProfileItbUpdata.setText("版本更新");

        mProfileItbHelp = view.findViewById(R.id.profile_itb_help);
        mProfileItbHelp.setImgResource(R.mipmap.profilr_icon_help);
        mProfileItbHelp.setText("帮助");
    }
}
