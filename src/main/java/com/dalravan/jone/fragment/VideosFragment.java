/*
 * Lists the videos of one content page in a two-column grid with a full-width lead item, and
 * starts a video player when a VOD entry is tapped. onCreateView builds the grid, starts an
 * asynchronous page load through the repository taken from MainActivity.smvApi, and attaches a
 * phone banner. The page label comes from the labelList argument, with a default label otherwise.
 * The loaded page either fills the grid or, when it has no items, shows the empty text. Opening a
 * video stops the radio first.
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

import com.smartadserver.android.library.SASBannerView;
import com.dalravan.app.Analytics;
import com.dalravan.app.ContentRepository;
import com.dalravan.app.model.MediaItem;
import com.dalravan.app.model.Page;
import com.dalravan.app.model.VodItem;
import com.dalravan.jone.MainActivity;
import com.dalravan.jone.R;
import com.dalravan.jone.VideoPlayerActivity;
import com.dalravan.jone.VideoPlayerAdSmartActivity;
import com.dalravan.jone.ads.AdManager;
import com.dalravan.jone.home.DividerItemDecoration;
import com.dalravan.jone.home.HomeAdapter;
import com.dalravan.jone.radio.RadioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideosFragment extends Fragment {
    private static String TAG = VideosFragment.class.getName();
    private static String defaultLabel = "podcast-gameone120";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaItem featuredItem;
    private SASBannerView bannerView;
    private TextView emptyView;
    private List<MediaItem> items = new ArrayList<MediaItem>();
    private String label = defaultLabel;
    /**
     * Read when the fragment object is built, so MainActivity.smvApi must already be set by then.
     */
    ContentRepository contentRepository = MainActivity.smvApi;

    private void loadContent() {
        // Sets label before the request; the callback reads the arguments again only to get the
        // flag for showContent.
        readArguments();

        contentRepository.loadPage(label, new ContentRepository.ContentListener() {
            @Override
            public void onPageLoaded(Page page) {
                // An empty page shows the empty text and leaves the grid without an adapter.
                if (page.getItems().size() != 0) {
                    showContent(page, readArguments());
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void openItem(MediaItem item) {
        switch(item.getType()) {

            case VOD:

                VodItem vodItem = (VodItem) item;
                Intent videoIntent;

                // Device models whose name starts with GT get VideoPlayerActivity; all others get
                // VideoPlayerAdSmartActivity.
                if (Build.MODEL.startsWith("GT")) {
                    videoIntent = new Intent(getActivity(), VideoPlayerActivity.class);
                } else {
                    videoIntent = new Intent(getActivity(), VideoPlayerAdSmartActivity.class);
                }
                // stop radio player
                RadioManager.getInstance().stop();

                // Only items with an skey are tracked, as a vod event with id and title. Without
                // an skey, the item's URL is cleared and the player receives a null vod_url.
                if (vodItem.getSkey() != null )
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", vodItem.getId() + "");
                    map.put("title", item.getTitle());
                    Analytics.trackEvent(map, "vod");
                }
                else {
                    vodItem.setUrl("");
                }
                Bundle extras = new Bundle();
                extras.putString("vod_url", vodItem.getSkey());

                videoIntent.putExtras(extras);
                startActivityForResult(videoIntent, 0);
                break;
            default:
                break;
        }
    }


    private void showContent(Page page, boolean hasFeaturedContent) {
        // The old list is cleared and then replaced by the page's own list, which also holds the
        // featured item at index 0.
        featuredItem = null;
        items.clear();
        items = page.getItems();
        featuredItem = page.getItems().get(0);

        // The adapter is attached when readArguments returns true, for the labelList page as for
        // the default one.
        if(hasFeaturedContent)
        {
            final HomeAdapter adapter = new HomeAdapter(featuredItem, items, getActivity());
            adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 is the featured item; any other position p maps to items[p - 1],
                    // so position 3 opens items[2].
                    MediaItem item = (position == 0)?featuredItem:items.get(position - 1);
                    openItem(item);
                }
            });
            // The layout manager is set only here, so a false flag leaves the grid with neither
            // layout manager nor adapter.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // With two columns, view type 1 takes one column, type 0 spans both, and any other
            // type returns -1.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spans;
                    switch(adapter.getItemViewType(position)){
                        case 1:
                            spans = 1;
                            break;
                        case 0:
                            spans = 2;
                            break;
                        default:
                            spans=-1;
                    }
                    return spans;
                }
            });

        }


    }

    /**
     * Returns true when the label was read, or when there are no arguments and the default label
     * stays; false when reading failed.
     */
    private boolean readArguments() {
        boolean result = false;
        try {
            label = getArguments().getString("labelList");
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result || getArguments() == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_videos, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext(), GridLayoutManager.VERTICAL));
        layoutManager = new GridLayoutManager(getActivity(), 2);

        emptyView = (TextView) rootView.findViewById(R.id.emptyTextView);
        loadContent();

        bannerView = (SASBannerView) rootView.findViewById(R.id.banner);
        AdManager.getInstance().attachBanner(bannerView, true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart()
    {
        super.onStart();
        Analytics.trackScreen("videos");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
