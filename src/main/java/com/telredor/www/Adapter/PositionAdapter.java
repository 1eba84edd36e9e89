/*
 * Lists map search results (AMap PoiItem) as title and place rows and reports which row was
 * tapped. The caller passes the context, the result list and a callback. The holder caches the row
 * background and two text views from the position item layout. On bind, the adapter fills the
 * texts from the PoiItem at that position, logs the item and makes the whole row background report
 * the position.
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

import com.amap.api.services.core.PoiItem;
import com.telredor.www.R;
import com.telredor.www.Utils.Logger;

import java.util.ArrayList;

public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionHolder> {
    public OnItemClickListener mListener;
    Context mContext;
    ArrayList<PoiItem> item;

    public PositionAdapter(Context mContext, ArrayList<PoiItem> item, OnItemClickListener listener) {
        this.mContext = mContext;
        // The ArrayList is kept by reference, so refreshed search results must go into it,
        // followed by a notify.
        this.item = item;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public PositionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_position, parent, false);
        return new PositionHolder(view);
    }

    @Override
    public void onBindViewHolder(PositionHolder holder, final int position) {
        holder.title.setText(item.get(position).getTitle());
        // The second line joins the city name and the ad name with one space, e.g. "CityA" and
        // "AreaB" give "CityA AreaB".
        holder.text.setText(item.get(position).getCityName()+" "+item.get(position).getAdName());
        // Logs every item each time a row is bound, including when a recycled row is bound again.
        Logger.i("positionAdapter",item.get(position).toString());
        // The click is on the row background, so a tap anywhere on the row reports the position
        // captured at bind time.
        holder.bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return item.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Holds the background layout and both text views found once at creation.
     */
    class PositionHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout bg;
        private TextView text;
        private TextView title;

        public PositionHolder(@NonNull View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.position_item_bg);
            title = itemView.findViewById(R.id.position_item_title);
            text = itemView.findViewById(R.id.position_item_text);
        }
    }
}
