package com.telredor.www.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telredor.www.Fragment.login.LoginFragment;
import com.telredor.www.R;

/**
 * Hosts the login, registration and password fragments in login_fragment, starting with
 * LoginFragment. Back pops the fragment back stack, then leaves.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.login_fragment, new LoginFragment()).commit();
        }
    }
}
