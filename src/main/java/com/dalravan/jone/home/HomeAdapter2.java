/*
 * Binds a list of media items to a RecyclerView. The first row is a header showing item 0 large,
 * plus small tiles for items 1 and 2 when the tablet resource flag is set. Each later row shows
 * one item, starting at index 3. getItemCount, onBindViewHolder and the holders' click handlers
 * all rely on the same offset of two between adapter position and item index, so a change to how
 * many items the header takes must update all of them together. Sizes are recomputed from the
 * display height on every bind, and clicks reach the listener with an index into the item list.
 */
package com.dalravan.jone.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.dalravan.app.model.MediaItem;
import com.dalravan.jone.R;

import java.util.List;

public class HomeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {

    private static final String TAG = HomeAdapter2.class.getSimpleName() ;
    MediaItem header;
    /**
     * Read on every count and bind. The constructor stores the caller's reference, so later
     * changes to that list show up here once the adapter is notified.
     */
    List<MediaItem> items;
    /**
     * Used as the Glide context, to read the display metrics and to look up the tablet flag when a
     * HeaderHolder is built.
     */
    Activity activity ;

    /**
     * item1 and item2 arrive as null when the list has fewer than two or three items.
     */
    private void bindHeader(final HeaderHolder holder, MediaItem mainItem, MediaItem item1, MediaItem item2){
        // The size callback and the posted runnable at the end only log sizes and do not change
        // the layout.
        Glide.with(activity).load(mainItem.getThumbnail()).into(holder.headerImage).getSize(new SizeReadyCallback() {
            @Override
            public void onSizeReady(int w, int h) {
                Log.i(TAG, "onSizeReady => w = "+w + "h = "+h);
            }
        });
        // Phones show the main item alone; on tablets a page of fewer than three items leaves the
        // tiles it lacks hidden.
        if (holder.image1 != null) {
            Glide.with(activity).load(item1 == null ? null : item1.getThumbnail()).into(holder.image1);
            Glide.with(activity).load(item2 == null ? null : item2.getThumbnail()).into(holder.image2);
            holder.image1.setVisibility(item1 == null ? View.INVISIBLE : View.VISIBLE);
            holder.image2.setVisibility(item2 == null ? View.INVISIBLE : View.VISIBLE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // With a 1080 pixel tall display, the header is 712 high and 1111 wide (712*1920/1230),
        // and each tile is 356 high and 555 wide. Multiplying before dividing keeps integer
        // division from losing the fraction early.
        int fixedHeight = (int) (metrics.heightPixels * 0.66);
        int fixedHeight33 = (int) (metrics.heightPixels * 0.33);
        // widths keep a 1920:1230 aspect ratio
        int fixedWidth = fixedHeight *1920/1230;
        int fixedWidth33 = fixedHeight33 *1920/1230;
        // The whole header cell gets the header image's width, and its height follows the parent.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(fixedWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.headerImage.setLayoutParams(new RelativeLayout.LayoutParams(fixedWidth, fixedHeight));
        // The padding is in raw pixels, not dp.
        holder.headerImage.setPadding(3,0,3,5);

        if (holder.image1 != null) {
            holder.image1.setLayoutParams(new RelativeLayout.LayoutParams(fixedWidth33, fixedHeight33));
            holder.image2.setLayoutParams(new RelativeLayout.LayoutParams(fixedWidth33, fixedHeight33));
        }

        holder.headerTitle.setText(mainItem.getTitle());
        if (holder.subtitle1 != null) {
            // A missing item gets an empty string, so a recycled holder does not keep an older
            // title.
            holder.subtitle1.setText(item1 == null ? "" : item1.getTitle());
            holder.subtitle2.setText(item2 == null ? "" : item2.getTitle());
        }

        holder.headerImage.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "post => w = "+holder.headerImage.getWidth() + "h = "+holder.headerImage.getHeight());
            }
        });
    }
    public HomeAdapter2(MediaItem header, List<MediaItem> items, Activity activity) {
        this.header = header;
        this.items = items;
        this.activity=activity;
    }
    /**
     * No bounds check: callers add the header offset, and the index must stay below items.size().
     */
    private MediaItem getItem(int position) {
        return items.get(position);
    }
    // the header row shows the first three items
    @Override
    public int getItemCount() {
        // Adapter position 0 is the header, which consumes items 0, 1 and 2; each later position p
        // maps to item p + 2. With 5 items this gives 3 rows: the header plus items 3 and 4. Fewer
        // than 3 items give the header alone.
        return Math.max(items.size()-2, 1);
    }
    private boolean isHeaderPosition(int pos) {
        return pos == 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderHolder) {
            MediaItem mainItem = items.get(0);
            // The size checks turn missing items into null, which bindHeader hides.
            MediaItem item1 = items.size() > 1 ? items.get(1) : null;
            MediaItem item2 = items.size() > 2 ? items.get(2) : null;
            bindHeader((HeaderHolder) holder, mainItem, item1, item2);
        }else if (holder instanceof MainItemHolder){
            // Adapter position 1 maps to item 3, matching the count in getItemCount.
            MediaItem item = getItem(position + 2);
            MainItemHolder mainItemHolder = (MainItemHolder) holder;
            Glide.with(activity).load(item.getThumbnail()).into(mainItemHolder.image);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            // Rows use the same one-third height and 1920:1230 width as the header tiles, so rows
            // and tiles line up at equal size.
            int fixedHeight33 = (int) (metrics.heightPixels * 0.33);
            int fixedWidth33 = fixedHeight33 *1920/1230;
            Log.i(TAG, "widthPixels33 => "+fixedWidth33 + " heightPixels33 =>"+fixedHeight33);
            mainItemHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(fixedWidth33, fixedHeight33));
            // A 90 pixel bar as wide as the image, pinned to the bottom of the cell.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(fixedWidth33, 90);
            containerParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainItemHolder.container.setLayoutParams(containerParams);

            // Runs after layout, only to log the measured cell size.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int cellWidth = holder.itemView.getWidth();
                    int cellHeight = holder.itemView.getHeight();
                    Log.i(TAG, "cellWidth => "+cellWidth + "cellHeight"+cellHeight);
                }
            });
            mainItemHolder.titleView.setText(item.getTitle());
        }
    }

    /**
     * One item per row. The inner class reads the adapter's listener when a click happens, so a
     * listener set after binding still applies.
     */
    class MainItemHolder extends RecyclerView.ViewHolder {
        ImageView image;
        private final TextView titleView;
        RelativeLayout container;
        public MainItemHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // Adds the same offset of two as onBindViewHolder, so the listener gets
                        // the item index rather than the adapter position.
                        listener.onItemClick(itemView, getAdapterPosition() + 2);
                    }
                }
            });

            image = (ImageView) itemView.findViewById(R.id.ivListItem);
            titleView = (TextView)itemView.findViewById(R.id.title);
            container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }

    /**
     * On phones the tile and subtitle fields stay null, and only the header image can be clicked.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        private final TextView headerTitle;
        private TextView subtitle1 = null;
        private TextView subtitle2 = null;
        RelativeLayout container;
        ImageView image1, image2;
        public HeaderHolder(final View itemView) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.ivHeaderItem);
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The header sits at position 0, so this reports item 0.
                        listener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
            container = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            headerTitle = (TextView)itemView.findViewById(R.id.titleHeader);
            // image1, image2, subtitle1 and subtitle2 are looked up only when R.bool.isTablet is
            // true; otherwise they stay null, and bindHeader leaves them out.
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                image1 = (ImageView) itemView.findViewById(R.id.iv1);
                image2 = (ImageView) itemView.findViewById(R.id.iv2);
                subtitle1 = (TextView) itemView.findViewById(R.id.tvItem1);
                subtitle2 = (TextView) itemView.findViewById(R.id.tvItem2);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Reports item 1, the first tile.
                            listener.onItemClick(itemView, getAdapterPosition() + 1);
                        }
                    }
                });
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Reports item 2, the second tile.
                            listener.onItemClick(itemView, getAdapterPosition() + 2);
                        }
                    }
                });

                }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 (header) or 1 (row) is ever returned, and onCreateViewHolder keys its layouts on
        // these same numbers.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder ;
        if (viewType == 0) {

            View header = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_home_header_item, viewGroup, false);
            viewHolder = new HeaderHolder(header);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_home_main_item, viewGroup, false);
            viewHolder = new MainItemHolder(itemView);
        } else {
            // Reached only by a view type that getItemViewType never produces.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return viewHolder;

    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    /**
     * Returning false leaves every touch to the child views, so the click listeners above handle
     * the input.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener{
        public void onItemClick(View view, int position);
    }
    /**
     * Null until setOnItemClickListener is called. Each click handler checks for null, so clicks
     * before then are ignored.
     */
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
