/*
 * Fills each traffic-violation row from a DataBreakRules.DataListBean through BaseQuickAdapter,
 * which calls convert once per visible row with that row's item.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataBreakRules;
import com.telredor.www.R;

import java.util.List;

public class BreakRulesAdapter extends BaseQuickAdapter<DataBreakRules.DataListBean, BaseViewHolder> {

    public BreakRulesAdapter(int layoutResId, @Nullable List<DataBreakRules.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataBreakRules.DataListBean item) {
        // The location line wraps the city in parentheses before the area, e.g. city "X" and area
        // "Y" give "(X)Y". Money and score are written as the bean returns them.
        helper
                .setText(R.id.breakrules_item_tv_time, item.getDate())
                .setText(R.id.breakrules_item_tv_location, "(" + item.getWzcity() +
                        ")" + item.getArea())
                .setText(R.id.breakrules_item_tv_warring, item.getAct())
                .setText(R.id.breakrules_item_tv_money, item.getMoney())
                .setText(R.id.breakrules_item_tv_score, item.getFen());

    }
}
