/*
 * Shows strings as grid cells that report taps, in the same way as the first binding grid and with
 * the same item layout, but with its own listener type. The caller passes the context, the list
 * and the callback once at construction. Count and cell text both come straight from that list.
 * The click on each cell's text view hands its bound position to the callback.
 */
package com.telredor.www.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.R;

import java.util.List;

public class BindingSecGridAdapter extends RecyclerView.Adapter<BindingSecGridAdapter.BingdingSecHolder> {
    Context mContext;
    List<String> mList;
    public OnItemClickListener mListener;

    /**
     * The list is stored by reference, so later changes to the caller's list appear after the
     * adapter is notified.
     */
    public BindingSecGridAdapter(Context mContext, List mList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public BingdingSecHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_bingding, parent, false);
        return new BingdingSecHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BingdingSecHolder holder, final int position) {
        holder.textView.setText(mList.get(position));
        // Only the text view is clickable, and the position passed is the one captured at bind
        // time.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    class BingdingSecHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public BingdingSecHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bingding_item_text);
        }
    }
}
