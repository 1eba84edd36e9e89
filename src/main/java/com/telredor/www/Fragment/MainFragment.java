/*
 * Hosts the app's three main tabs under a bottom navigation bar and swaps the matching child page
 * into the main_changefragment container. onCreateView builds the bar. onActivityCreated then
 * restores the tab saved under "HomePage" in SPUtil and installs the tab listener, so the view
 * must exist before that step runs. Each tab switch replaces the container content with a page
 * cached in a field and writes the new index back, so the next creation reopens the same tab. The
 * toolbar views are taken from the hosting activity, not from this fragment's layout.
 */
package com.telredor.www.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.telredor.www.Fragment.home.HomeFragment;
import com.telredor.www.Fragment.mes.MessageFragment;
import com.telredor.www.Fragment.profile.ProfileFragment;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;
import com.telredor.www.Utils.SPUtil;
import com.telredor.www.Utils.UIUtils;

public class MainFragment extends BaseFragment {

    private String TAG = "主页";
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainRightiv;
    BottomNavigationBar bottomNavBarFabBehaviour;
    //判断页面进行初始化操作
    private int mPage;
    private HomeFragment homeFragment;
    private MessageFragment messageFragment;
    private ProfileFragment profileFragment;

    /**
     * Looks the shared toolbar views up in the activity's layout, so they can be reached before
     * this fragment has a view; the cast throws ClassCastException if the context isn't an
     * Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainRightiv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must run here because onActivityCreated, which comes later, uses the bottom bar
        // it sets up.
        initView(view);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取上次退出时的目的那个页面并进行显示
        final SPUtil sp = new SPUtil(UIUtils.getContext());
        sp.putBoolean("lastEXIT", false);
        // Defaults to tab 0 when nothing was saved; a stored value other than 0, 1 or 2 matches no
        // case, so no page is put in the container.
        mPage = sp.getInt("HomePage", 0);
        Logger.i(TAG, mPage + "");
        switch (mPage) {
            case 0:
                homeFragment = new HomeFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_changefragment, homeFragment, "homefragment").commitAllowingStateLoss();
                // The listener is not set yet, so this selection only updates the bar and does not
                // run onTabSelected a second time.
                bottomNavBarFabBehaviour.selectTab(0);
                break;
            case 1:
                messageFragment = new MessageFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_changefragment, messageFragment, "messageFragment").commitAllowingStateLoss();
                bottomNavBarFabBehaviour.selectTab(1);
                break;
            case 2:
                profileFragment = new ProfileFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_changefragment, profileFragment, "profileFragment").commitAllowingStateLoss();
                bottomNavBarFabBehaviour.selectTab(2);
                break;
        }
        //底部BottomBar切换事件切换的是Fragment
        bottomNavBarFabBehaviour.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Guards against a tab event arriving after the fragment has been detached, when
                // getActivity() returns null.
                if (getActivity() == null) {
                    Log.i("MainFragment", "getactivi()为空");
                    return;
                }
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                switch (position) {
                    case 0:
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                        }
                        transaction.replace(R.id.main_changefragment, homeFragment, "homefragment");
                        // The restore step reads this value on the next creation; e.g. tapping the
                        // third tab stores 2, and the profile page is shown first next time.
                        sp.putInt("HomePage", 0);
                        break;
                    case 1:
                        if (messageFragment == null) {
                            messageFragment = new MessageFragment();

                        }
                        transaction.replace(R.id.main_changefragment, messageFragment, "messagefragment");
                        sp.putInt("HomePage", 1);
                        break;
                    case 2:
                        if (profileFragment == null) {
                            profileFragment = new ProfileFragment();
                        }
                        transaction.replace(R.id.main_changefragment, profileFragment, "profilefragment");
                        sp.putInt("HomePage", 2);
                        break;

                }
                //调用transaction.commitAllowingStateLoss(); 和使用transaction.commit()一样，都是提交更改。
                //的唯一区别是commitAllowingStateLoss()不产生状态丢失异常。
                //如果在Activity被销毁，重启过程中，使用commit()来提交更改，会产生状态丢失异常。
                transaction.commitAllowingStateLoss();

            }

            // Unselecting or reselecting a tab needs no action; reselecting leaves the current
            // page in place.
            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }


    /**
     * Builds three fixed tabs in the order home, messages, profile. This order gives the indexes
     * 0, 1 and 2 that both switches above and the saved "HomePage" value rely on. initialise() is
     * called last, after all items are added.
     */
    public void initView(View view) {
        bottomNavBarFabBehaviour = (BottomNavigationBar) view.findViewById(R.id.home_cl_bottombar);
        bottomNavBarFabBehaviour
                .setMode(BottomNavigationBar.MODE_FIXED)
                .addItem(new BottomNavigationItem(R.mipmap.tag_icon_home_nor, "首页").setActiveColor("#007AFF").setInActiveColor("#9B9B9B"))
                .addItem(new BottomNavigationItem(R.mipmap.tag_icon_msg_nor, "消息").setActiveColor("#007AFF").setInActiveColor("#9B9B9B"))
                .addItem(new BottomNavigationItem(R.mipmap.tag_icon_profile_nor, "我的").setActiveColor("#007AFF").setInActiveColor("#9B9B9B"))
                .initialise();
    }

}
