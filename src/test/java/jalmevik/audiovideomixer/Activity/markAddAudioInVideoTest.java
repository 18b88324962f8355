/*
 * Checks the audio-into-video mixer screen under Robolectric. open starts it with a "song" extra,
 * then calls the video view's prepared listener by hand with a player whose duration is
 * registered. returnWithAudio pauses and resumes the screen, as coming back from the picker does,
 * then fires the audio player's prepared listener. The screen's views and players are read through
 * markAddAudioInVideo's static fields, and the audio choice travels through markAddAudio's static
 * fields, which tests set or check directly. One test runs the ffmpeg and ffprobe programs, which
 * must be installed and on the path.
 */
package jalmevik.audiovideomixer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import jalmevik.audiovideomixer.R;
import jalmevik.audiovideomixer.model.markAddAudio;

@RunWith(RobolectricTestRunner.class)
public class markAddAudioInVideoTest {
    private static final String SONG = "/sdcard/Movies/clip.mp4";
    private static final String TONE = "/sdcard/Music/tone.mp3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<markAddAudioInVideo> controller;
    private markAddAudioInVideo screen;

    /** Starts the screen as the host does, and has the platform report the video prepared. */
    private void open(String song, int durationMs) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), markAddAudioInVideo.class).putExtra("song", song);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // screen is live before the video is reported prepared.
        controller = Robolectric.buildActivity(markAddAudioInVideo.class, intent).setup();
        screen = controller.get();
        prepareVideo(song, durationMs);
    }

    private void prepareVideo(String song, int durationMs) throws IOException {
        // The duration must be registered before setDataSource, because the shadow player looks up
        // this source's media info there; MediaInfo's second argument is the preparation delay,
        // here 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(song);
        mp.prepare();
        // The screen learns the video's length from the player handed to its prepared listener, so
        // a player prepared on the same source makes it see durationMs.
        shadowOf(markAddAudioInVideo.videoView).getOnPreparedListener().onPrepared(mp);
    }

    /** Comes back to the screen from the picker, whose audio the platform reports prepared. */
    private void returnWithAudio(String path, int durationMs) {
        // Registered before the resume, since the screen sets up mPlayer on this path when it
        // resumes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Pausing and then resuming is what the screen goes through when the picker finishes and
        // it comes back to the front.
        controller.pause().resume();
        // mPlayer is read after the resume, so this fires the listener of the player made on this
        // return.
        shadowOf(markAddAudioInVideo.mPlayer).invokePreparedListener();
    }

    private void selectAudio(String path, int durationMs) {
        markAddAudio.audio_path = path;
        // The path is set before the status, in the picker's order; the screen acts on them at the
        // following resume.
        markAddAudio.status = 1;
        returnWithAudio(path, durationMs);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Drags the left thumb of a 60 s video to a quarter of the bar. */
    private void trimLeftToQuarter() {
        View bar = screen.findViewById(R.id.seekBar1);
        // A 1000 px wide layout makes each pixel stand for 60 ms of the 60 s slice bar.
        bar.layout(0, 0, 1000, 40);
        // The down at x 10 is 600 ms, far nearer the left thumb at 0 than the right one at 60000,
        // so it picks the left thumb.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // x 250 is round(0.25 × 60000) = 15000 ms, which is 00:15.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 250, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 20, 0));
    }

    @Test
    public void openingVideoShowsItsNameAndSlicesItWhole() throws IOException {
        open(SONG, 65000);

        // The name shown is the last part of the path.
        assertEquals("clip.mp4", text(R.id.textfilename));
        assertEquals("00:00", text(R.id.left_pointer));
        // 65000 ms is 1 min 5 s, shown as minutes and seconds with no hour part.
        assertEquals("01:05", text(R.id.right_pointer));
        assertEquals(0, markAddAudioInVideo.videoSliceSeekBar.getLeftProgress());
        assertEquals(65000, markAddAudioInVideo.videoSliceSeekBar.getRightProgress());
    }

    @Test
    public void draggingLeftThumbMovesLabelAndSeeksPreview() throws IOException {
        open(SONG, 60000);

        trimLeftToQuarter();

        assertEquals("00:15", text(R.id.left_pointer));
        // Moving the left thumb also seeks the preview to the new start.
        assertEquals(15000, markAddAudioInVideo.videoView.getCurrentPosition());
    }

    /** Stands in for the device's media library: two audio tracks. */
    public static class AudioTracks extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns match the picker's projection, so the adapter finds _ID and TITLE and
            // the click finds DATA; every query gets these two rows whatever it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{1, "Bell", "/sdcard/Music/bell.mp3"});
            cursor.addRow(new Object[]{2, "Tone", TONE});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedAudioShowsOnScreenAndTrimmedVideoSliceStays() throws IOException {
        open(SONG, 60000);
        trimLeftToQuarter();

        screen.findViewById(R.id.imgbtn_add).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(markRingdroidSelectActivity.class.getName(), pick.getComponent().getClassName());
        // Registering under "media", MediaStore's authority, routes the picker's audio query to
        // AudioTracks.
        Robolectric.setupContentProvider(AudioTracks.class, "media");
        markRingdroidSelectActivity picker = Robolectric.buildActivity(markRingdroidSelectActivity.class, pick).setup().get();
        // Position 1 is the second row, Tone, so its path must become the selection; the picker
        // does not use the view argument.
        picker.getListView().performItemClick(null, 1, 2);
        assertEquals(1, markAddAudio.status);
        assertEquals(TONE, markAddAudio.audio_path);
        assertTrue(picker.isFinishing());

        returnWithAudio(TONE, 10000);
        // The video is reported prepared again after the return, and the trimmed slice of
        // 15000–60000 must survive this rather than reset to the whole 0–60000.
        prepareVideo(SONG, 60000);

        assertEquals(View.VISIBLE, visibility(R.id.lnr_audio_select));
        assertEquals(View.VISIBLE, visibility(R.id.toolbar_create));
        assertEquals("tone.mp3", text(R.id.audio_name));
        assertEquals(0, markAddAudioInVideo.audioSliceSeekbar.getLeftProgress());
        assertEquals(10000, markAddAudioInVideo.audioSliceSeekbar.getRightProgress());
        // The audio bar spans the whole 10 s track, and its end label shows 00:10.
        assertEquals("00:10", text(R.id.tvEndAudio));
        assertEquals(15000, markAddAudioInVideo.videoSliceSeekBar.getLeftProgress());
        assertEquals(60000, markAddAudioInVideo.videoSliceSeekBar.getRightProgress());
    }

    @Test
    public void pickerWithoutTracksListsNothingAndLeavesSelection() {
        // As the screen leaves it when it opens.
        markAddAudio.status = 0;
        // No provider is registered in this test, so the picker's query finds no tracks and the
        // list is empty.
        markRingdroidSelectActivity picker = Robolectric.buildActivity(markRingdroidSelectActivity.class).setup().get();

        assertEquals(0, picker.getListAdapter().getCount());
        // Leaving without a tap must not set status, which only onListItemClick does.
        picker.onBackPressed();
        assertEquals(0, markAddAudio.status);
    }

    private static List<String> run(String... cmd) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Standard error is merged into the lines read, and closing standard input gives the child
        // end of input at once.
        process.getOutputStream().close();
        List<String> lines = new ArrayList<>();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        // A non-zero exit fails the test with the program's output as the message.
        assertEquals(String.join("\n", lines), 0, process.waitFor());
        return lines;
    }

    @Test
    public void createMixesVideoSliceWithAudioIntoMkvAndScansIt() throws Exception {
        String clip = new File(tmp.getRoot(), "clip.mp4").getPath();
        String tone = new File(tmp.getRoot(), "tone.mp3").getPath();
        // A 6 s H.264 test pattern at 10 frames per second, with a keyframe every 5 frames.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-c:v", "libx264", "-g", "5", clip);
        // A 10 s, 440 Hz sine tone as MP3, longer than the video.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-c:a", "libmp3lame", tone);
        open(clip, 6000);
        selectAudio(tone, 10000);
        // A task's background work now runs inline on the thread that executes it, and idling the
        // main looper then delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        screen.findViewById(R.id.toolbar_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The player opens through r, which ends the process.
        screen.handler.removeCallbacks(screen.r);

        // The mix must be the only file in the app's output folder under external storage.
        File[] mixes = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.folder_name)).listFiles();
        assertEquals(1, mixes.length);
        assertTrue(mixes[0].getName().matches("Mix_\\d+\\.mkv"));
        // ffprobe prints each stream's type and then the container's duration, one value per line.
        List<String> probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", mixes[0].getPath());
        assertEquals("video", probe.get(0));
        assertEquals("audio", probe.get(1));
        // Exactly one video and one audio stream are expected, and the length follows the 6 s
        // video rather than the 10 s tone, within half a second.
        assertEquals(3, probe.size());
        assertEquals(6.0, Double.parseDouble(probe.get(2)), 0.5);
        // The finished file must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mixes[0].getPath()));
    }

    @Test
    public void removingAudioOrGoingBackClearsSelection() throws IOException {
        open(SONG, 60000);
        selectAudio(TONE, 10000);
        View play = screen.findViewById(R.id.btnPlayVideo);
        // After two clicks the screen has an audio player, kept here to check that play cannot
        // restart it once the audio is removed.
        play.performClick();
        play.performClick();
        MediaPlayer paused = markAddAudioInVideo.mPlayer;

        screen.findViewById(R.id.imgbtn_close).performClick();
        assertEquals(0, markAddAudio.status);
        assertEquals("", markAddAudio.audio_path);
        assertEquals(View.GONE, visibility(R.id.lnr_audio_select));
        assertEquals(View.GONE, visibility(R.id.toolbar_create));
        // With the audio removed, play must not start the earlier audio player.
        play.performClick();
        assertFalse(paused.isPlaying());

        selectAudio(TONE, 10000);
        // Back clears the shared choice as well as finishing, so the next screen starts with no
        // audio.
        screen.findViewById(R.id.btn_back).performClick();
        assertEquals(0, markAddAudio.status);
        assertEquals("", markAddAudio.audio_path);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resumingAgainReleasesTheEarlierAudioPlayer() throws IOException {
        open(SONG, 60000);
        selectAudio(TONE, 10000);
        screen.findViewById(R.id.btnPlayVideo).performClick();
        MediaPlayer playing = markAddAudioInVideo.mPlayer;
        assertTrue(playing.isPlaying());

        // As when the screen comes back after an ad or another app.
        returnWithAudio(TONE, 10000);
        // A second return on the same path must not leave the first player playing alongside the
        // new one.
        assertFalse(playing.isPlaying());
    }

    @Test
    public void recreatedScreenKeepsTrimmedSlice() throws IOException {
        open(SONG, 60000);
        trimLeftToQuarter();

        // recreate destroys and rebuilds the activity, and the new one's video is then reported
        // prepared as on a fresh open.
        screen = controller.recreate().get();
        prepareVideo(SONG, 60000);

        // The trim to 15000 made before recreation must still be there afterwards, rather than the
        // whole 0–60000.
        assertEquals(15000, markAddAudioInVideo.videoSliceSeekBar.getLeftProgress());
        assertEquals(60000, markAddAudioInVideo.videoSliceSeekBar.getRightProgress());
    }

    @Test
    public void playerPlaysTheSong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), markMyVideoPlayer.class)
                .putExtra("song", "/sdcard/AudioVideoMixer/Mix_1.mkv").putExtra("state", "1");
        markMyVideoPlayer player = Robolectric.buildActivity(markMyVideoPlayer.class, intent).setup().get();

        // The VideoView is the only child of the content frame, where setContentView placed it.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("/sdcard/AudioVideoMixer/Mix_1.mkv", video.getVideoPath());
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void trackTimePadsMinutesWithinTheHour() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; with true the hour is shown, and minutes and
        // seconds are padded to two digits.
        assertEquals("01:02:05", markAddAudioInVideo.getTimeForTrackFormat(3725000, true));
    }
}
