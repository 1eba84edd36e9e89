/*
 * Base page whose content is a LoadingPage. Subclasses supply the loading work through onLoad and
 * the finished view through onCreateSuccessView, and the LoadingPage calls both. onCreateView and
 * loadData share one LoadingPage field, so whichever runs first creates it and the other reuses
 * it.
 */
package com.telredor.www.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telredor.www.Utils.UIUtils;
import com.telredor.www.View.LoadingPage;

public abstract class MyBaseFragment extends Fragment {

    /**
     * Created once and kept when the view is recreated, so it stays bound to this fragment's
     * onLoad and onCreateSuccessView.
     */
    private LoadingPage mLoadingPage;

    //创建View的时候，直接返回LoadingPage对象
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLoadingPage == null) {
            mLoadingPage = new LoadingPage(UIUtils.getContext()) {
                @Override
                public View onCreateSuccessView() {
                    return MyBaseFragment.this.onCreateSuccessView();
                }
                @Override
                public ResultState onLoad() {
                    return MyBaseFragment.this.onLoad();
                }
            };
        }
        // Forces full size whatever the container is, since the page fills the whole fragment
        // content.
        mLoadingPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return mLoadingPage;
    }

    //加载数据
    public void loadData() {
        if (mLoadingPage != null) {
            mLoadingPage.loadData();
        }else{
            mLoadingPage=new LoadingPage(UIUtils.getContext()) {
                @Override
                public View onCreateSuccessView() {
                    return MyBaseFragment.this.onCreateSuccessView();
                }

                @Override
                public ResultState onLoad() {
                    return MyBaseFragment.this.onLoad();
                }
            };
            mLoadingPage.loadData();
        }
    }

    //由子类实现：onCreateSuccessView创建加载成功后显示的控件
    //onLoad加载数据并返回加载结果状态
    public abstract View onCreateSuccessView();

    public abstract LoadingPage.ResultState onLoad();

}
