/*
 * RecyclerView adapter that shows TrackItem rows in the rowfortrackingleb layout.
 * onCreateViewHolder hands off to inflateHolder, which builds a RowHolder. onBindViewHolder casts
 * to RowHolder and calls bindRow, which copies the item's event, location, year, month, day and
 * time into the holder's TextViews. The list is kept by reference, so changes to it appear only
 * after the RecyclerView is notified.
 */
package com.braroria.trackaliexpressinRussia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class TrackingAdapter extends RecyclerView.Adapter{


   private ArrayList<TrackItem> rows;
    /**
     * initialize with a custom collection
     */
    public TrackingAdapter(ArrayList<TrackItem> coll){
        // The collection is stored, not copied.
        this.rows = coll;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RowHolder instances, and
        // viewType is ignored, so every row uses one layout.
        bindRow((RowHolder) holder, position);
    }

    public void bindRow(RowHolder holder, int pos) {
        TrackItem item = rows.get(pos);
        holder.event.setText(item.event);
        holder.location.setText(item.location);
        holder.year.setText(item.year);
        holder.month.setText(item.month);
        holder.day.setText(item.day);
        holder.time.setText(item.time);

    }

    public RowHolder inflateHolder(ViewGroup parent ,int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = inflater.inflate(R.layout.rowfortrackingleb, parent, false);
        return new RowHolder(view);
    }

    /**
     * Looks up the six TextViews once per holder, so binding needs no findViewById calls.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        public TextView event;
        public TextView location;
        public TextView month;
        public TextView day;
        public TextView time;
        public TextView year;
        public RowHolder(View itemView) {
            super(itemView);
            event = itemView.findViewById(R.id.txtEvent);
            location = itemView.findViewById(R.id.txtLoc);
            year = itemView.findViewById(R.id.txtYear);
            month = itemView.findViewById(R.id.txtmon);
            day = itemView.findViewById(R.id.txtday);
            time = itemView.findViewById(R.id.txttime);
        }

    }

}
