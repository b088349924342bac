/*
 * Holds the one radio player for the app and relays its events to a single registered listener.
 * initPlayer must run before playChannel, since only initPlayer creates the player. The last track
 * the player started is kept in the static currentTrack, so a screen can show it when it
 * reappears. Setup failures, request exceptions and too many skips all reach the listener as
 * onError, and are dropped when no listener is set.
 */
package com.dalravan.jone.radio;

import android.app.Activity;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

public class RadioManager implements OnPlayerProgressListener, RadioPlayerListener {


    public interface RadioListener {
        public void onTrackChanged(Track track);

        public void onError();

        public void onProgress(long progress);

    }

    private static RadioManager instance;

    String appId = "YOUR_DEEZER_APP_ID";

    private DeezerConnect connect;
    public RadioPlayer player;
    public static Track currentTrack;
    public int currentChannel;
    /**
     * Only one listener at a time; setListener(null) stops all callbacks.
     */
    RadioListener listener;

    private RadioManager() {

    }

    public static synchronized RadioManager getInstance() {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }


    public void playChannel(int channelId) {
        player.playRadio(channelId);
        currentChannel = channelId;
    }

    /**
     * connect is assigned before the player is built, so only the first call does any work, even
     * if building the player threw. Errors from that attempt reach the listener only if one is
     * already set.
     */
    public void initPlayer(final Activity activity) {
        if (connect == null) {
            connect = new DeezerConnect(activity, appId);

            try {
                player = new RadioPlayer(activity.getApplication(), connect, new WifiAndMobileNetworkStateChecker());
                player.addPlayerListener(this);
                player.addOnPlayerProgressListener(this);
            } catch (TooManyPlayersExceptions tooManyPlayersExceptions) {
                tooManyPlayersExceptions.printStackTrace();
                if (listener != null)
                    listener.onError();
            } catch (DeezerError deezerError) {
                deezerError.printStackTrace();
                if (listener != null)
                    listener.onError();
            }
        }
    }

    public void setListener(RadioListener listener) {
        this.listener = listener;
    }


    @Override
    public void onAllTracksEnded() {

    }

    @Override
    public void onPlayTrack(PlayableEntity playableEntity) {
        if (listener != null) {
            listener.onTrackChanged((Track) playableEntity);
        }
        // Updated after the listener runs, so inside onTrackChanged currentTrack still holds the
        // previous track.
        currentTrack = (Track) playableEntity;
    }

    @Override
    public void onTrackEnded(PlayableEntity playableEntity) {

    }


    @Override
    public void onRequestException(Exception e, Object requestId) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onTooManySkipsException() {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onPlayerProgress(final long timePosition) {
        if (listener != null) {
            listener.onProgress(timePosition);
        }
    }

    /**
     * Does nothing when initPlayer never created a player.
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
