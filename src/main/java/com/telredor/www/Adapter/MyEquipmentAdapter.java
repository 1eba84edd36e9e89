/*
 * Renders each device row in one of two styles, depending on whether the item is marked selected,
 * and shows its IMEI with a delete control. Because rows are recycled, convert sets every styled
 * property in both branches. This keeps a reused row from keeping the previous item's look.
 */
package com.telredor.www.Adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataMyEquipment;
import com.telredor.www.R;

import java.util.List;

public class MyEquipmentAdapter extends BaseQuickAdapter<DataMyEquipment.DataListBean, BaseViewHolder> {
    public MyEquipmentAdapter(int layoutResId, @Nullable List<DataMyEquipment.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMyEquipment.DataListBean item) {
        // Only the value 1 counts as selected; any other value gets the plain style.
        if (item.getSelected() == 1) {
            // Selected style: blue background, highlighted icons and opaque white text.
            helper.setBackgroundRes(R.id.myequipment_item_bg, R.drawable.shape_rectangle6dp_blue)
                    .setImageResource(R.id.myequipment_iv_iv, R.mipmap.icon_equipment_sel)
                    .setImageResource(R.id.myequipment_iv_delet, R.mipmap.icon_delelt_sel)
                    .setTextColor(R.id.myequipment_tv_num, Color.argb(255, 255, 255, 255));
        } else {
            // Unselected style: default background, normal icons and opaque dark grey text (51,
            // 51, 51).
            helper.setBackgroundRes(R.id.myequipment_item_bg, R.drawable.shape_rectangle6dp)
                    .setImageResource(R.id.myequipment_iv_iv, R.mipmap.icon_equipment)
                    .setImageResource(R.id.myequipment_iv_delet, R.mipmap.icon_delelt)
                    .setTextColor(R.id.myequipment_tv_num, Color.argb(255, 51, 51, 51));
        }
        helper.setText(R.id.myequipment_tv_num, item.getUnencrypt_imei());
        // Taps on the delete area are sent to the adapter's item-child click listener.
        helper.addOnClickListener(R.id.myequipment_cl_delet);
    }
}
