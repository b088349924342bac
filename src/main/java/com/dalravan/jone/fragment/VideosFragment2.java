/*
 * Shows the video section as a drill-down over ContentRepository pages keyed by category. Each
 * onResume loads the page for currentCategory. The root page is drawn as a grid through
 * HomeAdapter2, with its first item as the featured header; any other category is drawn through
 * VideoAdapter in a three-row horizontal grid. Tapping a menu item pushes it on categoryStack,
 * makes its key current and loads again, while tapping a video stops the radio and starts a player
 * activity. The click listeners read the shared items list, which showContent replaces on each
 * loaded page.
 */
package com.dalravan.jone.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravan.app.Analytics;
import com.dalravan.app.ContentRepository;
import com.dalravan.app.model.MediaItem;
import com.dalravan.app.model.MenuItem;
import com.dalravan.app.model.Page;
import com.dalravan.app.model.VodItem;
import com.dalravan.jone.MainActivity;
import com.dalravan.jone.R;
import com.dalravan.jone.VideoPlayerActivity;
import com.dalravan.jone.VideoPlayerAdSmartActivity;
import com.dalravan.jone.home.DividerItemDecoration;
import com.dalravan.jone.home.HomeAdapter2;
import com.dalravan.jone.home.VideoAdapter;
import com.dalravan.jone.radio.RadioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class VideosFragment2 extends Fragment {

    private static String TAG = VideosFragment2.class.getName();

    /**
     * currentCategory starts as this very String instance. The identity test in loadContent is
     * true only while currentCategory still refers to this instance.
     */
    private static String ROOT_CATEGORY = "podcast-gameone120";

    private TextView emptyView;
    private MediaItem featuredItem;
    private List<MediaItem> items = new ArrayList<>();
    private String currentCategory = ROOT_CATEGORY;


    /**
     * Read from MainActivity's static field when the fragment is constructed, so it must already
     * be set at that point.
     */
    ContentRepository contentRepository = MainActivity.smvApi;

    /**
     * Set to false on any menu tap, but showContent chooses its layout from isRootCategory, not
     * from this field.
     */
    public boolean showGrid = true;

    private RecyclerView recyclerView;
    /**
     * Holds the navigation path, from the root entry pushed by loadContent to the last opened menu
     * item. Nothing in this class pops it.
     */
    private Stack<MenuItem> categoryStack = new Stack<MenuItem>();

    private GridLayoutManager gridLayoutManager;


    private void loadContent() {
        // the root category is pushed once as the bottom of the navigation stack
        if (currentCategory == ROOT_CATEGORY && categoryStack.size() < 1) {
            MenuItem item = new MenuItem();
            item.setKey(ROOT_CATEGORY);
            categoryStack.add(item);
        }

        // The page of a category that a later tap has left is dropped when it arrives.
        final String category = currentCategory;
        contentRepository.loadPage(currentCategory, new ContentRepository.ContentListener() {
            @Override
            public void onPageLoaded(Page page) {
                if (!category.equals(currentCategory)) {
                    return;
                }
                // An empty page only shows emptyView and leaves the previous adapter in place.
                // This check also keeps showContent from reading item 0 of an empty list.
                if (page.getItems().size() != 0) {
                    showContent(page, isRootCategory());
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void openItem(MediaItem mediaItem) {


        // Types other than VOD and MENU fall through and do nothing.
        switch (mediaItem.getType()) {
            case VOD:

                VodItem item = (VodItem) mediaItem;

                Intent intent;

                // devices whose model starts with "GT" use the player without ads
                if (Build.MODEL.startsWith("GT")) {
                    intent = new Intent(getActivity(), VideoPlayerActivity.class);
                } else {
                    intent = new Intent(getActivity(), VideoPlayerAdSmartActivity.class);
                }

                // Radio playback is stopped before any video player is launched.
                RadioManager.getInstance().stop();


                // Only videos with a stream key are tracked. Without a key the URL is blanked, and
                // the extra then carries a null key, since it always reads getSkey.
                if (item.getSkey() != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", "" + item.getId());
                    params.put("title", mediaItem.getTitle());
                    Analytics.trackEvent(params, "vod");

                } else {
                    item.setUrl("");
                }

                Bundle extras = new Bundle();
                extras.putString("vod_url", item.getSkey());
                intent.putExtras(extras);

                // The player is started from the fragment with request code 0.
                startActivityForResult(intent, 0);

                break;
            case MENU:

                showGrid = false;

                MenuItem menuItem = (MenuItem) mediaItem;

                // The stack grows by one on each menu tap and currentCategory follows it, so the
                // next load and the stale-page check in loadContent both use this key.
                categoryStack.add(menuItem);

                currentCategory = menuItem.getKey();

                Analytics.trackScreen(currentCategory);

                loadContent();

                break;
        }
    }

    private void showContent(Page page, boolean showGrid) {
        featuredItem = null;

        // Clearing before reassigning empties the previous page's list object too, not only this
        // reference.
        items.clear();
        items = page.getItems();
        // The first item becomes the featured header; the only caller passes non-empty pages.
        featuredItem = page.getItems().get(0);

        if (showGrid) {

            final HomeAdapter2 adapter = new HomeAdapter2(featuredItem, items, getActivity());
            adapter.setOnItemClickListener(new HomeAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // HomeAdapter2 reports item indexes (header 0, its tiles 1 and 2, later cells
                    // adapter position + 2), so this position indexes the page list directly.
                    MediaItem mediaItem = items.get(position);
                    openItem(mediaItem);
                }
            });

            // The root grid reuses the single layout manager made in onCreateView, so its span
            // lookup is replaced on each root load.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

            // The lookup asks the new adapter for the view type of each position. Span counts mean
            // rows here, because the grid scrolls horizontally with three spans.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // the header spans the whole column (all 3 rows), other items one cell
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            return 3;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }

                }
            });

        }

        else {
            VideoAdapter videoAdapter = new VideoAdapter(items, getActivity(), new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    MediaItem mediaItem = items.get(position);
                    openItem(mediaItem);
                }
            });
            // Non-root pages get a fresh three-row horizontal manager on each load, which leaves
            // the shared gridLayoutManager to the root grid.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(videoAdapter);
        }
    }

    private boolean isRootCategory() {
        return currentCategory.equals(ROOT_CATEGORY);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_videos, container, false);

        emptyView = (TextView) rootView.findViewById(R.id.emptyTextView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // GridLayoutManager.HORIZONTAL is the constant it inherits from LinearLayoutManager, so
        // DividerItemDecoration accepts it. The decoration is added once for each created view.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), GridLayoutManager.HORIZONTAL));

        gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Loading on every resume redraws the current category when the user comes back from the
        // player or from another screen.
        loadContent();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Counts the whole section as one "videos" screen on each start, separate from the
        // category screens tracked in openItem.
        Analytics.trackScreen("videos");
    }
}
