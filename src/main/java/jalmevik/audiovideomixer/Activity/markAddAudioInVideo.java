/*
 * Lets the user trim a video and an optional audio file on two range seek bars, preview them
 * together, and write an MKV with the video's first stream and the audio's first stream. onCreate
 * binds the views into fields, most of them static, and loads the video; the add button opens a
 * picker activity. On return, onResume reads markAddAudio.status and markAddAudio.audio_path and
 * builds the static MediaPlayer. Preview runs through performVideoViewClick, and StateObserver
 * polls the video every 50 ms to stop it at the right thumb. The create button runs
 * MixAudioToVideo, which passes an ffmpeg argument array to FFmpegcmd and then opens the player on
 * the new file.
 */
package jalmevik.audiovideomixer.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import markrobertson.videoapps.audiovideomixer.FFmpegcmd;

import jalmevik.audiovideomixer.R;
import jalmevik.audiovideomixer.model.markAddAudio;
import jalmevik.audiovideomixer.model.markVideoPlayerState;
import jalmevik.audiovideomixer.util.markFileUtils;

/**
 * Most view fields and mPlayer are static, so StateObserver, which is a static class, can reach
 * them without a reference to the activity.
 */
public class markAddAudioInVideo extends Activity {
    Context mContext;
    Handler handler = new Handler();
    ProgressDialog pd = null;
    String outputPath;
    /**
     * Posted by onPostExecute one second after mixing ends; opens the player on outputPath with
     * state "1", then ends the whole process with System.exit(0).
     */
    Runnable r = new Runnable() {

        @Override
        public void run() {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // Clears any other pending post of this same runnable, so the player is not launched
            // twice.
            handler.removeCallbacks(r);
            Intent i = new Intent(markAddAudioInVideo.this, markMyVideoPlayer.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("song", outputPath);
            i.putExtra("state", "1");
            startActivity(i);
            System.exit(0);
        }
    };

    Typeface typefaceTitle;
    ImageView toolbar_create, btn_back, imgScreen;
    private static TextView toolbar_title, textfilename;
    static LinearLayout lnr_imgbtnadd, lnr_audio_select;
    ImageView imgbtn_add, imgbtn_close;

    static View videoControlBtn;
    static markVideoSliceSeekBarH videoSliceSeekBar;
    static markAudioSliceSeekBar audioSliceSeekbar;
    static VideoView videoView;
    private static TextView tvAudTitle;
    /**
     * True while the button shows the pause icon; it is static and is reset to false wherever
     * playback is stopped.
     */
    static Boolean pauseIconShown = false;
    private static StateObserver videoStateObserver = new StateObserver();

    /**
     * Polls the video position every 50 ms while it plays, moves the progress thumbs on both seek
     * bars, and pauses everything once the video reaches the right end of its slice.
     */
    private static class StateObserver extends Handler  {
        private boolean alreadyStarted = false;

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        /**
         * alreadyStarted keeps at most one message pending, and a start between ticks drops the
         * pending observerWork, so repeated start calls never run parallel polling chains.
         */
        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                removeCallbacks(observerWork);
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so a later startVideoProgressObserving call can post again.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            if (mPlayer != null && mPlayer.isPlaying()) {
                audioSliceSeekbar.videoPlayingProgress(mPlayer.getCurrentPosition());
            }
            // For example, with the right thumb at 8000 ms, a tick at 7960 ms posts another tick,
            // but a tick at 8010 ms takes the else branch and pauses the preview.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoControlBtn.setVisibility(View.VISIBLE);
                    pauseIconShown = false;
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    audioSliceSeekbar.setSliceBlocked(false);
                    audioSliceSeekbar.removeVideoStatusThumb();
                }
            }
        }
    }

    private TextView textViewLeft, textViewRight;
    private TextView tvStartAudio;
    private static TextView tvEndAudio;
    private markVideoPlayerState videoPlayerState = new markVideoPlayerState();
    private boolean fbInterstitialDismissed = false;
    static MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.markact_vid_cropper);

        // Created and loaded here so it has time to load before the create button tries to show
        // it.
        mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();

        toolbar_create = findViewById(R.id.toolbar_create);
        toolbar_title = findViewById(R.id.toolbar_title);
        btn_back = findViewById(R.id.btn_back);

        typefaceTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), markFileUtils.appFontTitle);
        toolbar_title.setTypeface(typefaceTitle);

        // onResume treats status 1 as a chosen audio file, so both values are cleared and a new
        // screen starts without audio.
        markAddAudio.status = 0;
        markAddAudio.audio_path = "";
        pauseIconShown = false;

        mContext = this;

        lnr_imgbtnadd = findViewById(R.id.lnr_imgbtnadd);
        lnr_audio_select = findViewById(R.id.lnr_audio_select);
        imgbtn_add = findViewById(R.id.imgbtn_add);
        textfilename = findViewById(R.id.textfilename);

        FindByID();

        // After a configuration change the retained state supplies the file name and the slice
        // bounds, so the intent extras are read only on a first start.
        final Object lastState = getLastNonConfigurationInstance();
        if (lastState != null) {
            videoPlayerState = (markVideoPlayerState) lastState;
        } else {
            Bundle extras = getIntent().getExtras();

            // The "song" extra is required here; if it is absent the getString result is null and
            // the split below throws.
            videoPlayerState.setFilename(extras.getString("song"));

            // Shows only the last path segment, for example "clip.mp4" from
            // "/sdcard/DCIM/clip.mp4".
            String s[] = extras.getString("song").split("/");

            textfilename.setText(s[s.length - 1]);
            textfilename.setTypeface(typefaceTitle);
        }

        initVideoView();

        imgbtn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing is returned from this launch; the picker's choice reaches this screen
                // through the static markAddAudio fields, which onResume reads.
                startActivity(new Intent(markAddAudioInVideo.this, markRingdroidSelectActivity.class));
            }
        });

        imgbtn_close = findViewById(R.id.imgbtn_close);

        imgbtn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back to the no-audio layout: status 0 hides the create button and keeps
                // onResume from building a player again.
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.GONE);
                markAddAudio.status = 0;
                toolbar_create.setVisibility(View.GONE);

                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        videoControlBtn.setBackgroundResource(R.drawable.play);
                        videoControlBtn.setVisibility(View.VISIBLE);
                        pauseIconShown = false;
                    }
                }



                markAddAudio.audio_path = "";

                // Releases the audio player, playing or paused, so play cannot start it again.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }

            }
        });
        toolbar_create.setVisibility(View.GONE);

        // Pauses both players before mixing so the preview does not keep running behind the
        // progress dialog.
        toolbar_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the ad only if one has loaded; mixing starts either way.
                showAdmobInterstitial();
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                }
                if (mPlayer != null) {
                    mPlayer.pause();
                }

                new MixAudioToVideo().execute();

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                markAddAudio.status = 0;
                markAddAudio.audio_path = "";

                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;

                    Log.e("", "back  button working...");
                }

                finish();
            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return videoPlayerState;
    }

    /**
     * Must run before initVideoView, which uses videoView, the seek bars and the text views bound
     * here.
     */
    private void FindByID() {
        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);
        audioSliceSeekbar = findViewById(R.id.audioSeekBar);
        videoSliceSeekBar = findViewById(R.id.seekBar1);
        videoView = findViewById(R.id.videoView1);
        imgScreen = findViewById(R.id.ivScreen);
        videoControlBtn = findViewById(R.id.btnPlayVideo);

        tvStartAudio = findViewById(R.id.tvStartAudio);
        tvEndAudio = findViewById(R.id.tvEndAudio);
        tvAudTitle = findViewById(R.id.audio_name);
    }

    private void initVideoView() {
        // Runs each time a video path is set, including the second initVideoView call from
        // onResume, so the slice bounds are restored from videoPlayerState each time.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoSliceSeekBar.setSeekBarChangeListener(new markVideoSliceSeekBarH.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                        // While thumb 1 is being dragged, the preview jumps to the left progress
                        // so the user sees the new start frame.
                        if (videoSliceSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                        }

                        textViewLeft.setText(formatTimeUnit(leftThumb, true));
                        textViewRight.setText(formatTimeUnit(rightThumb, true));

                        textViewLeft.setTypeface(typefaceTitle);
                        textViewRight.setTypeface(typefaceTitle);
                        // These bounds are what MixAudioToVideo later reads, through getStart and
                        // getDuration, to cut the video.
                        videoPlayerState.setStart(leftThumb);
                        videoPlayerState.setStop(rightThumb);

                        // When the audio is playing, a change to the video slice restarts the
                        // audio from its own left thumb so the two stay aligned.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                            audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                            mPlayer.start();
                        }

                        // The video's own sound is muted inside this listener, so it takes effect
                        // from the first value change the bar reports.
                        mp.setVolume(0, 0);
                    }
                });
                // The slider range runs in milliseconds from 0 to the video duration.
                videoSliceSeekBar.setMaxValue(mp.getDuration());

                videoSliceSeekBar.setLeftProgress(videoPlayerState.getStart());

                videoSliceSeekBar.setRightProgress(videoPlayerState.getStop());

                videoSliceSeekBar.setProgressMinDiff(0);

                // Seeks a little past 0 so the view shows a frame instead of staying blank before
                // play.
                videoView.seekTo(100);

            }
        });

        videoView.setVideoPath(videoPlayerState.getFilename());

        videoControlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the audio before the toggle, so the isPlaying check in
                // performVideoViewClick finds it playing and moves it to its left thumb.
                if (mPlayer != null) {
                    mPlayer.start();
                }

                // pauseIconShown only tracks which icon to show. performVideoViewClick decides from
                // videoView.isPlaying() itself.
                if (pauseIconShown) {
                    videoControlBtn.setBackgroundResource(R.drawable.play);
                    pauseIconShown = false;
                } else {
                    videoControlBtn.setBackgroundResource(R.drawable.pause);
                    pauseIconShown = true;

                }

                performVideoViewClick();

            }
        });

        // After the video ends it is rewound to 0 and the button shows the play icon again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.seekTo(0);
                videoControlBtn.setBackgroundResource(R.drawable.play);
            }
        });
    }

    /**
     * Toggles the preview: pauses both players, or starts the video from the left thumb of its
     * slice and begins polling.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // Blocks slice edits while paused this way; StateObserver unblocks the slice when
            // playback stops at the slice end.
            videoSliceSeekBar.setSliceBlocked(true);
            videoSliceSeekBar.removeVideoStatusThumb();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();

            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                mPlayer.start();
            }

        }
    }

    /**
     * A new Facebook interstitial is loaded on each resume; it is scheduled to show after 3 s
     * until one has been dismissed, and after that never again for this instance.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadFBInterstitialAd();

        if (!fbInterstitialDismissed) {
            handler1.postDelayed(runnable, 3000);
        }

        try {
            // Status 1 means the picker left an audio path; any other value takes the else branch
            // and restores the no-audio layout.
            if (markAddAudio.status == 1) {
                toolbar_create.setVisibility(View.VISIBLE);
                // The previous player is released first, so picking a second file does not leave
                // two players open.
                if (mPlayer != null) {
                    mPlayer.release();
                }
                mPlayer = new MediaPlayer();
                videoControlBtn.setBackgroundResource(R.drawable.play);
                pauseIconShown = false;
                // Resets the video path, which runs the prepared callback again and restores the
                // slice from videoPlayerState.
                initVideoView();
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.VISIBLE);
                try {
                    // Only the file name part of the path is shown as the audio title.
                    String s[] = markAddAudio.audio_path.split("/");
                    tvAudTitle.setText(s[s.length - 1]);
                    tvAudTitle.setTypeface(typefaceTitle);
                    Log.v("audiopath", markAddAudio.audio_path);
                    mPlayer.setDataSource(markAddAudio.audio_path);

                    // prepare() is synchronous and blocks the UI thread until the file is ready.
                    mPlayer.prepare();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An audio file that cannot be prepared is dropped, and the no-audio layout returns.
                    mPlayer.release();
                    mPlayer = null;
                    markAddAudio.status = 0;
                    toolbar_create.setVisibility(View.GONE);
                    lnr_audio_select.setVisibility(View.GONE);
                    return;
                }
                // This callback sets up the audio seek bar from 0 to the full audio duration and
                // fills in the time labels.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mplayer) {

                        audioSliceSeekbar.setSeekBarChangeListener(new markAudioSliceSeekBar.SeekBarChangeListener() {

                            @Override
                            public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                                // Dragging thumb 1 moves the audio to the new start, and a playing
                                // video restarts from its own left thumb so both begin together.
                                if (audioSliceSeekbar.getSelectedThumb() == 1) {
                                    mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                                }

                                tvStartAudio.setText(formatTimeUnit(leftThumb, true));
                                tvEndAudio.setText(formatTimeUnit(rightThumb, true));

                                tvStartAudio.setTypeface(typefaceTitle);
                                tvEndAudio.setTypeface(typefaceTitle);

                                if (videoView != null) {
                                    if (videoView.isPlaying()) {
                                        videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                                        videoView.start();
                                        videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
                                        videoStateObserver.startVideoProgressObserving();
                                    }
                                }

                            }
                        });

                        audioSliceSeekbar.setMaxValue(mplayer.getDuration());

                        audioSliceSeekbar.setLeftProgress(0);

                        audioSliceSeekbar.setRightProgress(mplayer.getDuration());

                        audioSliceSeekbar.setProgressMinDiff(0);

                        tvStartAudio.setText("00:00");
                        try {
                            tvEndAudio.setText(formatTimeUnit1(mplayer.getDuration()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer m, int what, int extra) {

                        return true;
                    }
                });
            } else {
                // No audio chosen: the play icon is shown, the static selection is cleared and the
                // create button is hidden.
                videoControlBtn.setBackgroundResource(R.drawable.play);
                pauseIconShown = false;
                markAddAudio.status = 0;
                markAddAudio.audio_path = "";
                toolbar_create.setVisibility(View.GONE);
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("NewApi")
    public static String formatTimeUnit1(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));


    }

    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis, boolean nn) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

    }

    /**
     * Builds H:M:SS from integer division. For 3725000 ms with the flag set: hour 1, minutes 62,
     * seconds (3725000 - 3720000) / 1000 = 5, so "01:02:05"; without the flag it is "1:2:05".
     * Seconds are padded to two digits in both cases.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int hour = timeInMills / (1000 * 60 * 60);
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - (minutes * 60 * 1000)) / 1000;

        String time;
        time = ((display2DigitsInMinsSection && hour < 10) ? "0" : "") + hour + ":" + ((display2DigitsInMinsSection && minutes % 60 < 10) ? "0" : "") + (minutes % 60) + ":";
        if (seconds < 10) {
            time += "0";
        }

        time += seconds;

        return time;
    }

    /**
     * Runs ffmpeg off the UI thread; the dialog shown before it is dismissed by r, which
     * onPostExecute posts.
     */
    class MixAudioToVideo extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage("Adding Audio...");
            // Not cancelable, so the user cannot leave the dialog while ffmpeg runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The output folder sits under external storage and is named by the folder_name
            // string; mkdirs creates any missing parent folders.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File out_folders = new File(outputPath);

            if (!out_folders.exists()) {
                out_folders.mkdirs();
            }

            // The current time in milliseconds makes the file name differ from one run to the
            // next, for example Mix_<millis>.mkv.
            outputPath = out_folders.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mkv";

            // Whole seconds only: a start of 2500 ms becomes 2, so the cut can begin up to a
            // second earlier than the thumb.
            int videoStart = videoPlayerState.getStart() / 1000;

            int videoDuration = videoPlayerState.getDuration() / 1000;

            // Stays 0 when the audio seek bar is absent, so the audio is then taken from its
            // start.
            int audioStart = 0;
            if (audioSliceSeekbar != null) {
                audioStart = audioSliceSeekbar.getLeftProgress();
            }

            audioStart = audioStart / 1000;

            String inputVid = videoPlayerState.getFilename();

            // The first -ss and -t pick the video range and the second -ss the audio start; stream
            // 0:0 of the video and stream 1:0 of the audio are mapped and copied without
            // re-encoding, and the final -t trims the output to the video duration. The audio seek
            // bar's right thumb is not used, so the audio length follows the video slice.
            String cmd[] = new String[]{"ffmpeg", "-y", "-ss", String.valueOf(videoStart), "-t", String.valueOf(videoDuration), "-i", inputVid, "-ss", String.valueOf(audioStart), "-i", markAddAudio.audio_path, "-map", "0:0", "-map", "1:0", "-acodec", "copy", "-vcodec", "copy",  "-preset","ultrafast", "-ss", "0", "-t", String.valueOf(videoDuration), outputPath};
            // Its outcome is not checked; doInBackground returns true in every case.
            FFmpegcmd.videoprocmarkrobaudiovideomixxer(cmd);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Opening the player waits one second, while the media scan lets other apps find the
            // new .mkv file.
            handler.postDelayed(r, 1000);

            MediaScannerConnection.scanFile(mContext, new String[]{
                    outputPath
            }, new String[]{"video/x-matroska"}, null);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the static selection is then cleared and the audio player
        // released so no sound outlives the screen.
        super.onBackPressed();

        markAddAudio.status = 0;
        markAddAudio.audio_path = "";
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private InterstitialAd interstitialAdFB;

    /**
     * Any earlier ad object is destroyed before a new one replaces it, since onResume calls this
     * on each resume.
     */
    private void loadFBInterstitialAd() {
        if (interstitialAdFB != null) {
            interstitialAdFB.destroy();
        }
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // After a dismissal the next ad is loaded, the pending timed show is cancelled, and
            // the flag stops onResume from scheduling another.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdFB.loadAd();
                handler1.removeCallbacks(runnable);
                fbInterstitialDismissed = true;
            }
        });
        interstitialAdFB.loadAd();
    }

    Handler handler1 = new Handler();
    /**
     * Posted by onResume with a 3 s delay; it shows the ad only if one has finished loading by
     * then.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showFBInterstitial();
        }
    };

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    /**
     * Each time the ad is closed a new request is made, so another can be ready for the next
     * create tap.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return mInterstitialAd;
    }

    /**
     * Uses a default request with no extra targeting.
     */
    private void loadAdmobAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Showing is skipped while no ad has loaded yet, so the create button never waits for an
        // ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
