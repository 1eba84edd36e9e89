/*
 * Shows the terms of service in a WebView loaded from a fixed web address. It titles the host
 * activity's toolbar and makes it visible, and routes the back button through the activity's own
 * back handling. As in BindingPhoneFragment, the toolbar views are found in onAttach, before
 * initView writes the title.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;

public class ClauseFragment extends BaseFragment {
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private WebView mLoginWebview;
    private ConstraintLayout mLoginToolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast to Activity because the title, back button and toolbar sit in the activity's
        // layout, not in this fragment's.
        Activity activity= (Activity) context;
        mLoginTitle =activity.findViewById(R.id.login_title);
        mLoginBack =activity.findViewById(R.id.login_back);
        mLoginToolbar =activity.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clause, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoginToolbar.setVisibility(View.VISIBLE);

        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Relies on onAttach having set mLoginTitle; the page starts loading as soon as the view is
     * created.
     */
    private void initView(View view) {
        mLoginTitle.setText("服务条款");
        mLoginWebview =  (WebView) view.findViewById(R.id.login_webview);
        mLoginWebview.loadUrl("https://admin.service.example/APPhelp/protocol.html");
    }
}
