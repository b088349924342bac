package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.PlayerImpl;

/**
 * To be logged each time a track is played.
 *
 */
public final class LogRecord {
  
  /**
   * Listened song ID.
   */
  private final long songId;

  public long getSongId() {
    return songId;
  }


  /**
   * Listening time
   */
  private long listeningTime;

  /**
   * Adds to the listening time
   * @param duration the time to add, ignored unless positive
   */
  public void addListeningTime(long duration) {
    // Zero and negative durations are dropped, so the total never decreases; overflow on a very
    // large sum is not guarded against.
    if(duration > 0) {
      listeningTime += duration;
    }
  }

  /**
   * Player mode
   */
  private final PlayerImpl.Mode mode;

  public PlayerImpl.Mode getMode() {
    return mode;
  }
  
  /**
   * Set to {@code true} if this song is a preview.
   */
  private final boolean preview;

  public boolean isPreview() {
    return preview;
  }

  /**
   * Constructor.
   * @param songId the listened song identifier.
   * @param mode the player mode.
   * @param preview {@code true} if this listened song is a preview.
   */
  public LogRecord(long songId, PlayerImpl.Mode mode, boolean preview) {
      this.songId  = songId;
      this.mode = mode;
      this.preview = preview;
  }

  public long getListeningTime() {
    return listeningTime;
  }

  @Override
  public String toString() {
    return "LogRecord [songId=" + songId + ", listeningTime="
        + listeningTime + ", mode=" + mode + ", preview=" + preview + "]";
  }
}
