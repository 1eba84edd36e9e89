package com.telredor.www.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telredor.www.Fragment.MainFragment;
import com.telredor.www.R;

/**
 * The main screen: hosts MainFragment (the bottom tabs) in main_fragment; the other screens are
 * swapped in over it with the back stack.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, new MainFragment()).commit();
        }
    }
}
