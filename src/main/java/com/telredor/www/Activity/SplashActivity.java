/*
 * Shows a start screen, then after a two-second timer opens either the login screen or the main
 * screen, based on flags kept in SPUtil. The timer task resets the stored home-page index and
 * checks the choices in a fixed order: last-exit flag, then WeChat login flag, then whether both a
 * phone number and a password are saved. onDestroy cancels the timer, so a screen that is already
 * gone does not navigate.
 */
package com.telredor.www.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    private boolean needUpdata;
    private String Version_name;
    private String TAG = "开始页";
    /**
     * Created in initHandlerPost and cancelled in onDestroy. onCreate always schedules it before
     * the activity can be destroyed.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initView();
        initData();
        initAction();
    }

    private void initAction() {
        initHandlerPost();
    }

    private String mResult;
    private String mPhoneNum;
    private String mPassword;

    private void initHandlerPost() {
        try {

            //延时2秒后根据本地登录记录决定进入登录页或主页
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // This runs on the Timer's own background thread, not the UI thread.
                    SPUtil spUtil = new SPUtil(UIUtils.getContext());
                    mPhoneNum = spUtil.getString("phonenum", "");
                    mPassword = spUtil.getString("password", "");


                    //获取是否微信登录
                    boolean wxLogin = spUtil.getBoolean("WXLoginSuccess", false);

                    //获取上次是否退出
                    boolean lastEXIT = spUtil.getBoolean("lastEXIT", false);

                    //初始化主页标识
                    spUtil.putInt("HomePage", 0);


                    // The checks run in priority order. For example, lastEXIT true together with
                    // WXLoginSuccess true still opens the login screen.
                    if (lastEXIT == true) {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        SplashActivity.this.finish();

                        //如果微信登录过,直接进入MainActivity
                    } else if (wxLogin == true) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        SplashActivity.this.finish();

                        //否则检查本地是否保存了用户名和密码
                    } else {
                        // A missing phone number or password, where an empty string is the
                        // default, sends the user to the login screen. Otherwise the saved
                        // credentials lead straight to the main screen.
                        if (mPhoneNum.equals("") || mPhoneNum == null || mPassword.equals("") || mPassword == null) {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            SplashActivity.this.finish();

                        } else {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            SplashActivity.this.finish();
                        }
                    }

                }
            }, 2000);
        } catch (Exception e) {
            // This catch covers only creating and scheduling the timer. An exception inside run()
            // happens later, on the timer thread, and never reaches it.
            e.printStackTrace();
            Logger.i(TAG, e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开后不再跳转
        mTimer.cancel();
    }

    private void initData() {
    }

    private void initView() {

    }

}
