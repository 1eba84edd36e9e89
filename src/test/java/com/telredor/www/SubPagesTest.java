package com.telredor.www;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.telredor.www.Activity.MainActivity;
import com.telredor.www.Fragment.home.DrivingScoreFragment;
import com.telredor.www.Fragment.profile.BindingCarNumFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two sub-pages nothing in the app opens yet, put in MainActivity's main_fragment as the other
 * sub-pages are: the driving score page and the plate picker.
 */
public class SubPagesTest extends AppTestBase {

    private MainActivity main;

    private void open(Fragment page) {
        main.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.main_fragment, page).commit();
        shadowOf(app.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void drivingScoreAndPlatePicker() throws Exception {
        signedIn("13800000010", "secret10", "小钱");
        main = launch(MainActivity.class);

        open(new DrivingScoreFragment());
        assertEquals("驾驶评分", text(R.id.main_tb_title));
        assertTrue(shows(main, "暂无驾驶评分"));
        main.onBackPressed();
        shadowOf(app.getMainLooper()).idle();

        open(new BindingCarNumFragment());
        assertEquals("绑定车牌号", text(R.id.main_tb_title));
        // the first cell takes provinces
        tap(main, "粤");
        assertEquals("粤", text(R.id.bindingcarnum_et_0));
        // the other cells take letters and digits, the last key tapped wins
        main.findViewById(R.id.bindingcarnum_et_3).performClick();
        shadowOf(app.getMainLooper()).idle();
        assertFalse(shows(main, "京"));
        tap(main, "B");
        tap(main, "7");
        assertEquals("7", text(R.id.bindingcarnum_et_3));
        assertEquals("粤", text(R.id.bindingcarnum_et_0));
        main.findViewById(R.id.bindingcarnum_et_0).performClick();
        shadowOf(app.getMainLooper()).idle();
        tap(main, "京");
        assertEquals("京", text(R.id.bindingcarnum_et_0));
    }
}
