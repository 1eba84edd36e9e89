/*
 * Shows a help page in a WebView inside the activity's shared toolbar layout. The title is set and
 * the back button shown when the view is built, and the back button's listener is wired once the
 * activity exists.
 */
package com.telredor.www.Fragment.profile;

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

public class HelpFragment extends BaseFragment {

    private View view;
    private WebView mHelpWebview;
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;

    /**
     * The toolbar views come from the activity, so they are found before initView writes the
     * title.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;

        mTitle = activity.findViewById(R.id.main_tb_title);
        mMainBack = activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = activity.findViewById(R.id.main_tb_rightiv);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle.setText("帮助中心");
        mMainBack.setVisibility(View.VISIBLE);

        mHelpWebview = view.findViewById(R.id.help_webview);
        mHelpWebview.getSettings().setJavaScriptEnabled(true);//支持JavaScript
        // Keeps network images loading on the help page.
        mHelpWebview.getSettings().setBlockNetworkImage(false);
        //设置混合内容的处理模式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setMixedContentMode exists only from API 21, hence the version check. Compatibility
            // mode lets the WebView decide which insecure subresources load on an HTTPS page.
            mHelpWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //使用webView访问指定路径
        mHelpWebview.loadUrl("https://help.example/APPhelp/help.html");//访问路径
    }

    /**
     * Back navigation uses the activity's back handling instead of the WebView's page history.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
