/*
 * Lays out a RecyclerView with a header entry at position 0, built from headerItem, followed by
 * item cells bound from the items list. Each holder's click handler forwards to the shared
 * listener, which is read at click time, so setOnItemClickListener works before or after holders
 * exist. The touch-listener methods never intercept or handle events.
 */
package com.dalravan.jone.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalravan.app.model.MediaItem;
import com.dalravan.jone.R;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {


    Activity activity;

    /**
     * Receives the clicked view and a position computed by the holder, which is not always the
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    private OnItemClickListener listener;

    List<MediaItem> items;
    /**
     * Bound into the header separately from items.
     */
    MediaItem headerItem;

    public HomeAdapter(MediaItem headerItem, List<MediaItem> items, Activity activity) {
        this.headerItem = headerItem;
        this.items = items;
        this.activity = activity;
    }

    /**
     * Maps through position - 1, so passing p reads items[p - 1].
     */
    private MediaItem getItem(int position) {
        return items.get(position - 1);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Returns the list size, not size + 1: position 0 shows the header and positions 1 to size - 1
     * show items[1] to items[size - 1], so items[0] is never shown as a list entry.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // Dispatch is by holder class, which onCreateViewHolder picks from getItemViewType.
        if (holder instanceof HeaderViewHolder) {

            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // Glide loads the header thumbnail asynchronously into the image view.
            Glide.with(activity)
                    .load(headerItem.getThumbnail())
                    .into(vh.imageView);
            vh.titleView.setText(headerItem.getTitle());

        }

        else if (holder instanceof ItemViewHolder) {

            // Passes position + 1, so the lookup reads index position. Position 1 therefore shows
            // items[1], not items[0].
            final MediaItem mediaItem = getItem(position + 1);
            ItemViewHolder vh = (ItemViewHolder) holder;
            Glide.with(activity).load(mediaItem.getThumbnail()).into(vh.imageView);

            vh.titleView.setText(mediaItem.getTitle());
        }
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        private final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.ivHeaderItem);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The holder's adapter position is 0 for the header.
                        listener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });

            titleView = (TextView) itemView.findViewById(R.id.titleHeader);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        private final TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the adapter position + 1: for example, the cell at position 1,
                        // which shows items[1], reports 2. A detached holder's NO_POSITION (-1)
                        // becomes 0.
                        listener.onItemClick(itemView, getAdapterPosition() + 1);
                    }
                }
            });
            imageView = (ImageView) itemView.findViewById(R.id.ivListItem);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves every touch to the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is every item cell; onCreateViewHolder inflates a layout by
        // these values.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_home_header_item, viewGroup, false);
            vh = new HeaderViewHolder(v);
        } else if (viewType == 1){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_home_main_item, viewGroup, false);
            vh = new ItemViewHolder(v);
        } else {
            // Any type other than 0 or 1 throws, and getItemViewType never yields one.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
        return vh;
    }
}
