/*
 * Lets the user pick a video, preview it, and then reverse it, change its speed or trim it,
 * according to the integer action_mode extra (0 reverse, 1 speed, 2 trim). A successful pick fills
 * selectedVideoUri and selectedVideoPath and starts playback. In trim mode the prepared player
 * also sets up the range bar and a one-second check that keeps playback inside the range.
 * Confirming a name in the save dialog registers a local broadcast receiver, shows a progress
 * dialog and starts VideoProcessTask, in that order. The task sends progress, failure and
 * completion as local broadcasts on the "myBroadcast_reverseVideo" action, and the receiver turns
 * these into progress-bar updates, an error dialog or a jump to the player screen.
 */
package com.teldanix.videomaster.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.util.FileUtils;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.jaygoo.widget.RangeSeekBar;
import com.garbevio.huy.baseads.Banner;
import com.garbevio.huy.baseads.NativeFanHelper;
import com.garbevio.huy.baseads.OnAdsLoaderListener;
import com.garbevio.huy.baseads.base.BaseActivityCompat;
import com.garbevio.huy.baseads.utils.ConvertUtil;
import com.garbevio.huy.utils.StatusBarUtil;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the video view callback so that fullscreen changes from the media controller reach
 * onScaleChange; the other callback methods only log.
 */
public class ProcessVideoActivity extends BaseActivityCompat implements UniversalVideoView.VideoViewCallback {
    private static final String TAG = "ProcessVideoActivity";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private static final String VIDEO_PATH_KEY = "VIDEO_PATH_KEY";
    /**
     * Processing mode read from the launching intent: 0 reverse, 1 speed, 2 trim. Where the code
     * uses if/else chains (button text, default file name, the task's processing branch), any
     * value other than 0 and 1 is handled as trim.
     */
    private int action_mode = 0;
    /**
     * Playback rate for speed mode, set from sbSpeed as progress / 10 with a floor of 0.1; it
     * stays 1 until the bar moves.
     */
    private float mSpeed = 1;

    /**
     * Read by VideoProcessTask on its background thread when processing starts, so the value used
     * is the one at that moment, not the one when the name was confirmed.
     */
    public float getSpeed() {
        return mSpeed;
    }

    public int getAction_mode() {
        return action_mode;
    }

    /**
     * Gives the task the trim range, whose values are seconds of the video as set up in
     * onActivityResult.
     */
    public RangeSeekBar getRangeSeekBar() {
        return rangeSeekBar;
    }

    View mBottomLayout;
    View mVideoLayout;
    UniversalMediaController mMediaController;
    UniversalVideoView mVideoView;
    /**
     * Height of the video frame in the normal layout, computed in setVideoAreaSize and applied
     * again by onScaleChange when leaving fullscreen.
     */
    private int cachedHeight;
    private boolean isFullscreen;
    private Context mContext;
    /**
     * Playback position in milliseconds, captured in onPause only while the video is playing, and
     * written to the saved state.
     */
    private int mSeekPosition;
    TextView uploadVideo;
    TextView actionVideo;
    private TextView process_txt;
    private ProgressBar progressBar;
    private Dialog videoProcessdialog;
    private Uri selectedVideoUri;
    private String selectedVideoPath;
    /**
     * The running processing task; the cancel button and onDestroy cancel it through this field.
     */
    private AsyncTask<Void, Integer, String> processTask;
    private String strVideoName;
    /**
     * Output path as last reported by a broadcast; it is null until the first broadcast arrives,
     * so a delete attempted before then fails inside the callers' catch blocks.
     */
    private String destPath;
    TextView tvSpeed;
    SeekBar sbSpeed;
    RelativeLayout rlSpeed;
    RelativeLayout rlRanger;
    /**
     * Self-reposting trim-loop check, kept in a field so it can be removed before a new one is
     * posted and again in onDestroy.
     */
    private Runnable rangeLoop;
    /**
     * Created on the main thread, so the loop runnable runs there and may touch the video view.
     */
    private final Handler handler = new Handler();
    RangeSeekBar rangeSeekBar;

    /**
     * The title follows action_mode, and a value outside 0 to 2 leaves the layout's default title.
     * The support action bar exists only after setSupportActionBar, which is why that call comes
     * first.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        if (action_mode == 0) {
            toolbar_title.setText(getString(R.string.reverse_video));
        } else if (action_mode == 1) {
            toolbar_title.setText(getString(R.string.speed_video));
        } else if (action_mode == 2) {
            toolbar_title.setText(getString(R.string.trimmer_video));
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so fullscreen is left before the activity
        // closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse);

        // A missing extra defaults to 0, reverse mode.
        action_mode = getIntent().getIntExtra("action_mode", 0);
        // These are separate if statements rather than else-if. The values are exclusive, so at
        // most one assignment runs, and any other value keeps the field's default gradient.
        if (action_mode == 0) {
            drawable = R.drawable.gradient_chery;
        } if (action_mode == 1) {
            drawable = R.drawable.gradient_amin;
        } if (action_mode == 2) {
            drawable = R.drawable.gradient_quepal;
        }
        StatusBarUtil.setStatusBarGradiant(this, drawable);
        setupToolbar();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(drawable);
        rlSpeed = findViewById(R.id.rl_speed);
        sbSpeed = findViewById(R.id.sb_speed);
        tvSpeed = findViewById(R.id.tv_speed);

        rlRanger = findViewById(R.id.rl_ranger);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);

        // Only the control for the current mode is shown: the speed bar in mode 1 and the range
        // bar in mode 2.
        rlSpeed.setVisibility(action_mode == 1 ? View.VISIBLE : View.GONE);
        rlRanger.setVisibility(action_mode == 2 ? View.VISIBLE : View.GONE);

        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar steps are 0.1x, so progress 25 gives 2.5x. Progress 0 would give 0x, so
                // it is raised to 0.1x.
                mSpeed = progress / 10.0f;
                if (mSpeed == 0) mSpeed = 0.1f;
                tvSpeed.setText(mSpeed + "x");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Disabled until a video is prepared in trim mode, when its range is set from the video
        // length.
        rangeSeekBar.setEnabled(false);

        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);

        mVideoView = findViewById(R.id.videoView);

        mMediaController = findViewById(R.id.media_controller);

        // The controller stays disabled until setVideoAreaSize starts playback.
        mMediaController.setEnabled(false);

        mVideoView.setMediaController(mMediaController);
        //设置VideoView的回调接口VideoViewCallback
        mVideoView.setVideoViewCallback(this);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");

            }
        });

        mContext = this;

        uploadVideo = findViewById(R.id.uploadVideo);
        actionVideo = findViewById(R.id.reverseVideo);

        // The button label follows the mode; unlike the toolbar, the else branch labels every
        // other value as trim.
        if (action_mode == 0) {
            actionVideo.setText(getString(R.string.reverse_video));

        } else if (action_mode == 1) {
            actionVideo.setText(getString(R.string.speed_video));
        } else {
            actionVideo.setText(getString(R.string.trimmer_video));
        }


        uploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadVideo();
            }
        });

        actionVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedVideoUri is set only by a successful pick, so saving requires a picked
                // video; the file path is resolved again from the URI here.
                if (selectedVideoUri != null) {
                    showSaveDialog(FileUtils.getPath(ProcessVideoActivity.this, selectedVideoUri));
                } else {
                    Toast.makeText(mContext, "Please upload a video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (selectedVideoPath != null && !selectedVideoPath.isEmpty()) {
            setVideoAreaSize(); // play already selected video
        }

        // Non-premium users get an ad area: the native banner loads into the frame and, if loading
        // fails, a Banner view is added to the same frame instead.
        if (!MyApplication.getInstance().isPremium()) {

            NativeFanHelper.loadNativeBanner(this, findViewById(R.id.banner), new OnAdsLoaderListener() {
                @Override
                public void onLoadAdFailed(int code) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    Banner banner = new Banner(ProcessVideoActivity.this, null);
                    banner.setLayoutParams(layoutParams);
                    ((FrameLayout) findViewById(R.id.banner)).addView(banner);
                }
            });
            showPupop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * setType clears the data URI set by the constructor, and setAction replaces ACTION_PICK, so
     * the request goes out as ACTION_GET_CONTENT for any video type. Request code 100 is the one
     * onActivityResult checks.
     */
    private void uploadVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Sellect Video"), 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // Saves the position and pauses only while playing; a paused or unprepared view keeps the
        // previous mSeekPosition.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }

    private void setVideoAreaSize() {
        // Posted so it runs after layout, when mVideoLayout has its measured width.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                // Uses a fixed 720:405 frame; a width of 1080 px gives 1080 * 405 / 720 = 607.5,
                // truncated to 607.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                // Playback starts only after the frame size is set, and the controller is enabled
                // at the same moment.
                mVideoView.setVideoPath(selectedVideoPath);
                mVideoView.requestFocus();
                mVideoView.start();
                mMediaController.setEnabled(true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        Log.d(TAG, "onSaveInstanceState VideoPath=" + selectedVideoPath);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
        outState.putString(VIDEO_PATH_KEY, selectedVideoPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        selectedVideoPath = savedInstanceState.getString(VIDEO_PATH_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
        Log.d(TAG, "onRestoreInstanceState VideoPath=" + selectedVideoPath);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Stored so onBackPressed knows to leave fullscreen instead of closing.
        this.isFullscreen=isFullscreen;
        // Fullscreen fills the window and hides the bottom controls and the action bar; leaving it
        // restores the cachedHeight computed in setVideoAreaSize.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
        }

        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        // If no support action bar was set this is null, and nothing is toggled.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/continue play
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {   // stream start loading
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {   // stream end loading
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, and only a press in the normal layout closes the activity.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Collects the output name, checks it, then starts processing on realpath. An empty name, or a
     * name whose .mp4 file already exists in APP_DIRECTORY, shows a toast and keeps the dialog
     * open.
     */
    private void showSaveDialog(String realpath) {
        RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(this);
        dialog.setTitle(getString(R.string.enter_video_name));
        dialog.setSure(getString(R.string.save));
        dialog.getEditText().setHeight(ConvertUtil.dpToPx(this, 100));
        dialog.getEditText().setMaxLines(3);//最大可输入行数
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String.
                strVideoName = dialog.getEditText().getText() + "";
                if (strVideoName.equals("")) {
                    Toast.makeText(ProcessVideoActivity.this, R.string.please_enter_story_name_, Toast.LENGTH_SHORT).show();
                    dialog.getEditText().setFocusable(true);
                    dialog.getEditText().setSelected(true);

                } else {
                    final File file = new File(com.github.hiteshsondhi88.libffmpeg.FileUtils.APP_DIRECTORY.getAbsolutePath()); //对应的文件夹目录
                    // .mp4 is added only when missing: "clip" becomes "clip.mp4", and "clip.mp4"
                    // stays as it is.
                    String name = strVideoName.endsWith(".mp4") ? strVideoName : strVideoName + ".mp4";
                    File newfile = new File(file, name);
                    // An existing file is refused rather than overwritten.
                    if (newfile.exists()) // 是否已经存在
                    {
                        Toast.makeText(ProcessVideoActivity.this, R.string.video_name_already_exist_, Toast.LENGTH_SHORT).show();
                        dialog.getEditText().setFocusable(true);
                        dialog.getEditText().setSelected(true);
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   // 隐藏键盘
                        dialog.dismiss();
                        // strVideoName now ends in .mp4, so VideoProcessTask.getVideoName returns
                        // it unchanged.
                        if (!strVideoName.endsWith(".mp4")) {
                            strVideoName = strVideoName + ".mp4";
                        }
                        // The receiver must be registered before the task starts, or early
                        // progress broadcasts have no listener. The action string must match the
                        // one VideoProcessTask sends.
                        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcast_reverseVideo,
                                new IntentFilter("myBroadcast_reverseVideo"));

                        // The progress dialog is built before the task starts, so progressBar and
                        // process_txt exist when the first broadcast reaches the receiver.
                        processvideoWithDialog();
                        // The task gets the resolved source path and the file name, and builds the
                        // full output path in APP_DIRECTORY itself.
                        processTask = new VideoProcessTask(ProcessVideoActivity.this, realpath, strVideoName);
                        processTask.execute();

                    }
                }
            }
        });
        dialog.setCancel(getString(R.string.cancel));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The default name is the mode prefix (Reverse_, Speed_ or Cut_), then month, day, year,
        // hour and minute, then .mp4. It is preselected so typing replaces it. Two saves in the
        // same minute produce the same default, which the exists check then refuses.
        long tsLong = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tsLong);
        StringBuilder filename = new StringBuilder();
        if (action_mode == 0) {
            filename.append("Reverse_");
        } else if (action_mode == 1) {
            filename.append("Speed_");
        } else {
            filename.append("Cut_");
        }
        filename.append(new SimpleDateFormat("MMddyyyy_HHmm", Locale.getDefault()).format(calendar.getTime()));
        filename.append(".mp4");
        dialog.getEditText().setText(filename.toString());
        dialog.getEditText().selectAll();
        dialog.getEditText().requestFocus();
        //弹出键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);   // 显示键盘
        dialog.show();

    }

    /**
     * Builds a non-cancelable progress dialog. While processing, it closes only through its cancel
     * button or a broadcast that dismisses it.
     */
    private void processvideoWithDialog() {
        videoProcessdialog = new Dialog(this);
        videoProcessdialog.setContentView(R.layout.video_process_dialog_2);
        videoProcessdialog.setCancelable(false);

        process_txt = videoProcessdialog.findViewById(R.id.process_txt);
        progressBar = videoProcessdialog.findViewById(R.id.progress_bar);


        // The bar runs from 0 to 100, matching the percent values the task sends.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        Button btn_notify = videoProcessdialog.findViewById(R.id.btn_notify);
        btn_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
                videoProcessdialog.dismiss();
            }
        });
        // The row holding btn_notify is hidden, so that button and its listener cannot be reached
        // while the row stays hidden.
        videoProcessdialog.findViewById(R.id.layout_btn_notify).setVisibility(View.GONE);

        Button btnCancel = videoProcessdialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with interrupt, unregisters the receiver, closes the dialog and deletes
                // the partial output; each risky step has its own catch so the later steps still
                // run.
                processTask.cancel(true);
                try {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcast_reverseVideo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                videoProcessdialog.dismiss();
                try {
                    // destPath is whatever the receiver last stored; if no broadcast has arrived
                    // yet it is null, and the parse fails into the catch.
                    deleteFile(Uri.parse(destPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoProcessdialog.show();

    }


    /**
     * Runs on the main thread for every message from VideoProcessTask. Each message carries "time"
     * as its status text and "pathVideo" as the output path; progress and completion messages also
     * carry "progress".
     */
    private BroadcastReceiver myBroadcast_reverseVideo = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Failure messages have no "progress" extra, so value is 0 for them.
                int value = extras.getInt("progress");
                String merging_status = extras.getString("time");
                String outputPathVideo = extras.getString("pathVideo");
                destPath = outputPathVideo;
                progressBar.setProgress(value);
                // On failure it unregisters, closes the progress dialog, deletes any partial
                // output and shows the error dialog.
                if (merging_status.equals("Failed")) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                    videoProcessdialog.dismiss();
                    deleteFile(Uri.parse(outputPathVideo));
                    showerrorVideo();

                } else {
                    // Any other status is shown as is, for example the please_wait text during
                    // progress.
                    process_txt.setText(merging_status);
                    // Both the process_complete text and a value of 100 are needed before the
                    // result is opened. VideoProcessTask sends that pair only from onPostExecute.
                    if (merging_status.equals(getResources().getString(R.string.process_complete))) {
                        if (value == 100) {
                            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this);
                            process_txt.setText(getResources().getString(R.string.process_complete));
                            videoProcessdialog.dismiss();

                            // The result path goes to the player as EXTRA_TEXT, with a KEY extra
                            // marking that it came from processing.
                            Intent iFinished = new Intent(ProcessVideoActivity.this, Activity_VideoPlay.class);
                            iFinished.putExtra(Intent.EXTRA_TEXT, destPath);
                            iFinished.putExtra("KEY", "FromProgress");
                            startActivity(iFinished);
                            if (!MyApplication.getInstance().isPremium()) {
                                showPupop();
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Status bar and toolbar background; onCreate replaces this default for modes 0 to 2.
     */
    private int drawable = R.drawable.gradient_amin;

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(rangeLoop);
        try {
            // Only a task still RUNNING is cancelled and has its partial output removed; a
            // finished task keeps its file.
            if (processTask != null && processTask.getStatus() == AsyncTask.Status.RUNNING) {
                processTask.cancel(true);
                try {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcast_reverseVideo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                try {
                    deleteFile(Uri.parse(destPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Notification id cancelled when the error dialog's OK button is pressed.
     */
    private int notification_id = 112;

    /**
     * Static helper that cancels the given notification id through the system NotificationManager.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * Shown after a failure broadcast. OK closes the activity and cancels notification_id. The
     * second button is hidden, so OK or dismissing the dialog are the only ways out.
     */
    private void showerrorVideo() {

        Dialog errorDialog = new Dialog(this);

        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCancelable(true);

        errorDialog.setContentView(R.layout.error_dialog);

        TextView main_txt = errorDialog.findViewById(R.id.txt);
        main_txt.setText(getResources().getString(R.string.error_merging));

        Button btn_ok = errorDialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.ok));


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notification_id);
            }
        });
        Button bt = errorDialog.findViewById(R.id.btn_conti);
        bt.setVisibility(View.GONE);
        errorDialog.show();

    }


    /**
     * Takes a plain file path wrapped in a Uri (getPath on a parsed absolute path gives the path
     * back), deletes it, then broadcasts a media scan for it so the media index can drop the
     * entry. Returns false without scanning if the file is missing. It overloads by parameter type
     * and is separate from Context.deleteFile(String).
     */
    private boolean deleteFile(Uri output_file_uri) {
        File file = new File(output_file_uri.getPath());
        if (!file.exists()) {
            return false;
        }
        boolean deleted = file.delete();

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        return deleted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 100 is handled; a cancelled picker leaves the
        // previous video in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // FileUtils.getPath turns the content URI into the file path used for playback.
                selectedVideoUri = data.getData();
                selectedVideoPath = FileUtils.getPath(this, selectedVideoUri);
                setVideoAreaSize();
                // setVideoAreaSize only posts its work, so this listener is attached before
                // setVideoPath runs on a later pass of the main loop.
                if (action_mode == 2) {
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The duration is in whole seconds: 65432 ms gives 65, so the range
                            // bar spans 0 to 65 and starts fully selected.
                            int duration = mp.getDuration() / 1000;
                            // Looping keeps the player running past the end of the video, so the
                            // range check below can keep sending it back to the range start.
                            mp.setLooping(true);
                            rangeSeekBar.setRange(0, duration);
                            rangeSeekBar.setValue(0, duration);
                            rangeSeekBar.setEnabled(true);
                            rangeSeekBar.requestLayout();
                            rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                                @Override
                                public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                                    // The cast applies to min before the multiply, so seeking uses
                                    // whole seconds: min 3.7 seeks to 3000 ms.
                                    mVideoView.seekTo((int)min * 1000);
                                }
                            });

                            // loop playback inside the selected range
                            handler.removeCallbacks(rangeLoop);
                            handler.postDelayed(rangeLoop = new Runnable() {
                                public void run() {
                                    // With a range end of 20 s, once the position reaches 20000 ms
                                    // playback jumps back to the range start.
                                    if (mVideoView.getCurrentPosition() >= rangeSeekBar.getCurrentRange()[1] * 1000) {
                                        mVideoView.seekTo((int)rangeSeekBar.getCurrentRange()[0] * 1000);
                                    }
                                    // The runnable re-posts itself through the field rangeLoop, so the
                                    // check keeps running every second after the video is
                                    // prepared, until another video is prepared or the activity
                                    // is destroyed.
                                    handler.postDelayed(rangeLoop, 1000);
                                }
                            }, 1000);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles reverse, speed and trim, chosen by the activity's action_mode. It holds the
     * activity weakly so the task does not keep a finished activity alive.
     */
    private static class VideoProcessTask extends AsyncTask<Void, Integer, String> {
        /**
         * Every method fetches the activity from here and returns early when it is null or
         * finishing.
         */
        private WeakReference<ProcessVideoActivity> activityReference;
        private String srcPath;
        private String destName;
        /**
         * Absolute output path, built once in the constructor and sent with every broadcast.
         */
        private String destPath;
        /**
         * Source length in whole seconds, filled at the start of doInBackground and written to the
         * media row in onPostExecute.
         */
        private long videoLengthInSec;

        /**
         * Makes sure the name ends in .mp4 and stores it back into destName; a null name becomes
         * Reverse_ plus an English-locale timestamp.
         */
        private String getVideoName() {
            if (this.destName != null) {
                if (!this.destName.endsWith(".mp4")) {
                    this.destName = this.destName + ".mp4";

                }
                return this.destName;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
            this.destName = "Reverse_" + sdf.format(new Date()) + ".mp4";
            return this.destName;
        }

        VideoProcessTask(ProcessVideoActivity context, String srcPath, String destName) {
            this.activityReference = new WeakReference<>(context);
            this.srcPath = srcPath;
            this.destName = destName;
            // getVideoName must run after destName is assigned, because it reads and normalises
            // that field.
            File mediaStorageDir = new File(com.github.hiteshsondhi88.libffmpeg.FileUtils.APP_DIRECTORY, getVideoName());
            this.destPath = mediaStorageDir.getAbsolutePath();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            // The activity is checked once before work starts, then held in a local for the rest
            // of the run, so it stays reachable until processing returns.
            ProcessVideoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            try {
                // Reads the source length with a short-lived player that is released at once; if
                // create returns null, the call on it throws into the failure path.
                MediaPlayer mp = MediaPlayer.create(activity, Uri.fromFile(new File(this.srcPath)));
                // Truncates: 65432 ms becomes 65 s.
                this.videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
                mp.release();

                // Mode, speed and trim range are read from the activity now, on the background
                // thread.
                if (activity.getAction_mode() == 0) {
                    VideoProcessor.reverseVideo(activity, this.srcPath,
                            this.destPath,
                            false,
                            new VideoProgressListener() {
                                @Override
                                public void onProgress(float progress) {
                                    // Progress is scaled by 100 and truncated, so 0.456 becomes
                                    // 45. publishProgress hands the value to onProgressUpdate on
                                    // the main thread.
                                    int percent = (int) (progress * 100.0f);
                                    publishProgress(percent);
                                }
                            });

                } else if (activity.getAction_mode() == 1) {
                    // Speed mode changes the audio speed along with the video.
                    VideoProcessor.processor(activity)
                            .progressListener(new VideoProgressListener() {
                                @Override
                                public void onProgress(float progress) {
                                    int percent = (int) (progress * 100.0f);
                                    publishProgress(percent);
                                }
                            })
                            .input(srcPath)
                            .output(destPath)
                            .speed(activity.getSpeed())
                            .changeAudioSpeed(true)
                            .process();
                } else {
                    // Range values are seconds, and multiplying before the cast keeps tenths: 3.7
                    // s gives 3700 ms.
                    int startTrim = (int)(activity.getRangeSeekBar().getCurrentRange()[0] * 1000);
                    int endTrim = (int)(activity.getRangeSeekBar().getCurrentRange()[1] * 1000);

                    VideoProcessor.processor(activity)
                            .progressListener(new VideoProgressListener() {
                                @Override
                                public void onProgress(float progress) {
                                    int percent = (int) (progress * 100.0f);
                                    publishProgress(percent);
                                }
                            })
                            .input(srcPath)
                            .output(destPath)
                            .startTimeMs(startTrim)
                            .endTimeMs(endTrim)
                            .process();
                }
                // A non-null result marks success; onPostExecute acts only on that.
                result = "ok";
            } catch (Exception ex) {
                ex.printStackTrace();
                // The failure message has status "Failed" and the output path but no progress.
                // result stays null, so onPostExecute does nothing.
                Intent failed = new Intent("myBroadcast_reverseVideo");
                failed.putExtra("time", "Failed");
                failed.putExtra("pathVideo", destPath);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(failed);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            ProcessVideoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            int value = progresses[0];
            try {
                Intent progressIntent = new Intent("myBroadcast_reverseVideo");
                progressIntent.putExtra("progress", value);
                progressIntent.putExtra("max", 100);
                progressIntent.putExtra("time", activity.getString(R.string.please_wait));
                progressIntent.putExtra("pathVideo", destPath);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(progressIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(progresses);
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result means failure or an early return; a failure was already broadcast from
            // doInBackground.
            if (result != null) {
                ProcessVideoActivity activity = activityReference.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                try {
                    // Save to the media Storage
                    File fi = new File(destPath);
                    // The row records the file path, the size read from disk after processing, the
                    // MIME type and the artist string.
                    long fileSize = fi.length();
                    String artist = activity.getResources().getString(R.string.artist_name);
                    ContentValues content = new ContentValues();

                    content.put(MediaStore.MediaColumns.DATA, destPath);
                    content.put(MediaStore.MediaColumns.SIZE, fileSize);
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    content.put(MediaStore.Video.Media.ARTIST, artist);
                    // Whole seconds from the length read before processing, stored as milliseconds.
                    content.put(MediaStore.Video.Media.DURATION, videoLengthInSec * 1000);

                    // The row goes to the external video table.
                    activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Asks the media scanner to index the new file. Each step has its own catch,
                    // so a failure in one still lets the completion message go out.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // The completion message pairs progress 100 with the process_complete text,
                    // the pair the receiver waits for before opening the result.
                    Intent completeIntent = new Intent("myBroadcast_reverseVideo");
                    completeIntent.putExtra("progress", 100);
                    completeIntent.putExtra("max", 100);
                    completeIntent.putExtra("time", activity.getResources().getString(R.string.process_complete));
                    completeIntent.putExtra("pathVideo", destPath);
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(completeIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
