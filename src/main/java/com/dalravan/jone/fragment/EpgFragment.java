/*
 * Shows one channel's program guide in a list, with an ad banner on phones. It scrolls to the
 * program marked selected whenever the page becomes visible or resumes. The program list comes
 * only from the channel constructor; when it is absent, an empty-state text is shown and isEmpty
 * stays true, which keeps both scroll paths from running.
 */
package com.dalravan.jone.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.smartadserver.android.library.SASBannerView;
import com.dalravan.app.util.DeviceInfo;
import com.dalravan.jone.R;
import com.dalravan.jone.ads.AdManager;
import com.dalravan.jone.epg.EpgChannel;
import com.dalravan.jone.epg.EpgProgram;
import com.dalravan.jone.home.EpgAdapter;

import java.util.ArrayList;

public class EpgFragment extends Fragment {

    View rootView = null;
    /**
     * Starts true, so a setUserVisibleHint call that arrives before onCreateView does not touch
     * the still-null listView.
     */
    boolean isEmpty = true;
    private ListView listView;
    private ArrayList<EpgProgram> programs;
    SASBannerView bannerView;

    public EpgFragment()
    {

    }

    /**
     * Android cannot rebuild a fragment through this constructor, so programs is null after a
     * recreate and the empty view shows.
     */
    @SuppressLint("ValidFragment")
    public EpgFragment(EpgChannel channel)
    {
        this.programs = channel.getPrograms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_epg, container, false);
        bannerView = (SASBannerView) rootView.findViewById(R.id.banner);
        // Phones get a banner from AdManager with the phone flag set; tablets hide it and request
        // no ad.
        if (!DeviceInfo.isTablet(getActivity())) {
            AdManager.getInstance().attachBanner(bannerView, true);
        } else {
            bannerView.setVisibility(View.GONE);
        }

        listView = (ListView) rootView.findViewById(R.id.listView);

        TextView emptyTextView;

        if(programs == null)
        {
            isEmpty = true;
            emptyTextView = ((TextView) rootView.findViewById(R.id.empty));
            // The bold font asset is loaded on each view creation, and only for the empty text.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OPENSANS-BOLD.TTF");
            emptyTextView.setTypeface(tf);
            listView.setEmptyView(emptyTextView);
            emptyTextView.setVisibility(View.VISIBLE);
            return rootView;
        }
        else
        {
            isEmpty = false;
            EpgAdapter adapter = new EpgAdapter(getActivity(), programs);
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !isEmpty) {
            // Posting waits until the list has been laid out with its adapter, so the smooth
            // scroll has rows to move to.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrentProgram();
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isEmpty) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToCurrentProgram();
                }
            });
        }
    }

    /**
     * Scrolls to the first program whose isSelected is true and leaves it 5 pixels below the top;
     * with none selected nothing moves. Example: if programs 0 and 1 are unselected and 2 is
     * selected, the loop stops at index 2 and row 2 is scrolled into place.
     */
    private void scrollToCurrentProgram() {

        Integer index = null;

        boolean found = false;
        for (index = 0; index < programs.size(); index++) {
            if (programs.get(index).isSelected())
            {
                found = true;
                break;
            }
        }

        if (found) {
            listView.smoothScrollToPositionFromTop(index<0?0:index, 5);
        }

    }
}
