package com.telredor.www.Adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telredor.www.R;

import java.util.List;

/**
 * A plain string list where each row shows its text and a divider line, hidden on the last row.
 */
public class CheckcarAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public CheckcarAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Both branches set the divider's visibility, because a recycled row keeps whatever state
        // it was last given.
        if (helper.getAdapterPosition() == this.getData().size() - 1) {
            helper.setVisible(R.id.checkcar_item_cline, false);
        } else {
            helper.setVisible(R.id.checkcar_item_cline, true);
        }
        helper.setText(R.id.checkcar_item_ctext, item);
    }
}
