/*
 * Fragment base that adds no behaviour; its onAttach only calls the superclass.
 */
package com.telredor.www.Fragment.login;

import android.content.Context;
import android.support.v4.app.Fragment;

public class LoginBaseFragment extends Fragment {
    public LoginBaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}
