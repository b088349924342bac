/*
 * Backs the navigation menu with a fixed list of entries built in the constructor. Each holder
 * loads the bold font using the context saved when its view was created, and binds one entry's
 * label and icon. On click, a holder hands itself to the listener, which reads the bound entry
 * from the holder's menuItem field.
 */
package com.dalravan.jone.home;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravan.jone.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {


    /**
     * Built by populateMenu, which replaces the whole list and notifies nothing.
     */
    List<MenuItem> menuItems;

    /**
     * Listener notified when a menu entry is clicked
     */
    public interface OnMenuClickListener {
        void onMenuClick(MenuViewHolder viewHolder);
    }

    private Context context;
    /**
     * Called directly on each click, so a null listener throws at that point.
     */
    private final OnMenuClickListener listener;

    public enum MenuType {
        VIDEOS,
        NEWS,
        RADIOS,
        EPG,
        ESHOP,
        INFOS
    }

    /**
     * A separate type from the app model's MenuItem; inside this file, MenuItem names this nested
     * class.
     */
    public static class MenuItem {

        private String label;

        public MenuType type;

        private final int iconRes;

        public MenuItem(String label, MenuType type, int iconResId) {
            this.label = label;
            this.type = type;
            this.iconRes = iconResId;
        }

        public String getLabel() {
            return label;
        }

    }

    public MenuAdapter(OnMenuClickListener listener) {
        this.listener = listener;
        populateMenu();
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item_cards, parent, false);
        // The context must be stored before the holder is constructed, because the holder's
        // constructor reads it to load the font.
        this.context = parent.getContext();
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        bindViewHolder((MenuViewHolder) viewHolder, index);
    }

    public void bindViewHolder(MenuViewHolder viewHolder, int index) {
        MenuItem menuItem = menuItems.get(index);
        viewHolder.bind(menuItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {

        public MenuItem menuItem = null;
        public TextView label;
        private final ImageView icon;


        public MenuViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            // A new Typeface is created from assets for every holder.
            Typeface tfBold = Typeface.createFromAsset(MenuAdapter.this.context.getAssets(), "fonts/OPENSANS-BOLD.TTF");
            label.setTypeface(tfBold);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuClick(MenuViewHolder.this);
                }
            });

        }


        public void bind(MenuItem item) {
            label.setText(item.getLabel());
            // Stored at bind time, so a recycled holder reports the entry it now shows.
            menuItem = item;
            icon.setImageResource(item.iconRes);
        }
    }

    public void populateMenu() {

        menuItems = new ArrayList<MenuItem>();
        // Positions 0 to 4 follow this order. The labels are fixed strings, not resources.
        menuItems.add(new MenuItem("VIDEOS", MenuType.VIDEOS, R.drawable.menu_videos));
        menuItems.add(new MenuItem("GRILLE TV", MenuType.EPG, R.drawable.menu_epg));
        menuItems.add(new MenuItem("RADIO", MenuType.RADIOS, R.drawable.menu_radio));
        menuItems.add(new MenuItem("E-SHOP", MenuType.ESHOP, R.drawable.menu_store));
        menuItems.add(new MenuItem("INFOS", MenuType.INFOS, R.drawable.menu_infos));

    }
}
