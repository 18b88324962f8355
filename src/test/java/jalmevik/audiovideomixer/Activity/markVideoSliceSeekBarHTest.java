/*
 * Drives the slice bar directly, with no screen around it. Each test sets thumbs or sends touches,
 * then compares the "left-right" strings the listener recorded, in order.
 */
package jalmevik.audiovideomixer.Activity;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class markVideoSliceSeekBarHTest {
    private markVideoSliceSeekBarH bar;
    private final List<String> heard = new ArrayList<>();

    /** A bar 1000 px wide over 0..1000 ms, so a touch at x lands on x ms. */
    @Before
    public void setUp() {
        bar = new markVideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(1000);
        bar.setSeekBarChangeListener((left, right) -> heard.add(left + "-" + right));
    }

    private void touch(int action, float x) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void rightValueAtOrBelowLeftGoesToEndAndEmptySliceIsNotHeard() {
        bar.setLeftProgress(0);
        bar.setRightProgress(0);
        bar.setLeftProgress(400);
        bar.setRightProgress(300);

        // Setting left to 0 first is not heard, since 0–0 is empty. Right 0 is not above left 0,
        // so it goes to 1000. Right 300 under left 400 also goes to 1000 and is heard again.
        assertEquals(Arrays.asList("0-1000", "400-1000", "400-1000"), heard);
    }

    @Test
    public void dragMovesNearerThumbKeepingMinDistanceWithinRange() {
        bar.setLeftProgress(200);
        bar.setRightProgress(800);
        bar.setProgressMinDiff(100);
        heard.clear();

        touch(MotionEvent.ACTION_DOWN, 700);
        assertEquals(2, bar.getSelectedThumb());
        touch(MotionEvent.ACTION_MOVE, 150);
        touch(MotionEvent.ACTION_UP, 150);
        assertEquals(0, bar.getSelectedThumb());
        touch(MotionEvent.ACTION_DOWN, 180);
        assertEquals(1, bar.getSelectedThumb());
        touch(MotionEvent.ACTION_MOVE, 900);
        touch(MotionEvent.ACTION_MOVE, -50);

        // Down at 700 is 100 from the right thumb at 800 but 500 from the left, so it moves right
        // to 700. The move to 150 stops at 200 + 100 = 300. Down at 180 is 20 from the left thumb
        // and moves it to 180. The move to 900 stops at 300 − 100 = 200, and −50 clamps to 0.
        assertEquals(Arrays.asList("200-700", "200-300", "180-300", "200-300", "0-300"), heard);
    }

    @Test
    public void blockedSliceIgnoresTouches() {
        bar.setRightProgress(1000);
        bar.setSliceBlocked(true);
        heard.clear();

        // While the slice is blocked nothing moves and nothing is heard, even though the right
        // thumb was set.
        touch(MotionEvent.ACTION_DOWN, 500);

        assertEquals(0, bar.getLeftProgress());
        assertEquals(0, heard.size());
    }
}
