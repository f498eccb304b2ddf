/*
 * Merges two or more video files into one MP4 by running an FFmpeg concat command inside a started
 * service, and reports progress through a registered receiver, a broadcast and a notification.
 * onStartCommand reads the clip URIs and the optional name from the intent, fixes the output path
 * and builds the notification, then calls createVideo. createVideo reads each clip's width, height
 * and duration, keeps the largest width and height, and either calls mergingVideos at once or
 * first loads the FFmpeg binary. The handler in mergingVideos turns FFmpeg's progress lines into a
 * percentage and a time estimate for publishProgress, and on success registers the output with
 * MediaStore. createVideo must set outputwidth, outputheight and total_duration before
 * mergingVideos runs, because the command and the progress math read these fields.
 */
package com.teldanix.videomaster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.merge.ParcelableUri;
import com.teldanix.videomaster.myinterface.OnProgressReceiver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Merges the selected videos into one file with FFmpeg and reports the progress.
 */
public class VideoEncodeService extends Service {

    private static final String TAG = "videoMergeService";

    private MyApplication application;

    String CHANNEL_ID="my_channel_02";

    /**
     * Set when createVideo begins; onSuccess subtracts it from the current time to show how long
     * the merge took.
     */
    private long startTime;

    private NotificationManager notificationManager;

    private NotificationCompat.Builder mBuilder;

    /**
     * Absolute output path inside FileUtils.APP_DIRECTORY, fixed in onStartCommand. It is the last
     * FFmpeg argument, the MediaStore DATA value, the "pathVideo" broadcast extra and the file
     * deleted when FFmpeg fails.
     */
    private String destPath;

    /**
     * Sum of the MediaPlayer durations in whole seconds, added up in the execute handler's onStart
     * and written to MediaStore as milliseconds.
     */
    private long videoLengthInSec;

    /**
     * Sum of the clip durations in whole seconds from the metadata pass, used as the denominator
     * of the progress percentage. Each clip is truncated on its own, so clips of 10.9 s and 20.4 s
     * give 10 + 20 = 30.
     */
    private  int total_duration;

    /**
     * Last speed multiplier parsed from an FFmpeg progress line. Lines without speed= reuse the
     * previous value, and it is 0 until the first one is seen.
     */
    private float lastSpeed = 0;

    /**
     * FFmpeg library singleton, assigned in loadBinary or mergingVideos; onDestroy uses it to kill
     * any process still running.
     */
    private FFmpeg ffmpeg;

    private ParcelableUri parcelable_intent;

    /**
     * Input clips in merge order. Index i is FFmpeg input i and the stream labels [i:v] and [i:a]
     * in the filter graph.
     */
    private ArrayList<Uri> mSelectedVideos;

    /**
     * Value of the "VideoName" extra. getVideoName appends ".mp4" to it, or generates a name when
     * it is null, and writes the result back here.
     */
    private String outputVideoName=null;

    private String outputfolderpath=null;

    /**
     * Decimal string of the largest clip height, set by createVideo and used in the scale, pad and
     * -s arguments.
     */
    private String outputheight=null;

    /**
     * Decimal string of the largest clip width, set together with outputheight and used in the
     * same arguments.
     */
    private String outputwidth=null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Expects the intent to carry a "ParcelableUri" extra and an extras bundle.
     * START_REDELIVER_INTENT makes the system restart the service with the same intent if the
     * process is killed, so the merge is run again from the start.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        parcelable_intent= intent.getParcelableExtra("ParcelableUri");

        mSelectedVideos=parcelable_intent.getUris();

        outputVideoName=intent.getExtras().getString("VideoName");

        outputfolderpath = FileUtils.APP_DIRECTORY.getPath();

        // getVideoName is called here, so the ".mp4" suffix or the generated name is fixed before
        // anything is encoded.
        destPath =  new File(FileUtils.APP_DIRECTORY, getVideoName()).getAbsolutePath();

        application = MyApplication.getInstance();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String create_amazing_video = getString(R.string.create_amazing_video_);
        String create_stunning_video = getString(R.string.create_stunning_video_);
        String someone_waiting_video = getString(R.string.someone_waiting_for_your_video);
        String[] items = new String[]{create_amazing_video, create_stunning_video, someone_waiting_video};
        // nextInt(3) gives 0, 1 or 2, so the notification title is one of the three strings chosen
        // at random.
        int position = new Random().nextInt(items.length);

        // The in-progress notification is built on the "M_CH_ID" channel and later updated under
        // id 1001 by publishProgress and onSuccess.
        mBuilder = new NotificationCompat.Builder(this, "M_CH_ID");

        mBuilder.setContentTitle(items[position])
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .setContentText(getString(R.string.making_in_progress))
                .setSmallIcon(R.drawable.notification_icon_48);
        Intent launcherIntent = new Intent(this, LauncherActivity.class);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the in-progress notification opens LauncherActivity. FLAG_UPDATE_CURRENT reuses
        // any PendingIntent with request code 0 and replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);


        // onStartCommand runs on the main thread, so the metadata reads in createVideo also run
        // there before the FFmpeg work is handed to the library.
        createVideo();

        return Service.START_REDELIVER_INTENT;
    }
    /**
     * Works only with two or more selected clips. With fewer it returns without publishing
     * progress or stopping the service.
     */
    private void createVideo(){
        startTime = System.currentTimeMillis();
        if (mSelectedVideos.size()>=2)
        {

            ArrayList<Integer> widthlist=new ArrayList<>();
            ArrayList<Integer> heightlist = new ArrayList<>();
            String is_load_binary= MyApplication.readStringFromSharedPreferences(getApplicationContext(),"binaryloading");

            // The "binaryloading" preference marks that the FFmpeg binary was loaded before. When
            // it is present, the merge starts at once. Otherwise dimensions are read in the else
            // branch, the merge starts once loadBinary succeeds, which stores the flag.
            if(is_load_binary!=null) {

            showLog("videoList Size : " + mSelectedVideos.size());
            // A single retriever is reused for every clip and released once after the loop.
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            String time = null;


                // Get all the dimension from the selected videoes
             for (int i = 0; i < mSelectedVideos.size(); i++) {
                        // The log lines parse width, height and duration first, so a clip that
                        // lacks any of them throws before anything is added. It is then left out
                        // of both lists and of total_duration by the empty catch, yet it is still
                        // passed to FFmpeg as an input.
                        try {
                            metaRetriever.setDataSource(mSelectedVideos.get(i).getPath());

                            showLog("Path : "+mSelectedVideos.get(i).getPath());
                            showLog("Width : "+Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                            showLog("Height : "+Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                            showLog("Duration : "+Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));


                            time = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long millSecond = Long.parseLong(time);
                            // toSeconds truncates, so 12,900 ms adds 12 s.
                            long videoSeconds = TimeUnit.MILLISECONDS.toSeconds(millSecond);
                            total_duration = (int) (total_duration+videoSeconds);

                            widthlist.add(Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                            heightlist.add(Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));

                            showLog("width List size : "+widthlist.size());

                        } catch (Exception exception) {
                        }
                    }
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                showLog("VideoList Size : "+mSelectedVideos.size());
                // No readable clip: nothing to size the output by.
                if (widthlist.isEmpty()) {
                    publishProgress("Failed", 50);
                    stopSelf();
                    return;
                }

                // Find the height and width of the Largest Video
                String withstr = "";
                    String heigthstr = "";
                // The comma-joined strings exist only for the log line below.
                for (int i = 0; i < widthlist.size(); i++) {
                        withstr+=String.valueOf(widthlist.get(i))+",";
                        heigthstr+=String.valueOf(heightlist.get(i))+",";
                    }

                    showLog(withstr+" : "+heigthstr+" :  list size = "+widthlist.size()+","+heightlist.size());

                // Ascending sort, so the last element is the maximum; the comparator gives the
                // natural Integer order.
                Collections.sort(widthlist, new Comparator<Integer>()
                {
                        public int compare(Integer lhs, Integer rhs)
                        {
                            return lhs.compareTo(rhs);
                        }
                });

                    Collections.sort(heightlist, new Comparator<Integer>()
                    {
                        public int compare(Integer lhs, Integer rhs)
                        {
                            return lhs.compareTo(rhs);
                        }
                    });

                 showLog(widthlist+" , "+heightlist);

                 // Widths and heights are sorted separately, so the output takes the largest width
                 // and the largest height even when they come from different clips: 1920x1080 plus
                 // 1080x1920 gives 1920x1920. Each clip keeps its shape inside it (see
                 // mergingVideos).
                 outputheight=String.valueOf(heightlist.get(heightlist.size()-1));
                 outputwidth=String.valueOf(widthlist.get(widthlist.size()-1));
                Log.v("MergingVideo",outputwidth+" , "+outputheight);


                    // The binary has been loaded before, so the merge starts directly without
                    // calling loadBinary.
                    mergingVideos();

            }else {
                // Same metadata pass as the branch above but without the logging parses. A clip
                // whose reads throw is skipped by the empty catch.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                for (int i = 0; i < mSelectedVideos.size(); i++) {
                    try {
                        metaRetriever.setDataSource(mSelectedVideos.get(i).getPath());
                        widthlist.add(Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                        heightlist.add(Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                        total_duration += (int) TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    } catch (Exception exception) {
                    }
                }
                try {
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // No readable clip: nothing to size the output by.
                if (widthlist.isEmpty()) {
                    publishProgress("Failed", 50);
                    stopSelf();
                    return;
                }
                String withstr = "";
                String heigthstr = "";
                for (int i = 0; i < widthlist.size(); i++) {
                    withstr+=String.valueOf(widthlist.get(i))+",";
                    heigthstr+=String.valueOf(heightlist.get(i))+",";
                }

                showLog(withstr+" : "+heigthstr+" :  list size = "+widthlist.size()+","+heightlist.size());

                Collections.sort(widthlist, new Comparator<Integer>()
                {
                    public int compare(Integer lhs, Integer rhs)
                    {
                        return lhs.compareTo(rhs);
                    }
                });

                Collections.sort(heightlist, new Comparator<Integer>()
                {
                    public int compare(Integer lhs, Integer rhs)
                    {
                        return lhs.compareTo(rhs);
                    }
                });

                showLog(widthlist+" , "+heightlist);

                outputheight=String.valueOf(heightlist.get(heightlist.size()-1));
                outputwidth=String.valueOf(widthlist.get(widthlist.size()-1));
                Log.v("MergingVideo",outputwidth+" , "+outputheight);

                // loadBinary is asynchronous; its onSuccess calls mergingVideos only after the
                // output size and total_duration have been set above.
                loadBinary();

            }

        }
    }

    /**
     * Loads the FFmpeg binary through the library. onSuccess stores "binaryloading" = "load" so
     * later createVideo calls skip this step, then starts the merge. onFailure opens
     * LauncherActivity with a toast, and an unsupported device reports "Failed" and stops the
     * service.
     */
    public void loadBinary(){

        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.v("MergingVideo","Start Load Binary : ");
                }

                @Override
                public void onFailure() {
                    startActivity(new Intent(getApplicationContext(),LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    Toast.makeText(getApplicationContext(), "Fast Video Compressor is not compatible with the mobile", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    Log.v("MergingVideo","Success Load Binary : ");
                    MyApplication.saveStringToSharedPreferences(getApplicationContext(),"binaryloading","load");
                    mergingVideos();
                }

                @Override
                public void onFinish() {
                    Log.v("MergingVideo","Finish Load Binary : ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
            // frame 50 is below 100, so the receiver and the notification bar are set to 50 and
            // the broadcast carries "Failed" as its time text.
            publishProgress("Failed", 50);
            stopSelf();
        }
    }


    private Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");



    /**
     * Builds the arguments "-y -i a -i b ... -filter_complex graph -s WxH -vcodec libx264 -crf 27
     * -preset ultrafast dest" and runs them asynchronously. The graph references [i:a] for every
     * input, so FFmpeg rejects a clip without an audio stream and the handler's onFailure runs.
     */
    public void mergingVideos(){
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {

            List<String> cmdList = new ArrayList<>();
            // -y lets FFmpeg overwrite an existing file at destPath without asking.
            cmdList.add("-y");

            for (int i = 0; i < mSelectedVideos.size(); i++) {
                cmdList.add("-i");
                cmdList.add(mSelectedVideos.get(i).getPath());
            }

            cmdList.add("-filter_complex");

            StringBuilder pathstr= new StringBuilder();
            for (int i =0;i<mSelectedVideos.size();i++){
                // Every input is scaled to fit WxH with its shape kept, padded with black bars to
                // WxH and given a 1:1 sample aspect ratio, because concat needs the same frame
                // size and aspect ratio on all segments. For two inputs at 1920x1080 the graph
                // reads "[0:v]scale=1920x1080:force_original_aspect_ratio=decrease,
                // pad=1920:1080:(ow-iw)/2:(oh-ih)/2,setsar=1[v0];[1:v]...;[v0][0:a][v1][1:a]
                // concat=n=2:v=1:a=1".
                pathstr.append("[").append(i).append(":").append("v]scale=").append(outputwidth + "x" + outputheight + ":force_original_aspect_ratio=decrease,pad=" + outputwidth + ":" + outputheight + ":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            }
            // concat with v=1:a=1 expects each segment's pads as video then audio, segment by
            // segment, hence [v0][0:a][v1][1:a].
            for (int i =0;i<mSelectedVideos.size();i++){
                pathstr.append("[v" + i + "][" + i + ":a]");
            }
            cmdList.add(pathstr.toString() + " concat=n=" + mSelectedVideos.size() + ":v=1:a=1");
            // Sets the output frame to the same WxH that the pad filter has already produced.
            cmdList.add("-s");
            cmdList.add(outputwidth+ "x"+ outputheight);
            cmdList.add("-vcodec");
            cmdList.add("libx264");
            // CRF 27 on x264's 0–51 scale, where lower means higher quality, combined with the
            // ultrafast preset.
            cmdList.add("-crf");
            cmdList.add("27");
            cmdList.add("-preset");
            cmdList.add("ultrafast");
            cmdList.add(destPath);

            StringBuilder cmd= new StringBuilder();
            for (String item:
                    cmdList) {
                cmd.append(item).append(" ");
            }

                // The list is passed as an array, so each path stays one argument even when it
                // contains spaces.
                ffmpeg.execute(cmdList.toArray(new String[cmdList.size()]), new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onStart() {
                        // Sums each clip's MediaPlayer duration into videoLengthInSec.
                        // MediaPlayer.create can return null, and the resulting exception opens
                        // LauncherActivity with a toast while the FFmpeg run goes on.
                        Log.v("MergingVideo","Width "+outputwidth+"Height : "+outputheight);
                        Log.v("MergingVideo","Merging Video On Start");
                        for (int i = 0; i < mSelectedVideos.size(); i++) {
                            try {
                                MediaPlayer player = MediaPlayer.create(getApplicationContext(),mSelectedVideos.get(i));
                                videoLengthInSec+= TimeUnit.MILLISECONDS.toSeconds(player.getDuration());
                                player.release();
                            } catch (Exception e) {
                                startActivity(new Intent(getApplicationContext(),LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                Toast.makeText(getApplicationContext(),"Sorry There is some Problem in the Video File Please Select Another Video", Toast.LENGTH_LONG).show();
                            }

                        }
                    }


                    @Override
                    public void onProgress(String message) {

                        // FFmpeg stats lines look like "size= 512kB time=00:00:04.00 ...
                        // speed=1.5x". With total_duration 30 this gives 4 / 30 * 100 = 13.3, sent
                        // as 13, and a remaining 26 s at speed 1.5 is 17.3 s, shown as "17s".
                        Log.d("FFmpeg", ""+message);
                        // Lookbehind for "time=" followed by hours, two-digit minutes and seconds
                        // with a fraction.
                        Pattern timePattern = Pattern.compile("(?<=time=)\\d+:\\d{2}:\\d{2}\\.\\d+");
                        Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                        // The match keeps the "kB" suffix and whitespace, which are stripped
                        // before parseInt; size only picks between showing the estimate and the
                        // please-wait text.
                        Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");
                        // A horizon of 0 searches the whole message; the result is null when no
                        // time is present.
                        String time = new Scanner(message).findWithinHorizon(timePattern, 0);
                        Matcher speedMatcher = speedPattern.matcher(message);
                        int size = 0;
                        if (speedMatcher.find()) {
                            lastSpeed = Float.parseFloat(speedMatcher.group(0));
                        }
                        Matcher sizeMatcher = sizePattern.matcher(message);
                        if (sizeMatcher.find()) {
                            size = Integer.parseInt(sizeMatcher.group(0).replaceAll("\\s","").replaceAll("kB",""));
                        }

                        // Lines without a time value, such as FFmpeg's banner output, send no
                        // progress.
                        if (time != null) {
                            String[] timeParts = time.split(":");

                            // total_duration stays 0 when no clip duration was read. Then no
                            // progress is sent, which also avoids dividing by zero.
                            if (total_duration != 0) {
                                // "01:02:03.50" gives 3600 + 120 + 3.5 = 3723.5 seconds.
                                float encodedSeconds = Integer.parseInt(timeParts[0])*3600 + Integer.parseInt(timeParts[1])*60  + Float.parseFloat(timeParts[2]);
                                // Because each clip's duration was truncated, the value can pass
                                // 100; for example 30.5 / 30 gives 101, and publishProgress then
                                // only broadcasts.
                                float progress = encodedSeconds / total_duration  * 100;

                                // abs keeps the remaining time positive once encodedSeconds passes
                                // total_duration.
                                String estTimeRemaining = calculateTimeEstimation(Math.abs(total_duration - encodedSeconds), lastSpeed);

                               if (size >0){
                                 estTimeRemaining = getResources().getString(R.string.estimated_time)+" - " + estTimeRemaining;
                               }else{
                                 estTimeRemaining = getResources().getString(R.string.estimated_time)+"-" + getResources().getString(R.string.please_wait);
                               }


                               publishProgress(estTimeRemaining, (int) progress);
                            }

                        }


                    }

                    @Override
                    public void onFailure(String message) {
                        Log.v("MergingVideo","Merging Video On Failure : " + message);
                        Log.d("FFmpegFailed", ""+message);
                        publishProgress("Failed",50);

                        if (destPath != null) {

                            // Uri.parse of a plain absolute path keeps that path in getPath, so
                            // deleteFileUri removes the partial output.
                            deleteFileUri(Uri.parse(destPath));
                        }
                        stopSelf();
                    }

                    @Override
                    public void onSuccess(String message) {
                        Log.v("MergingVideo","Merging Video On Success");
                        Log.v("MergingVideo",destPath);

                        // Replaces the text with the elapsed time and setProgress(0, 0, false)
                        // removes the bar; id 1001 overwrites the progress notification.
                        mBuilder.setContentText("Video created :" + FileUtils.getDuration(System.currentTimeMillis() - startTime))
                                .setProgress(0, 0, false);
                        notificationManager.notify(1001, mBuilder.build());

                        try {
                            // Registers the file with MediaStore; any exception is ignored, so a
                            // failed insert does not stop the completion steps below.
                            long fileSize = (new File(destPath)).length();
                            String artist = getResources().getString(R.string.artist_name);
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, destPath);
                            values.put(MediaStore.MediaColumns.SIZE, fileSize);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                            values.put(MediaStore.Video.Media.ARTIST, artist);
                            // videoLengthInSec is summed in onStart from MediaPlayer durations, in
                            // whole seconds, and stored as milliseconds.
                            values.put(MediaStore.Video.Media.DURATION, videoLengthInSec * 1000);
                            getContentResolver()
                                    .insert(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                            values);
                        } catch (Exception e) {

                        }

                        try {
                            // Asks the media scanner to index the new file.
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(destPath))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        application.clearAllSelection();

                        // Replaces notification 1001 with one that opens the video when tapped.
                        buildNotification(destPath);

                        final String finalDestPath = destPath;

                        // publishProgress skips the receiver for frame 100, so this post on the
                        // main thread is what gives the receiver 100 and the finished path.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                                if (onProgressReceiver != null) {
                                    onProgressReceiver.onVideoProgressFrameUpdate(100);
                                    onProgressReceiver.onProgressFinish(finalDestPath);
                                }
                            }
                        });

                        application.setFrame("");
                        // With frame 100 this only sends the broadcast carrying the completion
                        // text.
                        publishProgress(getResources().getString(R.string.process_complete), 100);
                        stopSelf();

                    }

                    @Override
                    public void onFinish() {
                        Log.v("MergingVideo","On finish : ");
                    }
                });

            }catch (FFmpegCommandAlreadyRunningException e) {
             showLog("Exception : "+e.getMessage());
             publishProgress("Failed", 50);
             stopSelf();

            }
        }
    public void showLog(String message){
        Log.v("MergingVideo", message);
    }
    @Override
    public void onDestroy() {
        // Kills any FFmpeg process still running, so an encode does not continue after the service
        // is destroyed.
        stopForeground(false);
        ffmpeg.isFFmpegCommandRunning();
        ffmpeg.killRunningProcesses();
        ffmpeg.isFFmpegCommandRunning();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void showUnsupportedExceptionDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(VideoEncodeService.this)
                .setIcon(R.mipmap.icon)
                .setTitle(getResources().getString(R.string.not_supported))
                .setMessage(getResources().getString(R.string.device_not))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSelf();
                    }
                })
                .create();
        // A service has no activity window, so the dialog is given a TYPE_TOAST window type before
        // show. Pressing OK stops the service.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        alertDialog.show();
    }

    /**
     * Requests finalization and garbage collection; the runtime treats these calls as hints.
     */
    public void freeMemory() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Divides the remaining encoded seconds by FFmpeg's speed multiplier to get wall-clock
     * seconds, converts to milliseconds and formats. With speed 0 the float division gives
     * Infinity, which the long cast turns into Long.MAX_VALUE.
     */
    private String calculateTimeEstimation(float totalTimeRemaining, float speedFact) {
        long value = (long) (1000 * (totalTimeRemaining / speedFact));
        return msToString(value);
    }

    /**
     * For frames below 100, the receiver is updated on the main thread and the notification bar is
     * set. Every call, 100 included, broadcasts "myBroadcastMergeVideo" with progress, max 100,
     * the time text and the output path. Callers pass 50 with "Failed" on errors.
     */
    private void publishProgress(final String estTime, final int frame) {

        // Send progress
        if (frame < 100) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OnProgressReceiver onProgressReceiver = application.getOnProgressReceiver();
                    if (onProgressReceiver != null) {
                        onProgressReceiver.onVideoProgressFrameUpdate(frame);
                    }
                }
            });
            mBuilder.setProgress(100,frame,false);
            notificationManager.notify(1001, mBuilder.build());
        }

        try {
            Intent intent = new Intent("myBroadcastMergeVideo");
            intent.putExtra("progress", frame);
            intent.putExtra("max",100);
            intent.putExtra("time",estTime);
            intent.putExtra("pathVideo",destPath);

            getApplicationContext().sendBroadcast(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 3,725,000 ms is 3725 s and gives "1h 02m 05s"; 65,000 ms gives "1m 05s", where minutes stay
     * unpadded; 9,000 ms gives "09s".
     */
    public static String msToString(long ms) {

        long totalSecs = ms / 1000;
        long hours = (totalSecs / 3600);
        long minutes = (totalSecs / 60) % 60;
        long seconds = totalSecs % 60;

        String minutesString = (minutes == 0)
                ? "00"
                : (minutes < 10)
                ? "0" + minutes
                : "" + minutes;

        String secondsString = (seconds == 0)
                ? "00"
                : (seconds < 10)
                ? "0" + seconds
                : "" + seconds;

        if (hours > 0) {
            return hours + "h " + minutesString + "m " + secondsString + "s";
        } else if (minutes > 0) {
            return minutes + "m " + secondsString + "s";
        } else {
            return secondsString + "s";
        }
    }

    /**
     * Returns false when the file does not exist. Otherwise it returns the delete result and
     * broadcasts a scan so the media index drops the file.
     */
    private boolean deleteFileUri(Uri videoUri) {

        boolean deleted = false;
        File fdelete = new File(videoUri.getPath());
        if (!fdelete.exists()) {
            deleted = false;
        } else {
            deleted = fdelete.delete();
            Intent fileDelIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fdelete));
            sendBroadcast(fileDelIntent);
        }
        return deleted;

    }

    /**
     * "trip" becomes "trip.mp4". A null name becomes "video_" plus the current local time in
     * yyyy_MMM_dd_HH_mm_ss with English month abbreviations, then ".mp4".
     */
    private String getVideoName() {
        if (outputVideoName != null) {
            if (!outputVideoName.endsWith(".mp4")) {
                outputVideoName = outputVideoName + ".mp4";
            }
            return outputVideoName;
        } else {
            SimpleDateFormat s = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
            outputVideoName = "video_" + s.format(new Date()) + ".mp4";
            return outputVideoName;
        }
    }

    /**
     * Completion notification that opens Activity_VideoPlay with "KEY" = "FromNotify" and the file
     * path in EXTRA_TEXT, and disappears once tapped.
     */
    private void buildNotification(String filePath) {

        Intent videoIntent = new Intent(this, Activity_VideoPlay.class);
        videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        videoIntent.putExtra("KEY", "FromNotify");
        videoIntent.putExtra(Intent.EXTRA_TEXT, filePath);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
        // creating this one.
        PendingIntent pVideoIntent = PendingIntent.getActivity(this, 0, videoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Resources res = this.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentIntent(pVideoIntent)
                .setSmallIcon(R.drawable.notification_icon_48)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.icon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.video_created));

        Notification n = builder.build();
        // DEFAULT_ALL adds the default sound, vibration and lights, and id 1001 replaces the
        // progress notification.
        n.defaults |= Notification.DEFAULT_ALL;
        notificationManager.notify(1001, n);
    }

}
