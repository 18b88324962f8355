/*
 * Draws and edits a two-thumb slice over 0..maxValue. Setters and drags clamp the thumbs, and each
 * change redraws and reports left and right to the listener, but only when the slice is non-empty.
 * Only drags keep progressMinDiff; the setters ignore it. Call setMaxValue before the progress
 * setters, since both clamp to the current maximum, and set the left thumb before the right, since
 * setRightProgress compares against it. The playing marker is separate: it is shown from
 * videoPlayingProgress until removeVideoStatusThumb.
 */
package jalmevik.audiovideomixer.Activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max milliseconds with two thumbs that choose a slice, and a marker at the playing
 * position. A drag moves the thumb nearer to the touch.
 */
public class markVideoSliceSeekBarH extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * These are the values getSelectedThumb reports, naming which thumb the current gesture moves.
     */
    private static final int SELECT_NONE = 0, SELECT_LEFT = 1, SELECT_RIGHT = 2;
    /**
     * Each thumb is drawn 2 × 6 = 12 px wide, centred on its position; this width plays no part in
     * touch handling.
     */
    private static final float THUMB_HALF_WIDTH = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    /**
     * Smallest gap kept between the thumbs during a drag, in the same units as maxValue.
     */
    private int progressMinDiff;
    private int selectedThumb = SELECT_NONE;
    private boolean sliceBlocked;
    private boolean showPlayingProgress;
    private int playingProgress;

    public markVideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Clamped to 0..maxValue but not against the right thumb: a left value at or past the
        // right one is stored, yet not reported, since notifySliceChanged skips empty slices.
        leftProgress = Math.max(0, Math.min(progress, maxValue));
        notifySliceChanged();
    }

    /** A value not above the left thumb puts the right thumb at the end of the range. */
    public void setRightProgress(int progress) {
        // Compared with the current left thumb, so set the left one first. With left 400,
        // setRightProgress(300) gives maxValue, while setRightProgress(500) gives 500.
        rightProgress = progress > leftProgress ? Math.min(progress, maxValue) : maxValue;
        notifySliceChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        showPlayingProgress = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        showPlayingProgress = false;
        invalidate();
    }

    private void notifySliceChanged() {
        invalidate();
        // Listeners only ever hear slices with right above left; the redraw happens either way.
        if (listener != null && rightProgress > leftProgress) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down event means the view gets none of that gesture's later events.
        // A zero width would divide by zero below.
        if (sliceBlocked || getWidth() == 0) {
            return false;
        }
        // The touch x becomes a fraction of the width, clamped to 0..1, so a finger past either
        // end pins to 0 or maxValue. With width 1000 and maxValue 60000, x 250 gives round(0.25 ×
        // 60000) = 15000.
        float fraction = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        int value = Math.round(fraction * maxValue);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearerLeft = Math.abs(value - leftProgress) < Math.abs(value - rightProgress);
                // Ties go to the right thumb unless the touch is left of the left thumb. So when
                // both thumbs sit at one value, a touch below it takes the left thumb and any
                // other touch takes the right.
                selectedThumb = nearerLeft || value < leftProgress ? SELECT_LEFT : SELECT_RIGHT;
                // The touched point is the thumb's new place, as in a move.
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_LEFT) {
                    // The left thumb stays in 0..right − progressMinDiff; with right 300 and a gap
                    // of 100, a drag to 900 stops at 200.
                    leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
                } else if (selectedThumb == SELECT_RIGHT) {
                    // The right thumb stays in left + progressMinDiff..maxValue; with left 200 and
                    // a gap of 100, a drag to 150 stops at 300.
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
                }
                notifySliceChanged();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb selected, later move events change neither thumb until the next
                // down picks one.
                selectedThumb = SELECT_NONE;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        // Pixels per unit. A zero maximum draws every thumb and the marker at x 0 instead of
        // dividing by zero. With width 1000 and maxValue 60000, a thumb at 15000 lands at x 250.
        float scale = maxValue > 0 ? width / maxValue : 0;
        float left = leftProgress * scale, right = rightProgress * scale;
        paint.setColor(Color.LTGRAY);
        // Track and slice fill the middle third of the height, while thumbs and marker span the
        // full height.
        canvas.drawRect(0, height / 3, width, height * 2 / 3, paint);
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
        canvas.drawRect(left, height / 3, right, height * 2 / 3, paint);
        paint.setColor(Color.DKGRAY);
        // The thumbs are drawn after the slice so they sit on top of it.
        canvas.drawRect(left - THUMB_HALF_WIDTH, 0, left + THUMB_HALF_WIDTH, height, paint);
        canvas.drawRect(right - THUMB_HALF_WIDTH, 0, right + THUMB_HALF_WIDTH, height, paint);
        if (showPlayingProgress) {
            paint.setColor(Color.RED);
            // The marker is not clamped to the slice or the bar; it is drawn 4 px wide wherever
            // playingProgress falls.
            float playing = playingProgress * scale;
            canvas.drawRect(playing - 2, 0, playing + 2, height, paint);
        }
    }
}
