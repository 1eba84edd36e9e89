package com.telredor.www.Fragment;

import android.support.v4.app.Fragment;

//主要继承Fragment并没有什么开发需要
public class BaseFragment extends Fragment {

}
