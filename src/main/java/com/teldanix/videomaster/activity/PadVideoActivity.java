/*
 * Lets the user pick a video, preview it, and choose one black padding height to add equally above
 * and below it. The picker result reads the frame size and duration and sets a ratio that turns
 * the pad slider's screen pixels into video pixels. The process button passes the source path and
 * pixel padding to a background service and opens the banner editor with the padded size. While
 * the preview plays, a handler runnable polls the player every 100 ms to update the time labels
 * and position bar; pause, seeking, completion and destroy remove it. A separate FFmpeg path
 * builds a pad filter command and shows a dialog whose progress and remaining-time text are parsed
 * from FFmpeg's output; on success it opens the banner editor.
 */
package com.teldanix.videomaster.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.makebanner.EditBannerActivity;
import com.teldanix.videomaster.service.VideoPadService;
import com.teldanix.videomaster.view.MyVideoView;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.garbevio.huy.utils.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as both the video view's play/pause listener and the click listener for the preview, so
 * every tap route reaches the same toggle.
 */
public class PadVideoActivity extends AppCompatActivity implements MyVideoView.PlayPauseListner, View.OnClickListener {
    private static final String TAG = PadVideoActivity.class.getName();
    @BindView(R.id.sb_pad)
    SeekBar sb_pad;
    @BindView(R.id.tv_pad_number)
    TextView tvPadNumber;
    /**
     * Video pixels per screen pixel of the preview's height. It is 1.0 until a video is read, so
     * slider pixels equal video pixels; for example, a 1080-high video in a 540-px view gives 2.0.
     */
    private float ratio = 1.0f;
    /**
     * Padding in video pixels for each of top and bottom; it is sent to the service and editor and
     * doubled for the output height.
     */
    private int realPx = 0;
    private String selectedVideoPath;
    private Uri selectedVideoUri;
    /**
     * Preview height read when a video is picked; it is the divisor for ratio.
     */
    private int heightOnScreen = 0;
    private int realWidth = 0;
    private int realHeight = 0;
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.view_bottom)
    View viewBottom;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.MyvideoView)
    MyVideoView myVideoView;
    @BindView(R.id.tvStartDuration)
    TextView tvDuration;
    @BindView(R.id.tvEndDuration)
    TextView tvEndDuration;
    @BindView(R.id.VideoSeekbar)
    SeekBar SbVideo;
    private Long CaptureTime = 0L;
    /**
     * Set on playback completion and cleared on start; while true, the runnable stops rescheduling
     * itself.
     */
    private boolean Complate;
    private Handler handler = new Handler();
    private int currentVideoDuration;
    /**
     * Reschedules itself every 100 ms until Complate is set or its callbacks are removed;
     * updateProgressBar is the only outside code that posts it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (!Complate) {
                currentVideoDuration = myVideoView.getCurrentPosition();
                CaptureTime += 100;
                tvDuration.setText(FileUtils.getDuration(myVideoView.getCurrentPosition()));
                tvEndDuration.setText(FileUtils.getDuration(myVideoView.getDuration()));
                SbVideo.setProgress(currentVideoDuration);
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Last speed= value seen in FFmpeg output, kept between progress lines because not every line
     * carries one.
     */
    private float lastSpeed;
    /**
     * Whole seconds; while it is zero, progress and estimate updates are skipped.
     */
    private long videoLengthInSec;
    private int notification_id = 112;
    /**
     * Output path of the FFmpeg run, deleted again when the user cancels.
     */
    private String destTempVideoPath;
    private FFmpeg ffmpeg;
    private Dialog videoProcessdialog;
    private TextView process_txt;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before uploadVideo and addEvent run, because both use the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_video);
        StatusBarUtil.setStatusBarGradiant(this, R.drawable.gradient_seablue);
        ButterKnife.bind(this);
        // The video chooser opens as soon as the screen is created.
        uploadVideo();
        addEvent();
        // A load failure shows a dialog whose only button closes this screen.
        loadFFMpegBinary();
    }

    private void addEvent() {
        // Reopening the chooser replaces the current video and its metadata once a new pick
        // succeeds.
        UtilTouch.getInstance().setOnCustomTouchViewScaleNotOther(findViewById(R.id.uploadVideo), (v, event) -> {
            uploadVideo();
        });

        UtilTouch.getInstance().setOnCustomTouchViewScaleNotOther(findViewById(R.id.process_video), (v, event) -> {
            // The URI is null until a pick succeeds, and is reset to null when reading the
            // metadata fails.
            if (selectedVideoUri != null) {
                Intent iService = new Intent(getApplicationContext(), VideoPadService.class);
                iService.putExtra("srcPath", selectedVideoPath);
                iService.putExtra("realPx", realPx);
                startService(iService);
                Intent iNext = new Intent(PadVideoActivity.this, EditBannerActivity.class);
                iNext.putExtra("srcPath", selectedVideoPath);
                iNext.putExtra("width", realWidth);
                // Output height is the video height plus the padding twice; for example, 720 + 2 ×
                // 50 = 820.
                iNext.putExtra("height", realHeight + realPx * 2);
                iNext.putExtra("pad", realPx);
                startActivity(iNext);
            } else {
                Snackbar.make(findViewById(R.id.root_layout), "Please upload a video", 4000).show();
            }
        });
        // The initial limit of 200 screen pixels is replaced by 200 / ratio once a video is read,
        // so realPx tops out near 200 video pixels; with ratio 2 the max is 100 and realPx reaches
        // 200.
        sb_pad.setMax(200);
        sb_pad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One value sets both bands and the label, so top and bottom padding always stay
                // equal. The bands are on screen, so they take the screen pixels; the label shows
                // the video pixels.
                realPx = (int) (progress * ratio);
                viewTop.getLayoutParams().height = progress;
                viewTop.requestLayout();
                viewBottom.getLayoutParams().height = progress;
                viewBottom.requestLayout();
                tvPadNumber.setText(realPx + " px");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        myVideoView.setOnPlayPauseListner(this);
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.seekTo(100);
                // The bar works in milliseconds, the same unit as getCurrentPosition, so the
                // runnable can set progress without converting.
                SbVideo.setMax(mp.getDuration());
                progressToTimer(mp.getDuration(), mp.getDuration());
                tvDuration.setText(FileUtils.getDuration(mp.getCurrentPosition()));
                tvEndDuration.setText(FileUtils.getDuration(mp.getDuration()));
            }
        });
        findViewById(R.id.ClickVideo).setOnClickListener(this);
        myVideoView.setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);


        SbVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling is stopped during a drag so a tick cannot move the thumb under the
                // user's finger.
                handler.removeCallbacks(runnable);
                currentVideoDuration = progressToTimer(seekBar.getProgress(), myVideoView.getDuration());
                // Progress is already in milliseconds and goes to seekTo unchanged.
                myVideoView.seekTo(seekBar.getProgress());
                // Polling resumes only if the video is playing; a paused preview stays idle.
                if (myVideoView.isPlaying()) {
                    updateProgressBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });


        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The flag also stops a tick that was already queued, and both labels then show
                // the full length.
                Complate = true;
                handler.removeCallbacks(runnable);
                tvDuration.setText(FileUtils.getDuration(mp.getDuration()));
                tvEndDuration.setText(FileUtils.getDuration(mp.getDuration()));

            }
        });

    }

    private void uploadVideo() {
        // setAction replaces the pick action with a get-content request for any video type;
        // request code 100 is the one onActivityResult checks.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Sellect Video"), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick or another request code leaves the previous video and its values in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                selectedVideoUri = intent.getData();
                // The file path, not the URI, is what the metadata reader, service and FFmpeg
                // command use.
                selectedVideoPath = com.teldanix.videomaster.util.FileUtils.getPath(this, selectedVideoUri);
                myVideoView.setVideoURI(selectedVideoUri);
                // The view's height at this moment becomes the ratio's divisor.
                heightOnScreen = myVideoView.getHeight();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // A failure here is logged and drops the pick, so processing asks for another
                // video instead of using the previous size, ratio and length.
                try {
                    retriever.setDataSource(selectedVideoPath);
                    Bitmap bmp = retriever.getFrameAtTime();
                    // The size of a decoded frame gives the real video dimensions.
                    realHeight = bmp.getHeight();
                    realWidth = bmp.getWidth();
                    // For example, a 1920-high frame in a 960-px view gives 2.0.
                    ratio = realHeight * 1.0f / heightOnScreen;
                    sb_pad.setMax((int) (200 / ratio));
                    String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Truncated to whole seconds: 12,800 ms becomes 12.
                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(durationMs));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    selectedVideoUri = null;
                } finally {
                    try {
                        // Release runs whether or not reading succeeded; the catch matches the
                        // IOException that release declares.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoPause() {
        if (handler != null && runnable != null) {
            // Pausing stops polling so the labels freeze at the paused position.
            handler.removeCallbacks(runnable);
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        // fillAfter keeps the icon fully opaque after the fade-in ends.
        fadeIn.setFillAfter(true);
        ivPlayPause.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @Override
    public void onVideoPlay() {
        // Playback restarts the polling loop before the icon fades out.
        updateProgressBar();
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        ivPlayPause.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After fading out, the icon is also made invisible.
                ivPlayPause.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable cannot touch views after destroy.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    public void updateProgressBar() {
        try {
            // Removing first leaves one pending tick, so repeated calls never run parallel loops.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(runnable, 100);
    }

    public int progressToTimer(int progress, int totalDuration) {
        // Treats progress as a percentage of the whole seconds and returns milliseconds rounded
        // down to a second: progress 50 with 9,500 ms gives 9 s, 4.5, truncated to 4, returned as
        // 4000.
        return (int) (progress / 100.0 * (totalDuration / 1000)) * 1000;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ClickVideo:
            case R.id.MyvideoView:
            case R.id.ivPlayPause:
                if (myVideoView.isPlaying()) {
                    myVideoView.pause();
                } else {
                    myVideoView.start();
                    // Clearing the flag lets the runnable keep rescheduling after a replay from
                    // the end.
                    Complate = false;
                }
                break;
        }

    }


    private void executePadVideoCommand() {
        File moviesDir = FileUtils.TEMP_DIRECTORY;
        // The temp directory is created if it is missing.
        if (!moviesDir.exists()) {
            moviesDir.mkdirs();

        }

        // A fixed name means each run writes over the last output, which -y allows without a
        // prompt.
        String filePrefix = ".pad_video";
        String fileExtn = ".mp4";

        File dest = new File(moviesDir, filePrefix + fileExtn);
        Log.d(TAG, "startTrim: src: " + selectedVideoPath);
        Log.d(TAG, "startTrim: dest: " + dest.getAbsolutePath());
        destTempVideoPath = dest.getAbsolutePath();
        // The pad filter keeps the width, adds realPx twice to the height and places the video at
        // y = realPx, so the bands are equal; for example, 1280×720 with 40 becomes 1280×800.
        // Video is re-encoded with libx264 and audio is copied.
        String[] complexCommand = {"-y", "-i", selectedVideoPath, "-vcodec",
                "libx264", "-vf", "pad=width=" + realWidth + ":height=" + (realHeight + realPx * 2) + ":x=0:y=" + realPx + ":color=black", "-acodec", "copy",
                destTempVideoPath};

        execFFmpegBinary(complexCommand);
    }

    //fungsi jalannya cmd
    private void execFFmpegBinary(String[] command) {
        try {
            // onStart opens the dialog, onProgress updates it, and onSuccess or onFailure
            // dismisses it.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    if (videoProcessdialog != null) {
                        if (videoProcessdialog.isShowing()) {
                            videoProcessdialog.dismiss();
                        }
                    }

                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);
                    if (videoProcessdialog != null) {
                        if (videoProcessdialog.isShowing()) {
                            videoProcessdialog.dismiss();
                        }
                    }
                    // Unlike the process button path, this intent carries no source path.
                    Intent intent = new Intent(PadVideoActivity.this, EditBannerActivity.class);
                    intent.putExtra("width", realWidth);
                    intent.putExtra("height", realHeight + realPx * 2);
                    intent.putExtra("pad", realPx);
                    startActivity(intent);
                }

                @Override
                public void onProgress(String message) {
                    Log.d("FFmpeg", "" + message);
                    //  time=00:00:03.02
                    Pattern timePattern = Pattern.compile("(?<=time=)\\d+:\\d{2}:\\d{2}\\.\\d+");
                    Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                    // Matches the size= value ending in kB; the whitespace and kB are stripped
                    // before parsing.
                    Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");

                    String match = new Scanner(message).findWithinHorizon(timePattern, 0);
                    Matcher speedMatcher = speedPattern.matcher(message);
                    if (speedMatcher.find()) {
                        lastSpeed = Float.parseFloat(speedMatcher.group(0));
                    }

                    Matcher sizeMatcher = sizePattern.matcher(message);
                    int size = 0;
                    if (sizeMatcher.find()) {
                        size = Integer.parseInt(sizeMatcher.group(0).replaceAll("\\s", "").replaceAll("kB", ""));
                    }

                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        if (videoLengthInSec != 0) {
                            // Elapsed seconds over length, as a percentage: 00:00:06.50 of a
                            // 13-second video gives 6.5 / 13 × 100 = 50.
                            float showProgress = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60)
                                    + (Float.parseFloat(matchSplit[2]))) / videoLengthInSec * 100;
                            // Remaining seconds divided by the last speed: 13 − 6.5 = 6.5 at speed
                            // 2.0 is 3.25 s, which becomes 3250 ms and shows as 03s.
                            String timeTaken = calculateTimeEstimation(Math.abs((videoLengthInSec - ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60)
                                    + (Float.parseFloat(matchSplit[2])))))
                                    , lastSpeed);
                            if (size <= 0) {  //if video size is 0 ,it seems to be processing in buffer.
                                timeTaken = getResources().getString(R.string.estimated_time) + "-" + getResources().getString(R.string.please_wait);
                            } else {
                                timeTaken = getResources().getString(R.string.estimated_time) + " - " + timeTaken;
                            }
                            process_txt.setText(timeTaken);
                            progressBar.setProgress((int) showProgress);
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                    // The dialog is built here, so process_txt and progressBar exist only after
                    // FFmpeg starts.
                    processvideoWithDialog();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // do nothing for now
        }

    }

    private String calculateTimeEstimation(float estimatedTime, float speed) {
        // Remaining media seconds divided by speed give wall-clock seconds, converted to
        // milliseconds.
        long estMiliSec = (long) (1000 * (estimatedTime / speed));
        return msToString(estMiliSec);
    }

    /**
     * Formats with zero-padded minutes and seconds, dropping the leading zero parts: 3,725,000 ms
     * gives 1h 02m 05s, 65,000 gives 1m 05s, and 4000 gives 04s.
     */
    public static String msToString(long duration) {
        long secondsCount = duration / 1000;
        long hr = secondsCount / 3600;
        long mins = (secondsCount / 60) % 60;
        long secs = secondsCount % 60;
        String minutes;
        if (mins == 0) {
            minutes = "00";
        } else if (mins < 10) {
            minutes = "0" + mins;
        } else {
            minutes = "" + mins;
        }
        String seconds;
        if (secs == 0) {
            seconds = "00";
        } else if (secs < 10) {
            seconds = "0" + secs;
        } else {
            seconds = "" + secs;
        }
        String newTime;
        if (hr > 0) {
            newTime = hr + "h " + minutes + "m " + seconds + "s";
        } else {
            if (mins > 0) {
                newTime = mins + "m " + seconds + "s";
            } else {
                newTime = seconds + "s";
            }
        }
        return newTime;
    }

    private void loadFFMpegBinary() {
        try {
            // An existing instance is reused; only the first call fetches one.
            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
            // Loading reports back through the handler; onFailure shows the same dialog as an
            // unsupported device.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d(TAG, "EXception no controlada : " + e);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, and OK finishes the activity, so the screen cannot be
        // used without FFmpeg.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PadVideoActivity.this.finish();
                    }
                })
                .create()
                .show();
    }


    private void processvideoWithDialog() {
        // Each call builds a new dialog and rebinds the progress fields to it.
        videoProcessdialog = new Dialog(this);
        videoProcessdialog.setContentView(R.layout.video_process_dialog_2);
        videoProcessdialog.setCancelable(false);
        process_txt = videoProcessdialog.findViewById(R.id.process_txt);
        progressBar = videoProcessdialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Button btn_notify = videoProcessdialog.findViewById(R.id.btn_notify);
        btn_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                videoProcessdialog.dismiss();
            }
        });
        // Hiding this row leaves the notify button unreachable.
        videoProcessdialog.findViewById(R.id.layout_btn_notify).setVisibility(View.GONE);
        Button btnCancel = videoProcessdialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running command is stopped before its partial output is deleted.
                if (ffmpeg != null) {
                    if (ffmpeg.isFFmpegCommandRunning()) {
                        ffmpeg.killRunningProcesses();
                    }
                }
                videoProcessdialog.dismiss();
                try {
                    // The path is parsed as a URI only so deleteFile can read the same path back
                    // with getPath.
                    deleteFile(Uri.parse(destTempVideoPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        videoProcessdialog.show();
    }

    /**
     * Returns false when the file does not exist or cannot be deleted; after an attempted delete,
     * the media scanner is told to rescan the path.
     */
    private boolean deleteFile(Uri uri) {
        boolean deletedRow = false;
        File file = new File(uri.getPath());
        if (file.exists()) {
            deletedRow = file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return deletedRow;
    }
}
