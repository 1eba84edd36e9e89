/*
 * Shows each card bean as a numbered row with a delete button, rendered by BaseQuickAdapter's
 * per-row convert call.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataMyCardClass;
import com.telredor.www.R;

import java.util.List;

public class MyCardAdapter extends BaseQuickAdapter<DataMyCardClass.DataListBean, BaseViewHolder> {
    public MyCardAdapter(int layoutResId, @Nullable List<DataMyCardClass.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMyCardClass.DataListBean item) {
        // The card value gets a "No." prefix, e.g. card 1234 shows "No.1234". The delete button's
        // taps go to the adapter's item-child click listener.
        helper.setText(R.id.mycard_tv_num, "No." + item.getCard())
                .addOnClickListener(R.id.mycard_bt_delet);
    }
}
