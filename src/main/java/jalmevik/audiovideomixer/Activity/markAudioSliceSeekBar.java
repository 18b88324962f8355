package jalmevik.audiovideomixer.Activity;

import android.content.Context;
import android.util.AttributeSet;

/** The slice of the audio to lay under the video: the same bar as the video's. */
public class markAudioSliceSeekBar extends markVideoSliceSeekBarH {

    public markAudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
