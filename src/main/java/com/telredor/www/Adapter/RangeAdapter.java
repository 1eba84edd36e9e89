/*
 * Shows a list of range strings as tappable rows and passes the tapped index to a callback. The
 * constructor stores the context, the list and the listener, and logs the whole list. Each row
 * inflates the enclosure item layout. On bind, the row text is set from the list, and a click on
 * the row background reports the row's position.
 */
package com.telredor.www.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.R;
import com.telredor.www.Utils.Logger;

import java.util.ArrayList;

public class RangeAdapter extends RecyclerView.Adapter<RangeAdapter.RangeHolder> {

    private ArrayList<String> mRangeList;
    private Context mContext;
    public OnItemClickListener mListener;

    /**
     * The raw ArrayList is assigned to the String-typed field, so every element has to be a
     * String. Otherwise the text set at bind fails with a cast error.
     */
    public RangeAdapter(Context context, ArrayList range, OnItemClickListener listener) {
        mContext = context;
        mRangeList = range;
        this.mListener = listener;
        // Calls toString on the list, so a null list would fail here at construction, before any
        // row is drawn.
        Logger.i("rangeadapter", mRangeList.toString());
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }


    @NonNull
    @Override
    public RangeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_enclosure, parent, false);
        return new RangeAdapter.RangeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RangeHolder holder, final int position) {
        // Logs each string as its row is bound, once per bind, including rebinds of recycled rows.
        Logger.i("rangeadapter", mRangeList.get(position));
        holder.range.setText(mRangeList.get(position));
        // The whole row background takes the tap and passes the position fixed at bind time.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRangeList.size();
    }

    /**
     * Caches the row's text view and background container so bind does not look them up again.
     */
    class RangeHolder extends RecyclerView.ViewHolder {
        private TextView range;
        private ConstraintLayout bg;

        public RangeHolder(@NonNull View itemView) {
            super(itemView);
            range = itemView.findViewById(R.id.enclosure_item_text);
            bg = itemView.findViewById(R.id.enclosure_item_bg);
        }
    }
}
