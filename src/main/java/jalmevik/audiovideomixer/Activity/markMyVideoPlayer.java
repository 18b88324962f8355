/*
 * Shows a single video. A VideoView made in code is the whole content view, with a MediaController
 * for pausing and seeking, and playback begins as soon as onCreate has set the path.
 */
package jalmevik.audiovideomixer.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video file given in the "song" extra, with playback controls. */
public class markMyVideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("song"));
        videoView.start();
    }
}
