/*
 * Shows personal and system messages as two tabs, a SlidingTabLayout bound to a ViewPager, and
 * sets the host activity's shared toolbar to this screen's title with its back and right-side
 * views hidden. onAttach looks up those toolbar views in the activity, so it has to run before
 * onCreateView or initView touch them. The page fragments are built once in initView and handed to
 * the inner adapter, which serves them back by position.
 */
package com.telredor.www.Fragment.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    String TAG = "我的消息";
    ArrayList<Fragment> list;
    private SlidingTabLayout mMessageTabLayout;
    private ViewPager mMessageViewpager;
    private View view;
    List<String> mMesTypeList;
    List<String> mMesContentList;
    List<String> mMesDatatimeList;
    private String mResult;
    private int mUserid;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so attaching to any other kind of context throws
        // ClassCastException; the toolbar views come from the activity's layout, and if it lacks
        // those ids findViewById returns null and the later setText and setVisibility calls fail.
        Activity activity = (Activity) context;
        mTitle = (TextView) activity.findViewById(R.id.main_tb_title);
        mMainBack = (ConstraintLayout) activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout) activity.findViewById(R.id.main_tb_rightiv);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. A view can have only one parent, so it is detached
        // from its old one before being returned again, and initView and initData run only on
        // first inflation; the shared toolbar, which other tabs change, is set again each time.
        if(view!=null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
            mTitle.setText("消息");
            mMainTbRightIv.setVisibility(View.GONE);
            mMainBack.setVisibility(View.GONE);
            return view;

        }else{
            view = inflater.inflate(R.layout.fragment_message,container,false);
            initView(view);
            initData();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Runs only on first inflation; the toolbar settings here match the reuse branch of
     * onCreateView, so the screen looks the same either way.
     */
    public void initView(View view) {
        mTitle.setText("消息");
        mMainTbRightIv.setVisibility(View.GONE);
        mMainBack.setVisibility(View.GONE);
        Logger.i(TAG,"消息页面");
        mMessageTabLayout = (SlidingTabLayout) view.findViewById(R.id.message_tab_layout);
        mMessageViewpager = (ViewPager) view.findViewById(R.id.message_viewpager);
        list = new ArrayList<>();
        // Index order fixes tab order: 0 is the personal page and 1 the system page, matching the
        // titles array below, which SlidingTabLayout pairs with pages by index.
        list.add(0,new MessagePerPageFragment());
        list.add(1,new MessageSystermPageFragment());
        // The activity's fragment manager is used rather than the child fragment manager, so the
        // page fragments are managed at activity level.
        mMessageViewpager.setAdapter(new MessagePageAdapter(getActivity().getSupportFragmentManager(),list));
        // With only two pages, both are created as soon as the pager lays out, so each page starts
        // its own request before it is shown.
        mMessageViewpager.setOffscreenPageLimit(2);
        String[] str = new String[]{"个人消息","系统消息"};
        // The titles array must have one entry per page, here two for two fragments.
        mMessageTabLayout.setViewPager(mMessageViewpager,str);
    }
    private void initData() {

    }

    /**
     * Returns the stored fragment instances rather than creating new ones, and reports the list's
     * size as the page count.
     */
    class MessagePageAdapter extends FragmentStatePagerAdapter {

        ArrayList<Fragment> list;

        public MessagePageAdapter(FragmentManager fm,ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }
        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
