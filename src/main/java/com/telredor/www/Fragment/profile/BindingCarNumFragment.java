/*
 * Builds a seven-cell car plate entry screen driven by an on-screen grid of buttons. The first
 * cell takes an entry from a 34-item list of province abbreviations, and the other six take
 * entries from a 36-item list of digits and letters. Tapping a cell clears the highlight from all
 * seven cells, highlights the tapped one, and swaps in a new grid adapter whose clicks write into
 * that cell. The toolbar views come from the host activity in onAttach, and initView sets the
 * title on them, which relies on onAttach having run first.
 */
package com.telredor.www.Fragment.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.Adapter.BindingFirstGridAdapter;
import com.telredor.www.Fragment.BaseFragment;
import com.telredor.www.R;

import java.util.ArrayList;
import java.util.List;

public class BindingCarNumFragment extends BaseFragment {

    ConstraintLayout mMainBack;
    TextView mTitle;
    ConstraintLayout mMainTbRightIv;
    RecyclerView mAddcarNum1;
    TextView carnum0,carnum1,carnum2,carnum3,carnum4,carnum5,carnum6;//车牌号的各位字符

    RecyclerView mAddCarNum;
    /**
     * Both lists are filled once in onActivityCreated, before any adapter is created. They hold
     * Strings, and cells read them back with toString.
     */
    List mProvinceList;
    List mNumList;
    int mWitchOne =  0;
    boolean isFirst = true;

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
        View view = inflater.inflate(R.layout.fragment_bindingcarnumfragment,container,false);
        initView(view);
        return view;
    }

    /**
     * mTitle and mMainBack are only non-null here because onAttach runs before onCreateView.
     */
    private void initView(View view) {
        mTitle.setText("绑定车牌号");
        mMainBack.setVisibility(View.VISIBLE);
        mAddCarNum = (RecyclerView) view.findViewById(R.id.bindingcar_rv_carnum);
        carnum0 = (TextView) view.findViewById(R.id.bindingcarnum_et_0);
        carnum1 = (TextView) view.findViewById(R.id.bindingcarnum_et_1);
        carnum2 = (TextView) view.findViewById(R.id.bindingcarnum_et_2);
        carnum3 = (TextView) view.findViewById(R.id.bindingcarnum_et_3);
        carnum4 = (TextView) view.findViewById(R.id.bindingcarnum_et_4);
        carnum5 = (TextView) view.findViewById(R.id.bindingcarnum_et_5);
        carnum6 = (TextView) view.findViewById(R.id.bindingcarnum_et_6);
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid has 10 columns. The 34 provinces fill rows of 10, 10, 10 and 4, and the 36
        // characters fill rows of 10, 10, 10 and 6.
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(),10);
        mAddCarNum.setVisibility(View.VISIBLE);
        mAddCarNum.setLayoutManager(gridLayoutManager);
        // These calls must come before setAdapter below, because the first adapter reads
        // mProvinceList when it is created.
        getmProvinceList();
        getmNumList();
        // The first adapter writes picks into the first cell, and that cell is highlighted just
        // after, so the first cell is active when the screen opens.
        mAddCarNum.setAdapter(new BindingFirstGridAdapter(getActivity(), mProvinceList, new BindingFirstGridAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                carnum0.setText(mProvinceList.get(pos).toString());
                mWitchOne =  1;
            }
        }));
        carnum0.setBackgroundResource(R.drawable.shape_edittext);
        // Tapping the first cell calls changeText with index 0, which installs a fresh province
        // adapter and moves the highlight back to this cell.
        carnum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(0,carnum0);
                mWitchOne = 1;
            }
        });
        carnum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(1,carnum1);
            }
        });
        carnum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(2,carnum2);
            }
        });
        carnum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(3,carnum3);
            }
        });
        carnum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(4,carnum4);
            }
        });
        carnum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(5,carnum5);
            }
        });
        carnum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeText(6,carnum6);
            }
        });


    }


    /**
     * Index 0 selects the province list, and any other index selects the character list. Each call
     * replaces the grid adapter, so the cell tapped before stops receiving picks. A pick
     * overwrites the active cell and does not move on to the next one. For example, after a tap on
     * carnum3, picking position 10 sets it to Q.
     */
    public void changeText(int i,TextView tv) {
        AllCancle();
        // tv is copied into a final local so the anonymous listener can refer to it.
        final TextView tv1 = tv;
        if (i==0) {
            tv.setBackgroundResource(R.drawable.shape_edittext);
            mAddCarNum.setAdapter(new BindingFirstGridAdapter(getActivity(), mProvinceList, new BindingFirstGridAdapter.OnItemClickListener() {
                @Override
                public void onClick(int pos) {
                    tv1.setText(mProvinceList.get(pos).toString());
                }
            }));
        }else {
            tv.setBackgroundResource(R.drawable.shape_edittext);
            mAddCarNum.setAdapter(new BindingFirstGridAdapter(getActivity(), mNumList, new BindingFirstGridAdapter.OnItemClickListener() {
                @Override
                public void onClick(int pos) {
                    tv1.setText(mNumList.get(pos).toString());
                }
            }));
        }
    }

    /**
     * Removes the background from all seven cells, so that after changeText only the tapped cell
     * is highlighted.
     */
    private  void AllCancle () {
        carnum0.setBackground(null);
        carnum1.setBackground(null);
        carnum2.setBackground(null);
        carnum3.setBackground(null);
        carnum4.setBackground(null);
        carnum5.setBackground(null);
        carnum6.setBackground(null);
    }


    private void getmProvinceList() {
        mProvinceList = new ArrayList();
        String[] Province = {"京","津","冀","晋","蒙","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","粤","桂","琼","川","贵","云","渝","藏","陕","甘","青","宁","新","港","澳","台"};
        // The loop bound is written as a number and matches the 34 entries of the array.
        for (int i = 0; i <34 ; i++) {
            mProvinceList.add(i,Province[i]);
        }
    }
    private void getmNumList() {
        mNumList = new ArrayList();
        // After the digits come the letters in QWERTY keyboard order. With 10 columns the rows
        // read 0 to 9, then Q to P, then A to L plus Z, then X to M. The loop below copies all 36
        // entries.
        String[] Num = {"0","1","2","3","4","5","6","7","8","9","Q","W","E","R","T","Y","U","I","O","P","A","S","D","F","G","H","J","K","L","Z","X","C","V","B","N","M"};
        for (int i = 0; i < 36 ; i++) {
            mNumList.add(i,Num[i]);
        }
    }

}
