/*
 * Shows each recorded trip as a row with start time, total duration, start address and end
 * address. BaseQuickAdapter calls convert once per row.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataTrajectory;
import com.telredor.www.R;

import java.util.List;

public class TrajectoryAdapter extends BaseQuickAdapter<DataTrajectory.DataListBean, BaseViewHolder> {
    public TrajectoryAdapter(int layoutResId, @Nullable List<DataTrajectory.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataTrajectory.DataListBean item) {
        // Each of the four values is written as the bean returns it, with no formatting, so the
        // displayed duration matches the getTotalTime string exactly.
        helper.setText(R.id.trajectory_item_time,item.getStart_time())
                .setText(R.id.trajectory_totaltime,item.getTotalTime())
                .setText(R.id.trajectory_item_start,item.getStart_address())
                .setText(R.id.trajectory_item_end,item.getEnd_address());
    }
}
