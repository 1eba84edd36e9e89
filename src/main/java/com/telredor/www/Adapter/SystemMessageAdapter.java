/*
 * Fills system message rows through BaseQuickAdapter. It reuses the view ids of the personal
 * message item layout for title, content and time.
 */
package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.ObjcetClass.DataMessageSystemPage;
import com.telredor.www.R;

import java.util.List;

public class SystemMessageAdapter extends BaseQuickAdapter<DataMessageSystemPage.DataListBean, BaseViewHolder> {
    public SystemMessageAdapter(int layoutResId, @Nullable List<DataMessageSystemPage.DataListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DataMessageSystemPage.DataListBean item) {
        // The title comes from getMessage_title and the time from getPush_time. The personal
        // message adapter uses getTitle and getPush_time2 for the same views.
        helper.setText(R.id.permessage_tv_title, item.getMessage_title())
                .setText(R.id.permessage_tv_content, item.getContent())
                .setText(R.id.permessage_tv_time, item.getPush_time());
    }
}
