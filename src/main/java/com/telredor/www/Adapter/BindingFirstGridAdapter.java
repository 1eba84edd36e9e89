/*
 * Turns a list of strings into clickable grid cells for a RecyclerView. The constructor stores the
 * context, the list and a click callback. The holder caches the single text view of the inflated
 * binding item layout. On bind, the adapter writes the string at that position and makes a tap on
 * the text view report the same position to the callback.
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

public class BindingFirstGridAdapter extends RecyclerView.Adapter<BindingFirstGridAdapter.BingdingFirstHolder> {
    public OnItemClickListener mListener;
    Context mContext;
    List <String>mList;

    /**
     * Keeps the caller's list reference rather than a copy, so the caller can change that list and
     * then notify the adapter to redraw.
     */
    public BindingFirstGridAdapter(Context mContext, List mList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = listener;
    }

    /**
     * Receives the index in the list of the cell that was tapped.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    @NonNull
    @Override
    public BingdingFirstHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_bingding, parent, false);
        return new BingdingFirstHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BingdingFirstHolder holder, final int position) {
        // The click reports the position captured when this row was bound, e.g. tapping the third
        // cell calls onClick(2).
        holder.textView.setText(mList.get(position));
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

    class BingdingFirstHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public BingdingFirstHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bingding_item_text);
        }
    }
}
