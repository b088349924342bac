/*
 * Plays a radio channel through the shared RadioManager and mirrors it on screen and in a
 * notification. As the manager's listener, it shows artist, title and cover for each new track,
 * moves the seek bar on progress and toasts errors. The play/pause button drives the player
 * directly and keeps the icon and notification in step, while onResume resets the icon from the
 * player state. Opening the screen starts the J_ONE channel unless something is already playing,
 * and the listener is removed when the view goes away.
 */
package com.dalravan.jone.fragment;

import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.player.event.PlayerState;
import com.dalravan.app.Analytics;
import com.dalravan.jone.MainActivity;
import com.dalravan.jone.R;
import com.dalravan.jone.radio.Channel;
import com.dalravan.jone.radio.RadioManager;

public class RadioFragment extends Fragment implements RadioManager.RadioListener
{
    private RadioManager radioManager;
    private TextView trackTitle;
    private ImageView coverImage;
    private SeekBar seekBar;
    private ImageView playPauseButton;
    /**
     * Static and assigned only in showNotification, so cancelNotification reaches the manager
     * fetched when a notification was last shown.
     */
    private static NotificationManager notificationManager;

    public RadioFragment()
    {

    }

    /**
     * Uses the same id 1 as showNotification, so it removes exactly that notification.
     */
    private void cancelNotification() {
        notificationManager.cancel(1);
    }

    /**
     * Posting again with id 1 replaces the previous track's notification rather than adding a
     * second one. Tapping it reopens MainActivity with the showAudioFrag extra: CLEAR_TOP with
     * SINGLE_TOP reuses the running activity, and FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent so the extra is current.
     */
    private void showNotification(Track track) {
        Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
        notificationIntent.putExtra("showAudioFrag", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(),
                0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("NOVA TV");
        // The artist name is uppercased and joined to the track title by a colon and a space.
        builder.setContentText(track.getArtist().getName().toUpperCase() + ": " + track.getTitle());
        builder.setContentInfo("Vous écoutez la playlist de NOVA TV...");
        builder.setContentIntent(contentIntent);

        notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
        notificationManager.notify(1,builder.getNotification());
    }

    private void showTrackInfo(Track track)
    {
        loadCover(track);

        String txt = "";
        // Without album data the artist is left out, and the spans below start at the title.
        if (track.getAlbum() == null || track.getAlbum().getTitle() == null) {
            trackTitle.setText("");
        } else {
            String artistName = track.getArtist().getName();
            artistName = artistName.toUpperCase();
            txt = artistName;
        }

        if (track.getTitle() != null) {
            txt = txt.concat("\n" + track.getTitle().toUpperCase());
            trackTitle.setText(txt);
        }

        // Sizes the two lines of the text. Example: artist Abc and title Hello give txt
        // ABC\nHELLO, so artistLength is 3 and titleLength 5. The range [0,3) keeps full size, and
        // [3,9), which is the newline plus the title, is drawn at 0.7 size in black.
        SpannableString ss = new SpannableString(txt);
        // indexOf finds the only newline; when txt starts with it, artistLength is 0 and the first
        // span covers nothing.
        int artistLength = txt.indexOf('\n');
        int titleLength = track.getTitle().length();
        ss.setSpan(new RelativeSizeSpan(1.0f), 0,artistLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.7f),artistLength,artistLength+titleLength+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK),artistLength,artistLength+titleLength+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        trackTitle.setText(ss);
    }

    private void loadCover(Track track)
    {
        // Asks for the large cover size; a track without album shows no cover.
        if (track.getAlbum() == null) {
            return;
        }
        // Glide loads the image asynchronously and fills coverImage once it arrives.
        String url = track.getAlbum().getImageUrl().concat("?size=big");
        Glide.with(getActivity()).load(url).into(coverImage);
    }

    /**
     * RadioManager calls this for each new track before it updates RadioManager.currentTrack. It
     * refreshes the text, cover and notification, and shows the stop icon since playback is
     * running.
     */
    @Override
    public void onTrackChanged(Track track)
    {
        showTrackInfo(track);
        showNotification(track);
        playPauseButton.setImageResource(R.drawable.btn_stop);
    }

    @Override
    public void onError()
    {
        Toast.makeText(getActivity(), getResources().getString(R.string.deezer_onerror), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(long progress)
    {
        // The cast binds before the division, so the long is cut to int and then divided: 65000
        // becomes 65.
        seekBar.setProgress((int) progress / 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);

        // initPlayer builds the player only on its first call, so reopening this screen reuses the
        // same player; the listener set here replaces any earlier one.
        radioManager = RadioManager.getInstance();
        radioManager.initPlayer(getActivity());
        radioManager.setListener(this);

        trackTitle = (TextView) rootView.findViewById(R.id.txtCurrentTrack);
        coverImage = (ImageView) rootView.findViewById(R.id.radios_deezer_cover);

        playPauseButton = (ImageView) rootView.findViewById(R.id.playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Playing again reuses the static current track for the notification, which is
                // null until a track has started; no notification is shown then.
                if(radioManager.player.getPlayerState() == PlayerState.PAUSED || radioManager.player.getPlayerState() == PlayerState.STOPPED)
                {
                    radioManager.player.play();
                    playPauseButton.setImageResource(R.drawable.btn_stop);
                    if (RadioManager.currentTrack != null) {
                        showNotification(RadioManager.currentTrack);
                    }
                }
                else if(radioManager.player.getPlayerState() == PlayerState.PLAYING)
                {
                    radioManager.player.pause();
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    cancelNotification();
                }
            }
        });

        // Setup SeekBar
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);

        // Any state other than PLAYING starts the J_ONE channel; while playing, the current track
        // is shown right away because no track-change callback will come for it.
        if(radioManager.player.getPlayerState() != PlayerState.PLAYING) {
            radioManager.playChannel(Channel.J_ONE.channelId);
        }
        else
        {
            showTrackInfo(radioManager.currentTrack);
        }

        // A known track is shown at once with its notification, even when a channel was just
        // requested, until the next onTrackChanged replaces it.
        if (RadioManager.currentTrack != null) {
            showTrackInfo(RadioManager.currentTrack);
            showNotification(RadioManager.currentTrack);
        }

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A RADIO screen that is no longer shown leaves its views and activity alone; the radio
        // plays on, and RADIO opened again shows RadioManager.currentTrack.
        radioManager.setListener(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.trackScreen(getTag());

        // Restores the icon after a return: stop while playing, play in any other state or when no
        // player exists.
        if(radioManager.player != null && radioManager.player.getPlayerState() == PlayerState.PLAYING)
        {
            playPauseButton.setImageResource(R.drawable.btn_stop);
        }
        else
        {
            playPauseButton.setImageResource(R.drawable.btn_play);
        }
    }
}
