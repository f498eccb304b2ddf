/*
 * Pads a video with a black band above and below it, each band `realPx` pixels tall, by running
 * FFmpeg inside a started Android service. `onStartCommand` stores the source path and band size.
 * `createVideo` then reads the width, height, rotation and duration, and `loadBinary` prepares
 * FFmpeg. Only the load's success callback runs `executePadVideoCommand`, which builds the command
 * for `execFFmpegBinary`. FFmpeg progress lines are parsed into a percentage and a time estimate.
 * Progress and results go out through `publishProgress` as broadcasts posted on the main thread,
 * and the static `isVideoReady` flag is cleared at each start and set when FFmpeg succeeds.
 */
package com.teldanix.videomaster.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.LauncherActivity;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pads a video with black bars above and below it using FFmpeg.
 */
public class VideoPadService extends Service {
    // internal value
    private static final String TAG = VideoPadService.class.getName();
    /**
     * Static and public, so it can be read without a reference to the service; `onStartCommand`
     * clears it and only the FFmpeg success callback sets it.
     */
    public static boolean isVideoReady = false;

    private String srcPath; // input path
    /**
     * Null until `executePadVideoCommand` runs, so a failure broadcast sent before that carries a
     * null path.
     */
    private String destTempVideoPath; // output path
    // analysis
    private long videoLengthInSec;
    private FFmpeg ffmpeg;
    /**
     * Kept across progress lines, because a line without a speed field leaves the last parsed
     * value in place.
     */
    private float lastSpeed;// FFMPEG analyze speed

    /**
     * Height in pixels of each black band; it defaults to 100 when the start intent has no
     * `realPx` extra.
     */
    private int realPx = 0;

    /**
     * Posts to the main looper so the broadcast is sent from the main thread whatever thread calls
     * this; `max` is always 100 and `progress` is a percentage, for example 25.0 or 50 for a
     * failure.
     */
    private void publishProgress(final float progress, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    Intent intent = new Intent("myBroadcastPadVideo");
                    intent.putExtra("progress", progress);
                    intent.putExtra("max", 100);
                    intent.putExtra("message", message);
                    intent.putExtra("pathVideo", destTempVideoPath);
                    getApplicationContext().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = MyApplication.getInstance();
    }

    /**
     * Called by startService() from Activity and Fragment
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        srcPath = intent.getStringExtra("srcPath");
        realPx = intent.getIntExtra("realPx", 100);

        // Cleared before each new job so a result from an earlier run is not taken as ready.
        isVideoReady = false;
        createVideo();
        // If the process is killed before `stopSelf`, the system restarts the service and
        // redelivers this intent, so the whole job runs again from `createVideo`.
        return START_REDELIVER_INTENT;
    }

    /**
     * custom log
     *
     * @param msg
     */
    public void showLog(String msg) {
        Log.v("PadVideo", msg);
    }

    /**
     * Width of the source video
     */
    private int realWidth;

    /**
     * Height of the source video
     */
    private int realHeight;

    /**
     * This is start of the validate video
     */
    private void createVideo() {
        // A null or missing path is reported as failed, with no FFmpeg run.
        if (srcPath == null || !new File(srcPath).exists()) {
            publishProgress(50, "Failed");
            stopSelf();
            return;
        }
        // 1. Get size and duration of video
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(srcPath);

        showLog("Path : " + srcPath);

        // `extractMetadata` returns null for a file without a video track, and `Integer.valueOf`
        // then throws `NumberFormatException`.
        realWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        showLog("Width : " + realWidth);

        realHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        showLog("Height : " + realHeight);
        // FFmpeg turns a rotated recording upright, so its sides swap.
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // For example, a 1920x1080 recording tagged with rotation 90 is treated as 1080 wide and
        // 1920 high.
        if ("90".equals(rotation) || "270".equals(rotation)) {
            int width = realWidth;
            realWidth = realHeight;
            realHeight = width;
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(srcPath)));
        int duration = mp.getDuration();
        mp.release();
        // Truncates, so 59999 ms becomes 59 s and a clip under one second becomes 0, which
        // disables progress updates.
        videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(duration);
        showLog("Duration : " + videoLengthInSec);

        // Everything after this runs through asynchronous FFmpeg callbacks, so this method returns
        // before padding starts.
        loadBinary(); // load binary -> executePadVideoCommand
    }

    /**
     * Step1: Load FFmpeg binary
     */
    public void loadBinary() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.v("MergingVideo", "Start Load Binary : ");
                }

                @Override
                public void onFailure() {
                    // The activity is started from a service context, which requires
                    // `FLAG_ACTIVITY_NEW_TASK`.
                    startActivity(new Intent(getApplicationContext(), LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    Toast.makeText(getApplicationContext(), "Fast Video Compressor is not compatible with the mobile",
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    Log.v("MergingVideo", "Success Load Binary : ");
                    // The pad command runs only after the binary is loaded, because it needs the
                    // loaded `ffmpeg` instance.
                    executePadVideoCommand();
                }

                @Override
                public void onFinish() {
                    Log.v("MergingVideo", "Finish Load Binary : ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
            publishProgress(50, "Failed");
            stopSelf();
        }
    }

    /**
     * Step2: Execute command line
     */
    private void executePadVideoCommand() {
        File moviesDir = FileUtils.TEMP_DIRECTORY;
        if (!moviesDir.exists()) {
            moviesDir.mkdirs();
        }
        String filePrefix = ".pad_video";
        String fileExtn = ".mp4";

        // The name is fixed, so each run overwrites the previous output, and the `-y` flag lets
        // FFmpeg replace the file without asking.
        File dest = new File(moviesDir, filePrefix + fileExtn);
        Log.d(TAG, "startTrim: src: " + srcPath);
        Log.d(TAG, "startTrim: dest: " + dest.getAbsolutePath());

        destTempVideoPath = dest.getAbsolutePath();
        // For a 1280x720 source with `realPx` 100, the filter is
        // pad=width=1280:height=920:x=0:y=100:color=black, which puts the frame 100 px down on a
        // black canvas; video is re-encoded with libx264 because of the filter, while audio is
        // copied unchanged.
        String[] complexCommand = { "-y", "-i", srcPath, "-vcodec", "libx264", "-vf",
                "pad=width=" + realWidth + ":height=" + (realHeight + realPx * 2) + ":x=0:y=" + realPx + ":color=black",
                "-acodec", "copy", destTempVideoPath };
        execFFmpegBinary(complexCommand);
    }

    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);

                    publishProgress(50, "Failed");
                    // Removes any partial output so a failed run leaves no file at the temp path.
                    if (destTempVideoPath != null)
                        deleteFileUri(Uri.parse(destTempVideoPath));
                    stopSelf();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "SUCCESS with output : " + s);

                    publishProgress(100, "finish step 1");
                    isVideoReady = true;
                    // Stopping the service leads to `onDestroy`, which also asks FFmpeg to kill
                    // running processes.
                    stopSelf();
                }

                @Override
                public void onProgress(String message) {
                    Log.d("FFmpeg", "" + message);
                    // Matches a value such as 00:01:23.45 that follows `time=`.
                    Pattern timePattern = Pattern.compile("(?<=time=)\\d+:\\d{2}:\\d{2}\\.\\d+");
                    // Matches a number such as 2.5 that follows `speed=`, leaving out the trailing
                    // x.
                    Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                    // For "size=    1024kB time=", the match is "    1024kB " followed by a space;
                    // the whitespace and "kB" removals below reduce it to 1024.
                    Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");

                    // A horizon of 0 lets the `Scanner` search the whole message.
                    String match = new Scanner(message).findWithinHorizon(timePattern, 0);

                    Matcher speedMatcher = speedPattern.matcher(message);
                    if (speedMatcher.find()) {
                        lastSpeed = Float.parseFloat(speedMatcher.group(0));
                    }
                    Matcher sizeMatcher = sizePattern.matcher(message);
                    int sizeKB = 0;
                    if (sizeMatcher.find()) {
                        String mSize = sizeMatcher.group(0);
                        mSize = mSize.replaceAll("\\s", "");
                        mSize = mSize.replaceAll("kB", "");
                        sizeKB = Integer.parseInt(mSize);
                    }

                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        // For time=00:00:30.00 on a 120 s video, progress is 100 * 30 / 120 = 25.
                        if (videoLengthInSec != 0) {
                            float showProgress = 100
                                    * (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60
                                            + Float.parseFloat(matchSplit[2]))
                                    / videoLengthInSec;

                            // The remaining media time is 120 - 30 = 90 s; at speed 2.0 it becomes
                            // 45 s of wall time, formatted as "45s".
                            final String timeTaken = calculateTimeEstimation(Math.abs(videoLengthInSec
                                    - (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60
                                            + Float.parseFloat(matchSplit[2]))),
                                    lastSpeed);
                            String status;
                            // Until FFmpeg reports a size above zero, the status shows the
                            // please-wait text instead of a time estimate.
                            if (sizeKB <= 0) {
                                status = getResources().getString(R.string.estimated_time) + "-"
                                        + getResources().getString(R.string.please_wait);
                            } else {
                                status = getResources().getString(R.string.estimated_time) + " - " + timeTaken;
                            }

                            publishProgress(showProgress, status);
                        }
                    }
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Finished command : ffmpeg " + command);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            publishProgress(50, "Failed");
            stopSelf();
        }
    }

    /**
     * This method call to calculate time estimate from FFMPEG process, the purpose
     * is feedback to user
     */
    private String calculateTimeEstimation(float estimatedTime, float speed) {
        // Divides the media seconds left by FFmpeg's speed multiplier to get wall-clock seconds,
        // then scales to milliseconds for `msToString`.
        return msToString((long) (1000 * (estimatedTime / speed)));
    }

    /**
     * Drops sub-second parts and does not cap hours: 3725000 ms gives "1h 02m 05s", 125000 ms
     * gives "2m 05s" with unpadded minutes, and 5000 ms gives "05s".
     */
    public static String msToString(long ms) {
        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;
        String minsString = (mins == 0) ? "00" : ((mins < 10) ? "0" + mins : "" + mins);
        String secsString = (secs == 0) ? "00" : ((secs < 10) ? "0" + secs : "" + secs);
        if (hours > 0) {
            return hours + "h " + minsString + "m " + secsString + "s";
        } else if (mins > 0) {
            return mins + "m " + secsString + "s";
        } else {
            return secsString + "s";
        }
    }

    /**
     * A plain absolute path parsed as a Uri has no scheme, so `getPath` returns the same path;
     * returns false when the file does not exist, and otherwise tells the media scanner about the
     * removed file.
     */
    private boolean deleteFileUri(Uri uri) {
        File file = new File(uri.getPath());
        boolean deleted;
        if (file.exists()) {
            deleted = file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else
            deleted = false;
        return deleted;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (ffmpeg != null) {
            // Stops an FFmpeg job that is still running if the service is destroyed partway
            // through.
            ffmpeg.killRunningProcesses();
            Log.e(TAG, "killRunningProcesses");
        }
        stopForeground(false);
        stopSelf();
        super.onDestroy();
    }
}
