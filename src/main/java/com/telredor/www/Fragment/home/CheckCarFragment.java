/*
 * Runs a vehicle check screen that fills in mileage, battery voltage and a fault list from one
 * asynchronous request. onAttach takes the host activity's toolbar views, and initView, called
 * from onCreateView, sets them, so onAttach must come first. onCreateView then starts the hint
 * animation and the request right away. The OkHttp callback parses the reply on a worker thread
 * and posts each view change through UIUtils.runOnUIThread. The status and fault buttons stay
 * unclickable until a reply with code "20000" arrives; after that, listeners set in
 * onActivityCreated let each button show or hide its own panel.
 */
package com.telredor.www.Fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telredor.www.Adapter.CheckcarAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.MyWidget.CheckcarButton;
import com.telredor.www.ObjcetClass.DataCheckCar;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CheckCarFragment  extends BaseFragment {
    private View view;
    private ImageView mCheckcarIvBg;
    private ImageView mCheckcarIbPlay;
    private ImageView mCheckcarIvTurn;
    private RecyclerView mCheckcarRv;
    private TextView mCheckcarTvMileage;
    private ConstraintLayout mCheckcarV;
    private TextView mCheckcarTvVoltage;
    private CheckcarButton mCheckcar_staue;
    private CheckcarButton mCheckcar_error;
    private ImageView mIvLine;
    private ConstraintLayout mCheckcarClCard;


    private String TAG = "检测车辆";
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    /**
     * Read from SPUtil in initView, defaulting to 0 when the key is absent, and joined into the
     * request URL by loadData.
     */
    private int mUserid;
    private int mImeiid;
    /**
     * Raw response body, written on the OkHttp worker thread inside onResponse.
     */
    private String mResult;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity whose layout holds these toolbar ids; if an id is missing,
        // findViewById returns null and initView fails on the first setText or setVisibility.
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkcar, container, false);
        initView(view);
        // loadData comes after initView because it needs the ids and the animated image views that
        // initView sets.
        loadData();
        return view;
    }

    /**
     * 初始化 界面
     * @param view
     */
    private void initView(View view) {
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        mUserid = spUtil.getInt("userid", 0);
        mImeiid = spUtil.getInt("imeiid", 0);
        mTitle.setText("车辆检测");
        mMainBack.setVisibility(View.VISIBLE);
        mMainTbRightIv.setVisibility(View.GONE);
        mCheckcarIvBg = ((ImageView) view.findViewById(R.id.checkcar_iv_bg));
        mCheckcarIbPlay = ((ImageView) view.findViewById(R.id.checkcar_ib_play));
        mCheckcarIvTurn = ((ImageView) view.findViewById(R.id.checkcar_iv_turn));

        mCheckcarRv = ((RecyclerView) view.findViewById(R.id.checkcar_rv));
        mCheckcarTvMileage = ((TextView) view.findViewById(R.id.checkcar_tv_mileage));

        mCheckcarV = ((ConstraintLayout) view.findViewById(R.id.checkcar_cl_v));
        // The status panel stays hidden until a successful reply makes it visible.
        mCheckcarV.setVisibility(View.GONE);
        mCheckcarTvVoltage = ((TextView) view.findViewById(R.id.checkcar_tv_voltage));
        mCheckcar_staue = ((CheckcarButton) view.findViewById(R.id.checkcar_mw_carstaue));
        mCheckcar_error = ((CheckcarButton) view.findViewById(R.id.checkcar_mw_carerror));
        mCheckcar_staue.setNor_iv();
        mCheckcar_error.setNor_iv();
        mCheckcar_staue.setTitle("车辆状态");
        mCheckcar_error.setTitle("车辆故障");
        // Clicks are blocked here and enabled only inside the success branch of loadData, so the
        // toggles never act on empty panels.
        mCheckcar_staue.setClickable(false);
        mCheckcar_error.setClickable(false);
        mIvLine =  (ImageView)view.findViewById(R.id.checkcar_iv_line);
        mCheckcarClCard = (ConstraintLayout)view.findViewById(R.id.checkcar_cl_card);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UIUtils.getContext());
        mCheckcarRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because onActivityCreated runs after onCreateView, when
        // every view field is already set.
        mCheckcarIbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the same hint animation as loadData but sends no new request.
                Animation alpha_scale =  AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.alpha_scale);
                mCheckcarIbPlay.setAnimation(alpha_scale);
                Animation alpha_turn =  AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.alpha_turn);
                mCheckcarIvTurn.startAnimation(alpha_turn);
            }
        });
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mCheckcar_staue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visible panel: collapse it, show the divider line and reset the icon; hidden
                // panel: do the reverse.
                if(mCheckcarV.getVisibility()==View.VISIBLE ){
                    mCheckcar_staue.setNor_iv();
                    mCheckcarV.setVisibility(View.GONE);
                    mIvLine.setVisibility(View.VISIBLE);
                }else{
                    mIvLine.setVisibility(View.GONE);
                    mCheckcar_staue.setSel_iv();
                    mCheckcarV.setVisibility(View.VISIBLE);
                }
            }
        });
        mCheckcar_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's background follows the fault list: shape_rectangle6dp when the list
                // is hidden, shape_rectangle6dp_bottom when it is shown.
                if(mCheckcarRv.getVisibility()==View.VISIBLE ){
                    mCheckcarRv.setVisibility(View.GONE);
                    mCheckcar_error.setNor_iv();
                    mCheckcarClCard.setBackgroundResource(R.drawable.shape_rectangle6dp);
                }else{
                    mCheckcarRv.setVisibility(View.VISIBLE);
                    mCheckcar_error.setSel_iv();
                    mCheckcarClCard.setBackgroundResource(R.drawable.shape_rectangle6dp_bottom);
                }
            }
        });
    }

    private void loadData(){
        //先执行 提示动画
        Animation alpha_scale =  AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.alpha_scale);
        mCheckcarIbPlay.setAnimation(alpha_scale);
        Animation alpha_turn =  AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.alpha_turn);
        mCheckcarIvTurn.startAnimation(alpha_turn);
        //去网络取出数据
        String url = URLAdd.BASEURL + "/Car-net/user/carDetection/" + mUserid + "&" + mImeiid;
        Request  request = new Request.Builder().url(url).build();
        Call call = OkHttpUtil.okHttpClient.newCall(request);
        // enqueue returns at once, and the callbacks run off the main thread, so each view change
        // below is posted to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG,"onFailure: "+e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and the body can be read only once.
                mResult = response.body().string();
                Logger.i(TAG+"第一次请求返回值","onResponse: "+mResult);
                HttpJsonClass httpJson = HttpJsonClass.parse(mResult);
                String code = httpJson.getCode();
                // A reply with no code is reported the same way as a transport failure.
                if(code == null){
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                }
                // Only the exact string "20000" counts as success; any other code shows the
                // detection-failed toast.
                if(code.equals("20000")){
                    // Parsed on the worker thread and held in a final variable so the posted
                    // Runnable can use it.
                    final DataCheckCar dataCheckCar = JSON.parseObject(httpJson.getData(), DataCheckCar.class);
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mIvLine.setVisibility(View.GONE);
                            mCheckcar_staue.setClickable(true);
                            mCheckcar_error.setClickable(true);
                            // The mileage is shown with "Km" appended, so 1234 shows as "1234Km".
                            mCheckcarTvMileage.setText(dataCheckCar.getTotalMileage()+"Km");
                            mCheckcarTvVoltage.setText("电瓶电压: "+dataCheckCar.getBattery());
                            // Both icons are set to selected and both panels are opened, which
                            // matches the "visible" branch of each toggle, so the first click on
                            // either button collapses its panel.
                            mCheckcar_staue.setSel_iv();
                            mCheckcar_error.setSel_iv();
                            mCheckcarClCard.setBackgroundResource(R.drawable.shape_rectangle6dp_bottom);
                            mCheckcarV.setVisibility(View.VISIBLE);
                            // The fault list from the reply becomes the RecyclerView's rows, each
                            // inflated from view_item_checkcarc.
                            CheckcarAdapter checkcarAdapter = new CheckcarAdapter(R.layout.view_item_checkcarc, dataCheckCar.getFaultList());
                            mCheckcarRv.setAdapter(checkcarAdapter);
                        }
                    });
                }else{
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("检测失败");
                        }
                    });
                }
            }
        });
    }
}
