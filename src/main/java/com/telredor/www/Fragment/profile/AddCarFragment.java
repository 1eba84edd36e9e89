/*
 * Shows a screen for viewing and editing the signed-in user's car. It loads the stored car record
 * from the server, lets the user fill the fields by photographing a vehicle licence and running it
 * through Baidu OCR, and saves the fields back with a PUT request. Toolbar views come from the
 * host activity in onAttach and the layout's widgets from initView, and click listeners are
 * attached in onActivityCreated once both exist. The car id read in loadData is shared with
 * updataCar. The camera output path from FileUtil.getSaveFile links the capture request to the
 * recognition run in onActivityResult.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.MyWidget.AddCarItemView;
import com.telredor.www.MyWidget.AddCarScanningButton;
import com.telredor.www.ObjcetClass.DataAddCar;
import com.telredor.www.ObjcetClass.HttpJsonClass;
import com.telredor.www.ObjcetClass.RegistrationClass;
import com.telredor.www.R;
import com.telredor.www.Utils.FileUtil;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.OkHttpUtil;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.ToastUtil;
import com.telredor.www.Utils.UIUtils;
import com.telredor.www.Utils.URLAdd;

import java.io.File;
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

public class AddCarFragment extends BaseFragment {

    /**
     * Read from shared preferences in loadData, with 0 passed as the fallback. It selects the
     * record fetched and is sent back as "carid" when saving.
     */
    private int mCarid;
    private int mUserid;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private String TAG = "添加车辆信息";
    private AddCarScanningButton mAddcarBtScanning;
    private AddCarItemView mAddcarItbCarnub;
    private AddCarItemView mAddcarItbCarmodel;
    private AddCarItemView mAddcarItbCarvin;
    private AddCarItemView mAddcarItbCarengine;
    private AddCarItemView mAddcarItbCartype;
    /**
     * Raw body of the lookup response, kept after it is parsed.
     */
    private String mResult;
    private ConstraintLayout mPb;
    private ConstraintLayout mError;
    private Button mAddcarBtSave;
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Request code for the licence photo. onActivityResult runs recognition only for this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE_VEHICLE_LICENSE = 104;

    /**
     * Finds the toolbar title, back button and right-side icon in the host activity, so the
     * fragment reuses the activity's toolbar. This runs before onCreateView, so initView can
     * already set the title on them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the fragment must be attached to an Activity.
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addcar, container, false);
        // Views must be bound before loadData is called, because its callbacks show and hide mPb,
        // mError and mAddcarBtSave.
        initView(view);
        loadData();
        return view;
    }

    /**
     * Fetches the car record with a GET to findOne, with the stored car id appended; for example,
     * id 5 gives ".../Car-net/user/findOne/5". The progress panel is shown first, and every
     * outcome hides it again on the main thread.
     */
    private void loadData() {
        //获取登录id
        SPUtil spUtil = new SPUtil(UIUtils.getContext());
        mUserid = spUtil.getInt("userid", 0);
        mCarid = spUtil.getInt("carid", 0);
        mPb.setVisibility(View.VISIBLE);
        String add = URLAdd.BASEURL + "/Car-net/user/findOne/" + mCarid;
        Request request = new Request.Builder()
                .url(add)
                .build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i(TAG, "onFailure: " + e);
                // A transport failure shows the error panel and hides the save button, so nothing
                // can be saved over a record that was never loaded.
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mPb.setVisibility(View.GONE);
                        mError.setVisibility(View.VISIBLE);
                        mAddcarBtSave.setVisibility(View.GONE);
                        ToastUtil.ShortToast("网络访问失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is kept in mResult for logging
                // and parsing.
                mResult = response.body().string();
                Logger.i(TAG + "第一次请求返回值", "onResponse: " + mResult);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(mResult);
                String code = httpJsonClass.getCode();
                // A null code means no code could be taken from the body, and this is handled the
                // same way as a network failure.
                if (code == null) {
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mPb.setVisibility(View.GONE);
                            mError.setVisibility(View.VISIBLE);
                            mAddcarBtSave.setVisibility(View.GONE);
                            ToastUtil.ShortToast("网络访问失败");
                        }
                    });
                    return;
                } else {
                    // Only "20000" fills the fields. Any other code shows the error panel, with
                    // the items showing their hints and the save button hidden.
                    if (code.equals("20000")) {
                        // Parsing happens on the OkHttp callback thread, and only the view updates
                        // below are posted to the main thread.
                        DataAddCar dataAddCar = JSON.parseObject(httpJsonClass.getData(), DataAddCar.class);
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mAddcarBtSave.setVisibility(View.VISIBLE);
                                mPb.setVisibility(View.GONE);
                                mError.setVisibility(View.GONE);
                                // Loaded values use the blue text colour, which replaces the grey
                                // hint colour set by initView.
                                mAddcarItbCarnub.setContenttextView(dataAddCar.getCar_number(), R.color.textcolorblue);
                                mAddcarItbCarmodel.setContenttextView(dataAddCar.getCar_model(), R.color.textcolorblue);
                                mAddcarItbCarvin.setContenttextView(dataAddCar.getVin(), R.color.textcolorblue);
                                mAddcarItbCarengine.setContenttextView(dataAddCar.getEngine_number(), R.color.textcolorblue);
                                mAddcarItbCartype.setContenttextView(dataAddCar.getLicense_type(), R.color.textcolorblue);
                            }
                        });
                    } else {
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mPb.setVisibility(View.GONE);
                                mError.setVisibility(View.VISIBLE);
                                ToastUtil.ShortToast("查询车辆信息失败");
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Sets the toolbar title and shows the back button, then binds each item and gives it a label
     * plus the "点击设置" placeholder in the hint colour. The placeholder stays until loadData or OCR
     * replaces it. mPb and mError are bound here so that loadData can toggle them.
     */
    private void initView(View view) {
        mTitle.setText("车辆信息");
        mMainBack.setVisibility(View.VISIBLE);
        mAddcarBtScanning = view.findViewById(R.id.addcar_bt_scanning);
        //车牌号
        mAddcarItbCarnub = view.findViewById(R.id.addcar_itb_carnub);
        mAddcarItbCarnub.setText("车牌号");
        mAddcarItbCarnub.setContenttextView("点击设置", R.color.textHint);
        //车辆类型
        mAddcarItbCarmodel = view.findViewById(R.id.addcar_itb_carmodel);
        mAddcarItbCarmodel.setText("车辆类型");
        mAddcarItbCarmodel.setContenttextView("点击设置", R.color.textHint);
        //车架号
        mAddcarItbCarvin = view.findViewById(R.id.addcar_itb_carvin);
        mAddcarItbCarvin.setText("车架号");
        mAddcarItbCarvin.setContenttextView("点击设置", R.color.textHint);
        //发动机号
        mAddcarItbCarengine = view.findViewById(R.id.addcar_itb_carengine);
        mAddcarItbCarengine.setText("发动机号");
        mAddcarItbCarengine.setContenttextView("点击设置", R.color.textHint);
        //号牌种类
        mAddcarItbCartype = view.findViewById(R.id.addcar_itb_cartype);
        mAddcarItbCartype.setText("号牌类型");
        mAddcarItbCartype.setContenttextView("点击设置", R.color.textHint);
        //保存按钮
        mAddcarBtSave = view.findViewById(R.id.addcar_bt_save);
        mPb = view.findViewById(R.id.addcar_pb);
        mError = view.findViewById(R.id.addcar_error);
    }

    /**
     * Starts the Baidu camera screen and tells it to write the photo to the file from
     * FileUtil.getSaveFile. onActivityResult later reads the same path, so both calls must resolve
     * to one file. The result comes back under REQUEST_CODE_VEHICLE_LICENSE, and token setup
     * starts while the camera screen is open.
     */
    private void scanFrontWithNativeQuality() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getActivity()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
        startActivityForResult(intent, REQUEST_CODE_VEHICLE_LICENSE);
        initAccessTokenWithAkSk();
    }

    /**
     * Asks the OCR SDK for an access token. On success it goes on to initLicense, and either
     * outcome is reported with a toast posted to the main thread.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance(getContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                initLicense();
                Log.d("MainActivity", "onResult: " + result.toString());
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UIUtils.getContext(), "初始化认证成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(OCRError error) {
                Log.e("MainActivity", "onError: " + error.getMessage());
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UIUtils.getContext(), "初始化认证失败,请检查 key", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }, getContext());
    }

    /**
     * Initialises the camera's local quality control with the licence held by the OCR singleton.
     * Only failures are reported: codes 10, 11 and 12 map to fixed messages, and any other code is
     * shown as its number, so 13 gives "...错误原因： 13".
     */
    private void initLicense() {
        CameraNativeHelper.init(UIUtils.getContext(), OCR.getInstance(UIUtils.getContext()).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallback() {
                    @Override
                    public void onError(int errorCode, Throwable e) {
                        String msg;
                        switch (errorCode) {
                            case 10:
                                msg = "加载so失败，请确保apk中存在ui部分的so";
                                break;
                            case 11:
                                msg = "授权本地质量控制token获取失败";
                                break;
                            case 12:
                                msg = "本地质量控制";
                                break;
                            default:
                                msg = String.valueOf(errorCode);
                        }
                        UIUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UIUtils.getContext(),
                                        "本地质量控制初始化错误，错误原因： " + msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Listeners are attached here because the views are bound in onCreateView, which has already
     * run. Scanning opens the camera, and saving sends the current field texts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAddcarBtScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanFrontWithNativeQuality();
            }
        });
        mAddcarBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updataCar();
            }
        });
    }

    /**
     * 修改车辆信息
     */
    private void updataCar() {
        // Collects the text of all five items, together with the stored car id, into a map. It
        // then serialises the map with fastjson and sends it as a JSON PUT body to updateCar.
        String add = URLAdd.BASEURL + "/Car-net/user/updateCar";
        String car_number = mAddcarItbCarnub.getText();
        String car_model = mAddcarItbCarmodel.getText();
        String vin = mAddcarItbCarvin.getText();
        String engine_number = mAddcarItbCarengine.getText();
        String license_type = mAddcarItbCartype.getText();
        Map<String, Object> map = new HashMap<>();
        map.put("carid", mCarid);
        map.put("car_number", car_number);
        map.put("vin", vin);
        map.put("engine_number", engine_number);
        map.put("license_type", license_type);
        map.put("car_model", car_model);
        String s = JSON.toJSONString(map);
        // FormBody.create is the static RequestBody factory reached through the subclass, so the
        // body is the JSON string with the given media type, not form fields.
        RequestBody body = FormBody.create(s, MediaType.parse("application/json; charset=utf-8"));
        Logger.i("body", s);
        Request request = new Request.Builder()
                .put(body)
                .url(add)
                .build();
        OkHttpUtil.okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast, and the screen stays open with the edited
                // values.
                Logger.i(TAG, "onFailure: " + e);
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.ShortToast("网络连接失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Logger.i(TAG, "onResponse: " + res);
                HttpJsonClass httpJsonClass = HttpJsonClass.parse(res);
                String code = httpJsonClass.getCode();
                // The constant comes first, so a null code falls to the failure branch instead of
                // throwing.
                if ("20000".equals(code)) {
                    Logger.i(TAG, "选择成功");
                    //请求成功
                    UIUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.ShortToast("保存成功");
                            // The screen is left only after a successful save, so after a failure
                            // the user stays and can retry. A user who already left stays where
                            // they are.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().onBackPressed();
                        }
                    });
                } else {
                   // Any other code, including a missing one, gets the same failure toast.
                   UIUtils.runOnUIThread(new Runnable() {
                       @Override
                       public void run() {
                           ToastUtil.ShortToast("保存车辆信息失败!");
                       }
                   });
                }
            }
        });
    }

    /**
     * Recognition runs only when the licence capture returned RESULT_OK. The intent data is not
     * read, because the photo is taken from the file path that was given to the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 识别成功回调，行驶证识别
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            //filePath是拍摄的保存路径
            String filePath = FileUtil.getSaveFile(UIUtils.getContext()).getAbsolutePath();
            recVehicleCard(filePath);
        }
    }

    /**
     * Sends the saved photo to the OCR vehicle-licence recogniser and parses its JSON result with
     * Gson into RegistrationClass. Four fields come from the recognised words: plate number,
     * vehicle type, VIN and engine number. The plate-type item has no source in the result and is
     * set to a fixed value. Recognition errors are only logged, so the fields stay as they were.
     */
    private void recVehicleCard(String filePath) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(UIUtils.getContext()).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {

            @Override
            public void onResult(OcrResponseResult result) {

                Logger.i("MainActivity", result.getJsonRes());
                String jsonRes = result.getJsonRes();
                RegistrationClass registrationClass = new Gson().fromJson(jsonRes, RegistrationClass.class);
                // 车牌号
                String licence = registrationClass.getWords_result().get号牌号码().getWords();
                //车辆类型
                String carType = registrationClass.getWords_result().get车辆类型().getWords();
                //车架号
                String vin = registrationClass.getWords_result().get车辆识别代号().getWords();
                //发动机号
                String engine_number = registrationClass.getWords_result().get发动机号码().getWords();
                // Recognised values overwrite anything loaded from the server, and they are what
                // updataCar sends when save is tapped.
                mAddcarItbCarnub.setContenttextView(licence, R.color.textcolorblue);
                mAddcarItbCarmodel.setContenttextView(carType, R.color.textcolorblue);
                mAddcarItbCarvin.setContenttextView(vin, R.color.textcolorblue);
                mAddcarItbCarengine.setContenttextView(engine_number, R.color.textcolorblue);
                //默认小型蓝牌车
                mAddcarItbCartype.setContenttextView("小型蓝牌车",R.color.textcolorblue);
            }

            @Override
            public void onError(OCRError error) {
                Logger.i(TAG, error.getMessage());
            }
        });
    }
}
