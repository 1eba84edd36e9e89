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
        // The fragments look up the toolbar in this layout when they attach, so none is restored
        // before it is set: a re-created screen starts afresh, and MainFragment shows the tab
        // saved under "HomePage".
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, new MainFragment()).commit();
    }
}
