/*
 * Shows each of the user's cars by plate number, or by VIN when there is no plate. An edit button
 * on each row is exposed through BaseQuickAdapter's child-click mechanism.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataMyCar;
import com.telredor.www.R;

import java.util.List;

public class MyCarAdapter extends BaseQuickAdapter<DataMyCar.DataListBean, BaseViewHolder> {

    public MyCarAdapter(int layoutResId, @Nullable List<DataMyCar.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMyCar.DataListBean item) {
        // A null car number falls back to a fixed prefix followed by the VIN. Registering the edit
        // view makes its taps reach the adapter's item-child click listener.
        helper.setText(R.id.mycar_item_carnum, item.getCar_number() == null ? "车架号" + item.getVin() : item.getCar_number())
                .addOnClickListener(R.id.mycar_item_edit);
    }
}
