/*
 * Fills personal message rows with title, content and push time, one bean per row, through
 * BaseQuickAdapter's convert callback.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataMessagePerPage;
import com.telredor.www.R;

import java.util.List;

public class PerMessageAdapter extends BaseQuickAdapter<DataMessagePerPage.DataListBean, BaseViewHolder> {

    public PerMessageAdapter(int layoutResId, @Nullable List<DataMessagePerPage.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMessagePerPage.DataListBean item) {
        // The time shown comes from getPush_time2, not from a getPush_time field.
        helper
                .setText(R.id.permessage_tv_title, item.getTitle())
                .setText(R.id.permessage_tv_content, item.getContent())
                .setText(R.id.permessage_tv_time, item.getPush_time2());
    }
}
