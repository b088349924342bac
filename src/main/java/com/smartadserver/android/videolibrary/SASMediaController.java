/*
 * Restyles the stock MediaController layout once it is anchored. setAnchorView hides or removes
 * the stock children, takes the current-time view, SeekBar and total-time view out of the stock
 * progress row, and rebuilds them into two rows: a controls bar (play/pause, current time, "/",
 * total time, optional fullscreen button) and a seek bar container, stacked in an order set by the
 * config's seek bar position. A resume button is centered on the anchor view. Both setMediaPlayer
 * (which stores the SASVideoView) and setPlayerDisplayConfig should run before setAnchorView,
 * because the rebuild and every icon refresh read those two fields and skip their work while
 * either is null.
 */
package com.smartadserver.android.videolibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This class implements a restyled MediaController: a controls bar with play/pause, timer and
 * fullscreen controls, a restyled horizontal SeekBar and a resume button centered on the player,
 * all configured through a SASPlayerDisplayConfig.
 */
public class SASMediaController extends MediaController {

    /**
     * Static, so every instance wraps the Context it gets in the same Holo theme before passing it
     * to MediaController; init still builds its own child views from the unwrapped Context.
     */
    private static int mTheme = android.R.style.Theme_Holo;

    private SASVideoView mAttachedSASVideoView;
    private LinearLayout mSeekBarContainer;
    private LinearLayout mControlsBar;
    private ImageButton mFullscreenButton;
    private ImageButton mPlayPauseButton;
    private SASPlayerDisplayConfig mPlayerDisplayConfig;
    private ImageButton mResumeButton;

    /**
     * Picks the fullscreen icon and whether a click enters or exits; it changes only through
     * setFullscreenState, never from the click itself.
     */
    private boolean mFullscreenState = false;
    /**
     * True only after a pause made through the play/pause button; the resume button is shown only
     * while this holds and the video is not playing.
     */
    private boolean mResumeState = false;

    /**
     * Horizontal padding in pixels for the controls bar sides and around the "/" separator.
     */
    private final int mPadding = 10;

    /**
     * Every constructor leaves mAttachedSASVideoView null; it is set later by setMediaPlayer.
     */
    public SASMediaController(Context context) {
        super(new ContextThemeWrapper(context, mTheme));
        mAttachedSASVideoView = null;
        init(context);
    }

    public SASMediaController(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, mTheme), attrs);
        mAttachedSASVideoView = null;
        init(context);
    }

    public SASMediaController(Context context, boolean useFastForward) {
        super(new ContextThemeWrapper(context, mTheme), useFastForward);
        mAttachedSASVideoView = null;
        init(context);
    }

    /**
     * Creates the custom views once, without parents; setAnchorView places them, and the click
     * listeners read mAttachedSASVideoView when clicked, so they work with whatever player is
     * attached at that time.
     */
    private void init(Context context) {
        // create button for fullscreen mode
        LinearLayout.LayoutParams params_fullscreenButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params_fullscreenButton.gravity = Gravity.CENTER;
        params_fullscreenButton.setMargins(0, 0, 0, 0);
        mFullscreenButton = new ImageButton(context);
        mFullscreenButton.setLayoutParams(params_fullscreenButton);
        mFullscreenButton.setPadding(0, 0, 0, 0);
        mFullscreenButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);

        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter or exit is chosen from mFullscreenState alone; nothing happens without an
                // attached SASVideoView that has a FullscreenModeHandler.
                if (!mFullscreenState) {
                    if (mAttachedSASVideoView != null) {
                        SASVideoView.FullscreenModeHandler handler = mAttachedSASVideoView.getFullscreenModeHandler();
                        if (handler != null) {
                            handler.enterFullscreen();
                        }
                    }
                } else {
                    if (mAttachedSASVideoView != null) {
                        SASVideoView.FullscreenModeHandler handler = mAttachedSASVideoView.getFullscreenModeHandler();
                        if (handler != null) {
                            handler.exitFullscreen();
                        }
                    }
                }
            }
        });

        // At construction the config is still null, so this always sets the fullscreen button to
        // GONE here.
        updateFullscreenButton();

        // create button for play / pause mode
        LinearLayout.LayoutParams params_playPauseButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params_playPauseButton.gravity = Gravity.CENTER;
        params_playPauseButton.setMargins(0, 0, 0, 0);
        mPlayPauseButton = new ImageButton(context);
        mPlayPauseButton.setLayoutParams(params_playPauseButton);
        mPlayPauseButton.setPadding(0, 0, 0, 0);
        mPlayPauseButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);

        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAttachedSASVideoView != null) {
                    // Toggles playback. A pause made here sets mResumeState so the centered resume
                    // button appears; updatePlayPause then swaps the icon between images 3 and 4.
                    if (mAttachedSASVideoView.isPlaying()) {
                        mAttachedSASVideoView.pause();
                        mResumeState = true;
                    } else {
                        mAttachedSASVideoView.start();
                        mResumeState = false;
                    }
                    updatePlayPause();
                }
            }
        });

        // RelativeLayout params because setControlsScreen adds this button to the anchor view,
        // which setAnchorView casts to RelativeLayout.
        RelativeLayout.LayoutParams params_resumeButton = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_resumeButton.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        params_resumeButton.setMargins(0, 0, 0, 0);
        mResumeButton = new ImageButton(context);
        mResumeButton.setLayoutParams(params_resumeButton);
        mResumeButton.setPadding(0, 0, 0, 0);
        mResumeButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        // Starts hidden; only updatePlayPause makes it visible.
        mResumeButton.setVisibility(View.GONE);

        mResumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAttachedSASVideoView != null) {
                    // Restarts only a paused player and clears mResumeState, so the next
                    // updatePlayPause hides the resume button.
                    if (!mAttachedSASVideoView.isPlaying()) {
                        mAttachedSASVideoView.start();
                        mResumeState = false;
                    }
                }
                updatePlayPause();
            }
        });

        // create control bar
        LinearLayout.LayoutParams params_controlsBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_controlsBar.gravity = Gravity.CENTER;
        params_controlsBar.setMargins(0, 0, 0, 0);
        mControlsBar = new LinearLayout(context);
        mControlsBar.setLayoutParams(params_controlsBar);

        // create horizontal SeekBar Layout
        LinearLayout.LayoutParams params_seekBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_seekBar.gravity = Gravity.CENTER;
        params_seekBar.setMargins(0, 0, 0, 0);
        mSeekBarContainer = new LinearLayout(context);
        mSeekBarContainer.setLayoutParams(params_seekBar);
    }

    /**
     * Works on the stock button row, the first child of aView. Each custom button is detached from
     * any earlier parent first, since adding a view that still has a parent throws
     * IllegalStateException; without this, anchoring a second time would fail.
     */
    private void setButtonControl(ViewGroup aView) {
        LinearLayout controlsLayout = (LinearLayout) aView.getChildAt(0);
        ViewParent buttonParent = mFullscreenButton.getParent();

        if ((buttonParent != null) && (buttonParent instanceof ViewGroup)) {
            ((ViewGroup) buttonParent).removeView(mFullscreenButton);
        }
        if (mPlayerDisplayConfig.isFullscreenCtrlActive(1)) {
            mControlsBar.addView(mFullscreenButton);
        }

        // remove the default pause button of the MediaController
        for (int i = 0; i < controlsLayout.getChildCount(); ++i) {
            View nextChild = controlsLayout.getChildAt(i);
            if ((nextChild instanceof ImageButton) && (!nextChild.equals(mFullscreenButton))) {
                ImageButton nextButton = (ImageButton) nextChild;
                // Removes the first stock ImageButton whose resource entry name contains "pause",
                // and only while a SASVideoView is attached. getResourceName needs each
                // ImageButton checked before that match to carry a resource id. The loop stops
                // right after the removal, so the shifted indices are never used.
                if (this.getResources().getResourceName(nextButton.getId()).contains("pause") && mAttachedSASVideoView != null) {
                    ViewParent parent = nextButton.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(nextButton);
                    }
                    break;
                }
            }
        }

        buttonParent = mPlayPauseButton.getParent();

        if ((buttonParent != null) && (buttonParent instanceof ViewGroup)) {
            ((ViewGroup) buttonParent).removeView(mPlayPauseButton);
        }

        // Index 0 puts play/pause first, ahead of the time views that setTimerControl already
        // appended and the fullscreen button added above. The final order is play/pause, current
        // time, "/", total time, then fullscreen.
        mControlsBar.addView(mPlayPauseButton, 0);

        // Both buttons now have a parent, so these calls can size them to their bitmaps; before
        // that, the update methods do nothing.
        updateEnterExitFullscreen();
        updatePlayPause();
    }

    /**
     * Rebuilds the controls bar from scratch on each call. removeAllViews clears the old content,
     * and setTimerControl makes a new separator, so re-anchoring adds no duplicates.
     */
    private void setControlsBar(ViewGroup aView, TextView aCurrentTime, TextView aTotalTime) {
        Bitmap thumbBitmap = mPlayerDisplayConfig.getImage(5, 1);
        ShapeDrawable background = new ShapeDrawable();

        ViewParent controlsBarParent = mControlsBar.getParent();
        int fullscreenImageHeight = 0;
        if (mPlayerDisplayConfig.isFullscreenCtrlActive(1)) {
            fullscreenImageHeight = Math.max(mPlayerDisplayConfig.getImageHeight(0, 1),
                    mPlayerDisplayConfig.getImageHeight(1, 1));
        }
        // Half the thumb height minus half the track height, using integer division. For example,
        // a 40 px thumb and a 6 px track give 20 - 3 = 17.
        int padding = thumbBitmap.getHeight() / 2 - mPlayerDisplayConfig.getSBHeight(1) / 2;

        if ((controlsBarParent != null) && (controlsBarParent instanceof ViewGroup)) {
            ((ViewGroup) controlsBarParent).removeView(mControlsBar);
        }
        mControlsBar.removeAllViews();

        // The bar is tall enough for the largest of the play, pause and (when enabled) fullscreen
        // images, plus the padding.
        mControlsBar.getLayoutParams().height = Math.max(mPlayerDisplayConfig.getImageHeight(3, 1), Math.max(mPlayerDisplayConfig.getImageHeight(4, 1), fullscreenImageHeight)) + padding;
        mControlsBar.requestLayout();
        // The padding goes on the side away from the seek bar: at the bottom when the position is 4
        // (seek bar above the controls bar), otherwise at the top.
        if (mPlayerDisplayConfig.getSBPosition(1) == SASPlayerDisplayConfig.SB_POSITION_TOP) {
            mControlsBar.setPadding(mPadding, 0, mPadding, padding);
        } else {
            mControlsBar.setPadding(mPadding, padding, mPadding, 0);
        }
        background.getPaint().setColor(mPlayerDisplayConfig.getBgColor(1));
        // setBackground exists only from API 16. Clearing the buttons' backgrounds drops the
        // default ImageButton frame, so only the bitmaps show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mControlsBar.setBackgroundDrawable(background);
            mFullscreenButton.setBackgroundDrawable(null);
            mPlayPauseButton.setBackgroundDrawable(null);
            mResumeButton.setBackgroundDrawable(null);
        } else {
            mControlsBar.setBackground(background);
            mFullscreenButton.setBackground(null);
            mPlayPauseButton.setBackground(null);
            mResumeButton.setBackground(null);
        }

        setTimerControl(aCurrentTime, aTotalTime);
        setButtonControl(aView);
        // Added last, after its children are in place, and appended after any earlier rows of
        // aView.
        aView.addView(mControlsBar);

    }

    /**
     * Moves the resume button onto the anchor view, and only when a config exists and enables it.
     * Without a config the button never gets a parent, so updatePlayPause never shows it.
     */
    private void setControlsScreen(ViewGroup aView) {
        ViewParent resumeButtonParent = mResumeButton.getParent();

        if ((resumeButtonParent != null) && (resumeButtonParent instanceof RelativeLayout)) {
            ((RelativeLayout) resumeButtonParent).removeView(mResumeButton);
        }

        if ((mPlayerDisplayConfig != null) && (mPlayerDisplayConfig.isResumeCtrlActive(1))) {
            aView.addView(mResumeButton);
        }
    }

    /**
     * Restyles the stock SeekBar: the thumb image comes from the config, the three progress layers
     * are recolored and inset to the track height, and the bar is wrapped in mSeekBarContainer
     * over a partial background.
     */
    private void setSeekBar(ViewGroup aView, SeekBar aSeekBar) {
        Bitmap thumbBitmap = mPlayerDisplayConfig.getImage(5, 1);
        int padding;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aSeekBar.getLayoutParams();
        // mutate() gives this SeekBar its own copy of the drawable, so the recoloring does not
        // change other SeekBars that share the same drawable state. The cast and the getId(0..2)
        // calls below need a LayerDrawable with at least three layers.
        LayerDrawable seekBarLayer = (LayerDrawable) aSeekBar.getProgressDrawable().mutate();
        StateListDrawable selector = new StateListDrawable();

        ViewParent seekBarParent = mSeekBarContainer.getParent();
        int sb_height = mPlayerDisplayConfig.getSBHeight(1);

        ShapeDrawable shape = new ShapeDrawable();
        ShapeDrawable bgShape;

        // Inset applied above and below each progress layer so the visible track is sb_height
        // thick and centered. For example, a 40 px thumb, a 48 px layer 0 and a 6 px track give
        // min(40, 48)/2 - 3 = 17.
        padding = Math.min(thumbBitmap.getHeight(), seekBarLayer.getDrawable(0).getIntrinsicHeight()) / 2 - sb_height / 2;

        if ((seekBarParent != null) && (seekBarParent instanceof ViewGroup)) {
            ((ViewGroup) seekBarParent).removeView(mSeekBarContainer);
        }

        // The SeekBar is made exactly as tall as the thumb bitmap.
        params.height = thumbBitmap.getHeight();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        if (mPlayerDisplayConfig.getSBPosition(1) == SASPlayerDisplayConfig.SB_POSITION_TOP) {
            params.setMargins(0, 0, 0, 0);
        } else {
            // With the seek bar below the controls bar, a negative bottom margin (6/2 - 40/2 = -17
            // in the example) pulls it down by the thumb's overhang. min(0, …) stops the margin
            // from going positive when the track is taller than the thumb.
            params.setMargins(0, 0, 0, Math.min(0, sb_height / 2 - thumbBitmap.getHeight() / 2));
        }
        // An empty state set matches every state, so the thumb shows the same bitmap whether
        // pressed, focused or idle.
        selector.addState(new int[]{}, new BitmapDrawable(getResources(), thumbBitmap));
        aSeekBar.requestLayout();

        aSeekBar.setPadding(0, 0, 0, 0);
        aSeekBar.setThumb(selector);
        shape.getPaint().setColor(mPlayerDisplayConfig.getSBUnbufferedColor(1));
        // Layer 0 gets the unbuffered color; layer 1 (buffered) and layer 2 (played) follow.
        seekBarLayer.setDrawableByLayerId(seekBarLayer.getId(0), shape);
        seekBarLayer.setLayerInset(0, 0, padding, 0, padding);
        shape = new ShapeDrawable();
        shape.getPaint().setColor(mPlayerDisplayConfig.getSBBufferedColor(1));
        // A ScaleDrawable with width scale 1 (height unscaled) starts at level 0, so it is hidden
        // at first; the SeekBar reveals it from the start edge by setting the level as progress
        // advances.
        seekBarLayer.setDrawableByLayerId(seekBarLayer.getId(1), new ScaleDrawable(shape, Gravity.START | Gravity.CENTER_VERTICAL, 1, 0));
        seekBarLayer.setLayerInset(1, 0, padding, 0, padding);
        shape = new ShapeDrawable();
        shape.getPaint().setColor(mPlayerDisplayConfig.getSBPlayedColor(1));
        seekBarLayer.setDrawableByLayerId(seekBarLayer.getId(2), new ScaleDrawable(shape, Gravity.START | Gravity.CENTER_VERTICAL, 1, 0));
        seekBarLayer.setLayerInset(2, 0, padding, 0, padding);

        bgShape = new ShapeDrawable();
        bgShape.getPaint().setColor(mPlayerDisplayConfig.getBgColor(1));
        LayerDrawable bgLayer = new LayerDrawable(new Drawable[]{bgShape});

        // For the top position, the background starts at the track's lower edge. For example, a 40
        // px thumb and 6 px track give a top inset of 20 + 3 = 23, so only the lower 17 px of the
        // 40 px container is painted and joins the controls bar below. Otherwise only the bottom
        // sb_height pixels are left unpainted.
        if (mPlayerDisplayConfig.getSBPosition(1) == SASPlayerDisplayConfig.SB_POSITION_TOP) {
            bgLayer.setLayerInset(0, 0, thumbBitmap.getHeight() / 2 + sb_height / 2, 0, 0);
        } else {
            bgLayer.setLayerInset(0, 0, 0, 0, sb_height);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mSeekBarContainer.setBackgroundDrawable(bgLayer);
        } else {
            mSeekBarContainer.setBackground(bgLayer);
        }
        // The container holds only the SeekBar; setAnchorView has already detached it from the
        // stock progress row.
        mSeekBarContainer.removeAllViews();
        mSeekBarContainer.addView(aSeekBar);

        aView.addView(mSeekBarContainer);
    }

    /**
     * Appends the current time, a "/" separator and the total time to the controls bar, styled
     * from text slots 3 and 4. Both weight checks read slot 3's alignment.
     */
    private void setTimerControl(TextView aCurrentTime, TextView aTotalTime) {
        TextView separator = new TextView(mControlsBar.getContext());
        LinearLayout.LayoutParams paramsCurrentTime = (LinearLayout.LayoutParams) aCurrentTime.getLayoutParams();
        paramsCurrentTime.height = LinearLayout.LayoutParams.MATCH_PARENT;
        paramsCurrentTime.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The weights place the timer group. With ALIGN_LEFT only the total time takes extra
        // width, so the group sits at the left. With ALIGN_RIGHT only the current time does,
        // pushing the group right. With any other value both share the space and meet at the
        // separator, because the current time is end-aligned and the total time start-aligned.
        if (mPlayerDisplayConfig.getTextAlignment(3) != SASPlayerDisplayConfig.ALIGN_LEFT) {
            paramsCurrentTime.weight = 1;
        }
        paramsCurrentTime.setMargins(0, 0, 0, 0);
        aCurrentTime.requestLayout();
        aCurrentTime.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        aCurrentTime.setIncludeFontPadding(false);
        aCurrentTime.setPadding(0, 0, 0, 0);
        aCurrentTime.setTextColor(mPlayerDisplayConfig.getTextColor(3));
        aCurrentTime.setTextSize(mPlayerDisplayConfig.getTextSize(3));
        aCurrentTime.setTypeface(mPlayerDisplayConfig.getTextFont(3));
        mControlsBar.addView(aCurrentTime);
        LinearLayout.LayoutParams paramSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramSeparator.setMargins(0, 0, 0, 0);
        separator.setGravity(Gravity.CENTER);
        separator.setIncludeFontPadding(false);
        separator.setLayoutParams(paramSeparator);
        separator.setPadding(mPadding, 0, mPadding, 0);
        separator.setText("/");
        separator.setTextColor(mPlayerDisplayConfig.getTextColor(4));
        separator.setTextSize(mPlayerDisplayConfig.getTextSize(4));
        separator.setTypeface(mPlayerDisplayConfig.getTextFont(4));
        mControlsBar.addView(separator);
        LinearLayout.LayoutParams paramsTotalTime = (LinearLayout.LayoutParams) aTotalTime.getLayoutParams();
        paramsTotalTime.height = LinearLayout.LayoutParams.MATCH_PARENT;
        paramsTotalTime.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (mPlayerDisplayConfig.getTextAlignment(3) != SASPlayerDisplayConfig.ALIGN_RIGHT) {
            paramsTotalTime.weight = 1;
        }
        paramsTotalTime.setMargins(0, 0, 0, 0);
        aTotalTime.requestLayout();
        aTotalTime.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        aTotalTime.setIncludeFontPadding(false);
        aTotalTime.setPadding(0, 0, 0, 0);
        aTotalTime.setTextColor(mPlayerDisplayConfig.getTextColor(4));
        aTotalTime.setTextSize(mPlayerDisplayConfig.getTextSize(4));
        aTotalTime.setTypeface(mPlayerDisplayConfig.getTextFont(4));
        mControlsBar.addView(aTotalTime);
    }

    /**
     * Shows image 1 in fullscreen and image 0 otherwise, sizing the button to the bitmap. It does
     * nothing until a config exists and the button has a parent, which it only gets when the
     * fullscreen control is active.
     */
    private void updateEnterExitFullscreen() {
        if (mPlayerDisplayConfig != null) {
            ViewParent parent = mFullscreenButton.getParent();

            if (parent != null && parent instanceof ViewGroup) {
                Bitmap fullscreenBitmap = mPlayerDisplayConfig.getImage((mFullscreenState ? 1 : 0), 1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFullscreenButton.getLayoutParams();
                params.height = fullscreenBitmap.getHeight();
                params.width = fullscreenBitmap.getWidth();
                mFullscreenButton.requestLayout();
                mFullscreenButton.setImageBitmap(fullscreenBitmap);
            }
        }
    }

    /**
     * Needs both a SASVideoView and a config. Play/pause shows image 3 while playing and image 4
     * otherwise; the resume button shows image 2 and is visible only when paused through the
     * play/pause button.
     */
    private void updatePlayPause() {
        if (mAttachedSASVideoView != null && mPlayerDisplayConfig != null) {

            ViewParent parent = mPlayPauseButton.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                Bitmap playpauseBitmap = mPlayerDisplayConfig.getImage((mAttachedSASVideoView.isPlaying() ? 3 : 4), 1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPlayPauseButton.getLayoutParams();
                params.height = playpauseBitmap.getHeight();
                params.width = playpauseBitmap.getWidth();
                mPlayPauseButton.requestLayout();
                mPlayPauseButton.setImageBitmap(playpauseBitmap);
            }

            parent = mResumeButton.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                Bitmap resumeBitmap = mPlayerDisplayConfig.getImage(2, 1);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mResumeButton.getLayoutParams();
                params.height = resumeBitmap.getHeight();
                params.width = resumeBitmap.getWidth();
                mResumeButton.requestLayout();
                mResumeButton.setImageBitmap(resumeBitmap);
                mResumeButton.setVisibility((!mAttachedSASVideoView.isPlaying() && mResumeState ? RelativeLayout.VISIBLE : RelativeLayout.GONE));
            }

        }
    }

    @Override
    public void setAnchorView(View aView) {
        // super attaches the stock layout, which this method then rewrites.
        super.setAnchorView(aView);

        // With no config, the stock rows are still hidden or removed but nothing replaces them.
        // With a config whose bitmaps are not ready, the stock layout is left as is.
        if ((mPlayerDisplayConfig == null) || mPlayerDisplayConfig.areBitmapsReady()) {
            LinearLayout controllerLayout;
            int childCount;

            // The anchor must be a RelativeLayout, or this cast throws ClassCastException.
            setControlsScreen((RelativeLayout) aView);

            controllerLayout = (LinearLayout) getChildAt(0);
            childCount = controllerLayout.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                if (i == 0) { // Hide first children since we add a new Button
                    controllerLayout.getChildAt(i).setVisibility(View.GONE);
                } else if (i == 1) {// Hide SeekBar
                    LinearLayout progressRow = (LinearLayout) controllerLayout.getChildAt(i);
                    progressRow.setVisibility(View.GONE);
                    if (mPlayerDisplayConfig != null) {
                        SeekBar theSeekBar;
                        TextView currentTimeView;
                        TextView totalTimeView;
                        // Assumes the stock progress row holds current time, SeekBar and total
                        // time at indices 0, 1 and 2. removeViews detaches all three so they can
                        // be given new parents.
                        theSeekBar = (SeekBar) progressRow.getChildAt(1);
                        currentTimeView = (TextView) progressRow.getChildAt(0);
                        totalTimeView = (TextView) progressRow.getChildAt(2);
                        progressRow.removeViews(0, 3);
                        // The call order sets the stacking: seek bar above the controls bar for
                        // the top position, below it otherwise.
                        if (mPlayerDisplayConfig.getSBPosition(1) == SASPlayerDisplayConfig.SB_POSITION_TOP) {
                            setSeekBar(controllerLayout, theSeekBar);
                            setControlsBar(controllerLayout, currentTimeView, totalTimeView);
                        } else {
                            setControlsBar(controllerLayout, currentTimeView, totalTimeView);
                            setSeekBar(controllerLayout, theSeekBar);
                        }
                    }
                } else { // Remove all other buttons
                    // childCount was read before this loop and is not updated, so each removal
                    // shifts the remaining children down by one.
                    controllerLayout.removeViewAt(i);
                }
            }
            // Transparent, so only the custom backgrounds of the two rebuilt rows are drawn.
            controllerLayout.setBackgroundColor(Color.TRANSPARENT);

        }
    }

    /**
     * Inform the MediaController that the Video has entered FullScreenMode
     *
     * @param aState : boolean indicating if the Video is in or not in FullScreenMode
     */
    public void setFullscreenState(boolean aState) {
        // Must be called whenever fullscreen is entered or left; otherwise the icon and the next
        // click's action stay on the old state.
        mFullscreenState = aState;
        updateEnterExitFullscreen();
    }

    /**
     * Set the MediaPlayer that the MediaController will control.
     *
     * @param aPlayer the MediaPlayer
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl aPlayer) {
        // A SASVideoView becomes the attached player. Any other player replaces it unless it is
        // the attached view's internal video view. In that case the call is ignored, so the
        // SASVideoView stays both the controlled player and the source of fullscreen handling.
        if (aPlayer instanceof SASVideoView) {
            mAttachedSASVideoView = (SASVideoView) aPlayer;
            super.setMediaPlayer(aPlayer);
        } else {
            if (mAttachedSASVideoView == null || mAttachedSASVideoView.getInternalVideoView() != aPlayer) {
                mAttachedSASVideoView = null;
                super.setMediaPlayer(aPlayer);
            }
        }
        updateFullscreenButton();
    }

    /**
     * Only stores the config and refreshes fullscreen visibility; already anchored views are not
     * restyled until setAnchorView runs again.
     */
    public void setPlayerDisplayConfig(SASPlayerDisplayConfig aPlayerDisplayConfig) {
        mPlayerDisplayConfig = aPlayerDisplayConfig;
        updateFullscreenButton();
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hide() is called.
     */
    @Override
    public void show(int timeout) {
        // Playback may have changed while the controller was hidden, so the icons and resume
        // button are refreshed each time it is shown.
        super.show(timeout);
        updatePlayPause();
    }

    /**
     * The button is visible only when a config enables the fullscreen control and the attached
     * SASVideoView has a FullscreenModeHandler. It is GONE in every other case, including a player
     * that is not a SASVideoView.
     */
    public void updateFullscreenButton() {
        if (mPlayerDisplayConfig != null
                && mPlayerDisplayConfig.isFullscreenCtrlActive(1)
                && mAttachedSASVideoView != null
                && mAttachedSASVideoView.getFullscreenModeHandler() != null) {
            mFullscreenButton.setVisibility(View.VISIBLE);
        } else {
            mFullscreenButton.setVisibility(View.GONE);
        }
    }
}
