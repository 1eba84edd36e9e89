/*
 * Lists location entries, each with a title line and a text line, and reports taps on the title.
 * The caller supplies the context, the list of LocationAddressInfo and the callback.
 * onCreateViewHolder inflates the position item layout, and the holder looks up both text views
 * once. onBindViewHolder fills them from the entry at that position and makes the title report the
 * position to the callback.
 */
package com.telredor.www.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredor.www.ObjcetClass.LocationAddressInfo;
import com.telredor.www.R;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationHolder> {
    public OnItemClickListener mListener;
    Context mContext;
    List<LocationAddressInfo> mLocationAddressList;

    public LocationListAdapter(Context mContext, List<LocationAddressInfo> list, OnItemClickListener listener) {
        this.mContext = mContext;
        // The list is held by reference and is read again on every bind and count, so changes made
        // by the caller show after a notify.
        mLocationAddressList = list;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_position, parent, false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationHolder holder, final int position) {
        // toString() turns the title and text values into plain strings before display.
        holder.title.setText(mLocationAddressList.get(position).getTitle().toString());
        holder.text.setText(mLocationAddressList.get(position).getText().toString());
        // Only the title view takes the click, so a tap on the text line does not reach the
        // listener.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLocationAddressList.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Caches both text views so binding does not search the layout for them again.
     */
    class LocationHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private TextView title;

        public LocationHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.position_item_text);
            title = itemView.findViewById(R.id.position_item_title);
        }
    }
}
