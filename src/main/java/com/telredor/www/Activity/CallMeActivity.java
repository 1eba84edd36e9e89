package com.telredor.www.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telredor.www.Fragment.profile.CallMeFragment;
import com.telredor.www.R;

/**
 * The "contact us" screen: shows CallMeFragment under the main screen's toolbar.
 */
public class CallMeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, new CallMeFragment()).commit();
        }
    }
}
