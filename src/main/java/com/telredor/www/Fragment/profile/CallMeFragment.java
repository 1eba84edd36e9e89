/*
 * Shows a contact screen. The toolbar's right icon opens the phone dialer with a fixed number
 * filled in, and the back control returns to the previous screen. onAttach looks up the toolbar
 * views in the host activity, initView makes them visible, and onActivityCreated attaches their
 * click listeners.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;

public class CallMeFragment extends BaseFragment {

    ConstraintLayout mMainBack;
    TextView mTitle;
    ConstraintLayout mMainTbRightIv;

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
        View view = inflater.inflate(R.layout.fragment_callme,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle.setText("联系我们");
        mMainBack.setVisibility(View.VISIBLE);
        mMainTbRightIv.setVisibility(View.VISIBLE);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMainTbRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("4000000000");
            }
        });

        mMainBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call to
     * the user. Because of that, this intent does not need a call permission.
     */
    public void callPhone(String phoneNum) {

        Intent intent = new Intent(Intent.ACTION_DIAL);

        Uri data = Uri.parse("tel:" + phoneNum);

        intent.setData(data);

        startActivity(intent);
    }
}
