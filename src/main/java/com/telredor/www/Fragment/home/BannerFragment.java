/*
 * Shows a web page inside this screen under the "智能尾门" title and wires the shared toolbar's back
 * button to the activity's back navigation. onAttach fetches the toolbar views from the activity
 * so that initView, run from onCreateView, can set the title and show the back button.
 * onActivityCreated then attaches the click handler.
 */
package com.telredor.www.Fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;

public class BannerFragment extends BaseFragment {

    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    private WebView mBannerWebview;
    private View view;

    /**
     * Toolbar views live in the activity layout, so they are looked up here, before onCreateView
     * needs them.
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
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle.setText("智能尾门");
        mMainBack.setVisibility(View.VISIBLE);
        mBannerWebview = (WebView) view.findViewById(R.id.banner_webview);
        // JavaScript is switched on and network images are allowed, so the loaded page can run
        // scripts and show pictures.
        mBannerWebview.getSettings().setJavaScriptEnabled(true);
        mBannerWebview.getSettings().setBlockNetworkImage(false);
        //这个是webview5.0起允许http和https混合使用，
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBannerWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Loading starts as soon as the view is built, and again each time onCreateView runs.
        mBannerWebview.loadUrl("https://shop.example/index.html");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back taps are passed to the activity, which handles them like the system back key.
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

}
