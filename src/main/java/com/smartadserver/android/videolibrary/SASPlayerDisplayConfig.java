package com.smartadserver.android.videolibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;

/**
 * This class holds the look of the player controls, for the HTML ad player and for the native
 * SASMediaController.
 *
 * Images are looked up by control and state index:
 * - controls: 0 enter fullscreen, 1 exit fullscreen, 2 resume (large play), 3 pause, 4 play,
 *   5 seek bar thumb;
 * - states: 0 the ad player's controls (HTML), 1 the content player's controls (native).
 * The seek bar, spinner and control-activation getters take the same state index.
 *
 * Boxes and texts are looked up by element index: 0 ad player's control panel, 1 content player's
 * controls bar, 2 text of the ad panel's buttons, 3 current time, 4 total time and separator,
 * 5 information text shown during an ad, 6 skip button.
 *
 * This config has no custom images: every control uses a placeholder made in code, a solid shape
 * per control drawn in a colour per state, resized by SASVideoView before use.
 */
public class SASPlayerDisplayConfig {

    /**
     * Every control index must be 0 to 5 and every state index 0 or 1; any other index throws
     * ArrayIndexOutOfBoundsException in the array lookups.
     */
    private static final int CONTROL_COUNT = 6;
    private static final int STATE_COUNT = 2;

    /**
     * Seek bar position value meaning "above the controls bar"; any other value means below.
     */
    static final int SB_POSITION_TOP = 4;

    /**
     * Text alignment values as the players read them.
     */
    private static final int ALIGN_CENTER = 1;
    static final int ALIGN_LEFT = 2;
    static final int ALIGN_RIGHT = 3;

    /**
     * Placeholder colour per state: amber for the ad player, white for the content player.
     */
    private static final int[] PLACEHOLDER_COLORS = {0xFFFFB300, 0xFFFFFFFF};

    /**
     * Image heights in pixels, by control then state.
     */
    private static final int[][] IMAGE_HEIGHTS = {
            {32, 40}, // enter fullscreen
            {32, 40}, // exit fullscreen
            {96, 96}, // resume
            {32, 40}, // pause
            {32, 40}, // play
            {16, 24}  // seek bar thumb
    };

    /**
     * Boxes and texts, by element index.
     */
    private static final int[] BG_COLORS = {0x80000000, 0x80000000, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, 0x80000000, 0xCC000000};
    /**
     * Each element array holds 7 entries, one per element index 0 to 6. A new element needs an
     * entry in every one of these arrays.
     */
    private static final int[] BORDER_COLORS = {Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.WHITE};
    private static final int[] TEXT_ALIGNMENTS = {ALIGN_CENTER, ALIGN_CENTER, ALIGN_CENTER, ALIGN_CENTER, ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT};
    private static final int[] TEXT_SIZES = {12, 12, 12, 14, 14, 12, 14};
    private static final int[] TEXT_COLORS = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.LTGRAY, Color.WHITE, Color.WHITE};

    /**
     * Seek bar, spinner and controls, by state index.
     */
    private static final int[] SB_HEIGHTS = {4, 6};
    /**
     * Each state array holds STATE_COUNT entries.
     */
    private static final int[] SB_POSITIONS = {SB_POSITION_TOP, SB_POSITION_TOP};
    private static final int[] SB_UNBUFFERED_COLORS = {0xFF424242, 0xFF424242};
    private static final int[] SB_BUFFERED_COLORS = {0xFF9E9E9E, 0xFF9E9E9E};
    /**
     * Per state, these colours equal PLACEHOLDER_COLORS, so the placeholders, played bar and
     * spinner share one colour.
     */
    private static final int[] SB_PLAYED_COLORS = {0xFFFFB300, 0xFFFFFFFF};
    private static final int[] SPINNER_COLORS = {0xFFFFB300, 0xFFFFFFFF};
    private static final boolean[] FULLSCREEN_CTRL_ACTIVE = {true, true};
    private static final boolean[] RESUME_CTRL_ACTIVE = {true, true};

    /**
     * Whether an opened ad goes to the device's default browser rather than letting the user pick
     * one.
     */
    public boolean useDefaultBrowser = true;

    /**
     * Countdown labels the ad player shows before each kind of ad break.
     */
    public String prerollMessageLabel = "Your video will start after this ad";
    public String midrollMessageLabel = "Your video will resume after this ad";
    public String postrollMessageLabel = "Advertising";

    /**
     * Both caches are read and written only in synchronized methods, under this object's lock.
     */
    private final Bitmap[][] mDefaultImages = new Bitmap[CONTROL_COUNT][STATE_COUNT];
    private final Bitmap[][] mResizedImages = new Bitmap[CONTROL_COUNT][STATE_COUNT];
    /**
     * The flag is volatile so a write on one thread is seen on another without that lock. It is
     * not tied to the image caches.
     */
    private volatile boolean mBitmapsReady = false;

    /**
     * @return the height in pixels the image of the control is shown at
     */
    public int getImageHeight(int control, int state) {
        return IMAGE_HEIGHTS[control][state];
    }

    /**
     * @return the drawable resource of a custom image; 0, since this config has none
     */
    public int getImageResourceId(int control, int state) {
        return 0;
    }

    /**
     * @return the address of a custom image; null, since this config has none
     */
    public URL getImageUrl(int control, int state) {
        return null;
    }

    /**
     * @return a custom image; null, since this config has none
     */
    public Bitmap getImageBitmap(int control, int state) {
        return null;
    }

    /**
     * Returns the image of a control: the resized one once SASVideoView has made it, the default
     * placeholder before.
     */
    public synchronized Bitmap getImage(int control, int state) {
        // A resized image takes over from the placeholder. Passing null to setResizedImage brings
        // the placeholder back.
        if (mResizedImages[control][state] != null) {
            return mResizedImages[control][state];
        }
        // Each placeholder is drawn once per control and state, then kept.
        if (mDefaultImages[control][state] == null) {
            mDefaultImages[control][state] = createPlaceholder(control, state);
        }
        return mDefaultImages[control][state];
    }

    public synchronized void setResizedImage(Bitmap bitmap, int control, int state) {
        mResizedImages[control][state] = bitmap;
    }

    /**
     * Only stores the flag; getImage does not check it.
     */
    public void setBitmapsReady(boolean bitmapsReady) {
        mBitmapsReady = bitmapsReady;
    }

    public boolean areBitmapsReady() {
        return mBitmapsReady;
    }

    public boolean isFullscreenCtrlActive(int state) {
        return FULLSCREEN_CTRL_ACTIVE[state];
    }

    public boolean isResumeCtrlActive(int state) {
        return RESUME_CTRL_ACTIVE[state];
    }

    public int getSBHeight(int state) {
        return SB_HEIGHTS[state];
    }

    /**
     * @return 4 when the seek bar is above the controls bar, another value when it is below
     */
    public int getSBPosition(int state) {
        return SB_POSITIONS[state];
    }

    public int getSBUnbufferedColor(int state) {
        return SB_UNBUFFERED_COLORS[state];
    }

    public int getSBBufferedColor(int state) {
        return SB_BUFFERED_COLORS[state];
    }

    public int getSBPlayedColor(int state) {
        return SB_PLAYED_COLORS[state];
    }

    public int getSpinnerColor(int state) {
        return SPINNER_COLORS[state];
    }

    public int getBgColor(int element) {
        return BG_COLORS[element];
    }

    public int getBorderColor(int element) {
        return BORDER_COLORS[element];
    }

    /**
     * @return 1 centered, 2 left, 3 right
     */
    public int getTextAlignment(int element) {
        return TEXT_ALIGNMENTS[element];
    }

    /**
     * @return the text size in scaled pixels
     */
    public int getTextSize(int element) {
        return TEXT_SIZES[element];
    }

    public int getTextColor(int element) {
        return TEXT_COLORS[element];
    }

    public Typeface getTextFont(int element) {
        // Only element 6, the skip button, is bold. Each call creates its Typeface anew.
        return (element == 6) ? Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) : Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    /**
     * Returns the settings of the ad player's controls (state 0), as the HTML ad player reads them.
     */
    public String toJSONString() {
        // The keys are the names the HTML ad player reads. Only state 0 values are sent.
        JSONObject json = new JSONObject();
        try {
            json.put("fullscreenCtrlActive", isFullscreenCtrlActive(0));
            json.put("resumeCtrlActive", isResumeCtrlActive(0));
            json.put("sbHeight", getSBHeight(0));
            json.put("sbPosition", getSBPosition(0));
            json.put("sbUnbufferedColor", toHex(getSBUnbufferedColor(0)));
            json.put("sbBufferedColor", toHex(getSBBufferedColor(0)));
            json.put("sbPlayedColor", toHex(getSBPlayedColor(0)));
            json.put("spinnerColor", toHex(getSpinnerColor(0)));
            json.put("useDefaultBrowser", useDefaultBrowser);
            JSONObject labels = new JSONObject();
            // The label keys are the SASAdEvent sequence type strings.
            labels.put(SASAdEvent.SEQUENCE_TYPE_PREROLL, prerollMessageLabel);
            labels.put(SASAdEvent.SEQUENCE_TYPE_MIDROLL, midrollMessageLabel);
            labels.put(SASAdEvent.SEQUENCE_TYPE_POSTROLL, postrollMessageLabel);
            json.put("labels", labels);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    private static String toHex(int color) {
        // %X prints a negative int as its unsigned bits, with alpha first: 0xFFFFB300 gives
        // "#FFFFB300" and 0x80000000 gives "#80000000".
        return String.format("#%08X", color);
    }

    /**
     * Draws the placeholder of a control: a solid shape on a transparent square of the control's
     * height, in the colour of the state.
     */
    private static Bitmap createPlaceholder(int control, int state) {
        // The square's side is the control's height, for example 96 x 96 for resume in either
        // state.
        int size = IMAGE_HEIGHTS[control][state];
        float s = size;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(PLACEHOLDER_COLORS[state]);
        switch (control) {
            case 0: // enter fullscreen: a large square
                canvas.drawRect(s * 0.1f, s * 0.1f, s * 0.9f, s * 0.9f, paint);
                break;
            case 1: // exit fullscreen: a small square
                canvas.drawRect(s * 0.3f, s * 0.3f, s * 0.7f, s * 0.7f, paint);
                break;
            case 2: // resume: a disc with a play triangle cut out
                canvas.drawCircle(s / 2, s / 2, s / 2, paint);
                paint.setColor(Color.BLACK);
                // Here the triangle is painted opaque black over the disc. At 96 px its left edge
                // is at x = 33.6, from y = 24 to y = 72, and its tip is near x = 75.4.
                canvas.drawPath(triangle(s * 0.35f, s * 0.25f, s * 0.75f), paint);
                break;
            case 3: // pause: two bars
                canvas.drawRect(s * 0.2f, s * 0.15f, s * 0.4f, s * 0.85f, paint);
                canvas.drawRect(s * 0.6f, s * 0.15f, s * 0.8f, s * 0.85f, paint);
                break;
            case 4: // play: a triangle
                canvas.drawPath(triangle(s * 0.2f, s * 0.15f, s * 0.85f), paint);
                break;
            // No other control index reaches this branch: the height lookup has already thrown for
            // any index outside 0 to 5.
            default: // seek bar thumb: a disc
                canvas.drawCircle(s / 2, s / 2, s / 2, paint);
                break;
        }
        return bitmap;
    }

    /**
     * A triangle pointing right, its left edge at x from top to bottom.
     */
    private static Path triangle(float x, float top, float bottom) {
        Path path = new Path();
        path.moveTo(x, top);
        path.lineTo(x, bottom);
        // 0.87 is about √3/2, which makes the triangle equilateral with sides of (bottom - top).
        // For play at 32 px, x = 6.4, top = 4.8 and bottom = 27.2, so the tip lands at x ≈ 25.9.
        path.lineTo(x + (bottom - top) * 0.87f, (top + bottom) / 2);
        path.close();
        return path;
    }
}
