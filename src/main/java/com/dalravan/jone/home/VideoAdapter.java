/*
 * Lists a category's videos in a RecyclerView, one cell per MediaItem, each with a title and a
 * thumbnail loaded by Glide. Each bind sizes the thumbnail and the bottom container from the
 * screen height. A click reports the holder's adapter position, which indexes the same list the
 * caller passed in.
 */
package com.dalravan.jone.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalravan.app.model.MediaItem;
import com.dalravan.jone.R;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private static final String TAG = VideoAdapter.class.getSimpleName();

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the caller's list by reference, so getItemCount and binding read its current contents.
     */
    List<MediaItem> items;

    private OnItemClickListener listener;

    public VideoAdapter(List<MediaItem> items, final Activity activity, VideoAdapter.OnItemClickListener listener) {
        this.listener = listener;
        this.items = items;
        this.activity = activity;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder  {
        ImageView thumbnailView;
        TextView titleView = null;

        RelativeLayout container;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.ivListItem);
            titleView = (TextView) itemView.findViewById(R.id.title);

            container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_main_item, parent, false);
        final VideoViewHolder holder = new VideoViewHolder(view);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = holder.getAdapterPosition();
                // Clicks that arrive while the holder has no adapter position, such as during a
                // removal, are dropped.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        bindViewHolder((VideoAdapter.VideoViewHolder) viewHolder, index);
    }

    public void bindViewHolder(VideoAdapter.VideoViewHolder holder, int position) {

        MediaItem mediaItem = items.get(position);

        holder.titleView.setText(mediaItem.getTitle());


        Glide.with(activity).load(mediaItem.getThumbnail()).into(holder.thumbnailView);


        // Display metrics are read again on each bind.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //get height from ratio
        int heightPixels33 = (int) ((displayMetrics.heightPixels) * 0.33);
        //get width from ratio
        int widthPixels33 = (heightPixels33 * 1920) /1230;

        // The width keeps a 1920 by 1230 ratio to the height, with integer division. For example,
        // a 1080-pixel screen gives a height of 356 (1080 × 0.33 = 356.4, truncated) and a width
        // of 356 × 1920 / 1230 = 555. Both values are logged at info level on every bind.
        Log.i(TAG, "widthPixels33 => " + widthPixels33 + " heightPixels33 =>" + heightPixels33 );

        // These RelativeLayout parameters replace the thumbnail's own, so its parent in the item
        // layout must be a RelativeLayout.
        final RelativeLayout.LayoutParams imgViewLayoutParams =
                new RelativeLayout.LayoutParams(widthPixels33, heightPixels33);

        holder.thumbnailView.setLayoutParams(imgViewLayoutParams);

        //set container width and height
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(widthPixels33, 90);
        // The container matches the thumbnail width, is 90 pixels tall and sits at the bottom of
        // its parent.
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.container.setLayoutParams(layoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }
}
