/*
 * Shows the confirmation screen that ends password recovery. It sets the shared title and, when
 * its button is pressed, clears the fragment back stack and puts LoginFragment in the login
 * container. onAttach fetches the host activity's views before initView uses the title.
 */
package com.telredor.www.Fragment.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telredor.www.R;

public class ForPassword3Fragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView mLoginTitle;
    private ConstraintLayout mLoginBack;
    private ConstraintLayout mLoginToolbar;
    private Button mForPassword3BtNext;
    private ConstraintLayout mSignin1BtBack;
    public ForPassword3Fragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        mLoginTitle = (TextView) activity.findViewById(R.id.login_title);
        mLoginBack = (ConstraintLayout) activity.findViewById(R.id.login_back);
        mLoginToolbar = (ConstraintLayout) activity.findViewById(R.id.login_toolbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forpassword3, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched once here, then reused by the click handler below.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        mForPassword3BtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the whole back stack before returning to the login screen
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                // popBackStack is asynchronous, so each call only queues a pop; calling it once
                // per entry counted before the loop queues removal of all of them, e.g. a count of
                // 2 queues two pops.
                for (int i = 0; i < backStackEntryCount; i++){
                    fragmentManager.popBackStack();
                }

                // Committed after the queued pops and not added to the back stack, so back from
                // the login screen does not return to the recovery steps.
                fragmentManager.beginTransaction().replace(R.id.login_fragment, new LoginFragment(), "forpassword3").commitAllowingStateLoss();
            }
        });

        mLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands back navigation to the activity.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view){
    }

    /**
     * Sets the shared title, which onAttach must have fetched.
     */
    private void initView(View view){
        mForPassword3BtNext = view.findViewById(R.id.forpassword3_bt_next);
        mLoginTitle.setText("修改成功");

    }

}
