/*
 * Shows the driving score screen. onAttach stores the host activity's toolbar views, and initView,
 * run from onCreateView, sets the title, shows the back button and hides the right toolbar item.
 * onActivityCreated only calls through to its superclass.
 */
package com.telredor.www.Fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;

public class DrivingScoreFragment extends BaseFragment {
    TextView mTitle;
    ConstraintLayout mMainBack;
    ConstraintLayout mMainTbRightIv;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity whose layout holds these toolbar ids, or the fields stay
        // null and initView fails.
        Activity activity = (Activity) context;
        mTitle = ((TextView) activity.findViewById(R.id.main_tb_title));
        mMainBack = (ConstraintLayout)activity.findViewById(R.id.main_tb_back);
        mMainTbRightIv = (ConstraintLayout)activity.findViewById(R.id.main_tb_rightiv);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivingscore, container, false);
        // Depends on onAttach having already filled the toolbar fields.
        initView(view);
        return view;
    }

    /**
     * Sets the title, shows the back button and hides the right toolbar item.
     */
    private void initView(View view) {
        mTitle.setText("驾驶评分");
        mMainBack.setVisibility(View.VISIBLE);
        mMainTbRightIv.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
