/*
 * Builds a slideshow video from numbered images with ffmpeg as soon as the screen opens, plays it,
 * and lets the user add picked music and save the result under a chosen name. Every ffmpeg job
 * goes through execFFmpegBinary with a request code, and that code decides which progress text,
 * failure toast and follow-up step run when the job ends. Picking music writes a concat list that
 * repeats the track and runs a merge job; the merge's success starts the add-audio job, whose
 * output replaces the preview. Saving either copies the current video on a background thread or,
 * when a frame image exists, runs an overlay job, and both routes end by opening the preview
 * screen. The flags isAddAudioVideo and isFrameVideo, set along the way, pick which intermediate
 * file is saved and how.
 */
package com.teldanix.videomaster.makebanner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.garbevio.huy.baseads.asyntask.IDoBackGround;
import com.garbevio.huy.baseads.utils.ConvertUtil;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.universalvideoview.UniversalVideoView;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectAudioActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SelectAudioActivity";
    /**
     * Request codes handed to execFFmpegBinary. The callbacks switch on them, so a new ffmpeg step
     * needs its own code and a case in each switch that should react to it.
     */
    private static final int KEY_CMD_MERGE_FILE = 110;
    private static final int KEY_CMD_CREATE_SLIDE_VIDEO = 111;
    private static final int KEY_CMD_ADD_AUDIO_VIDEO = 112;
    private static final int KEY_CMD_ADD_FRAME_VIDEO = 113;
    /**
     * Matched in onActivityResult to recognise the audio picker's result.
     */
    public static final int REQUEST_CODE_AUDIO = 3;
    /**
     * Length of the bottom tab array built in setTabMenuBottom, where indexes 0 to 2 are the
     * theme, music and effect tabs.
     */
    public static final int TAB_SIZE = 3;
    Button btnMusicChange, btnDeleteMusic;
    private ProgressDialog progressDialog;
    private String outputVideoMain;
    private ViewFlipper mViewFlipperEditor;
    /**
     * Video size passed to both slideshow commands in createVideoByFrame.
     */
    public int sizeVideo = 720;
    ImageView img_bottom_slideone;
    TextView txt_playesongname, txt_songartistname;
    UniversalVideoView videoView;
    /**
     * Looped audio made by the merge job. It is the input of the add-audio job and is deleted once
     * that job's output exists.
     */
    private String audioMergePath = null;
    /**
     * Length of the slide video in milliseconds, read after it is built. It stays 0 until then,
     * and onActivityResult uses it to decide how often to repeat the music.
     */
    private long durationSlideVideo = 0;
    int[] iconThemelist;
    FFmpeg ffmpeg;
    String filePathSave;
    private String mainPath;
    int[] iconEffectlist;
    ImageView imageBack, imageDone;
    RecyclerView recyclerViewTheme, recyclerViewEffect;
    private String outputAudioVideo;
    private String outputSlideVideo;
    /**
     * True while the preview shows the video with music; it decides whether saving starts from
     * outputAudioVideo or outputSlideVideo.
     */
    private boolean isAddAudioVideo = false;
    /**
     * Set only when a frame file exists; saving then runs the overlay job instead of a plain copy.
     */
    private boolean isFrameVideo = false;
    private boolean isSave = false;
    private View[] viewMenuBottomList;
    ImageView mBorderImage;
    private String frameCurrentPath = "";
    /**
     * Playback position kept by onPause and restored by onResume.
     */
    private int mSeekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config.init runs before anything else here because iniUI later reads Config.SCREENWIDTH
        // for the player height.
        Config.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker_main);

        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
        // iniUI binds the progress dialog, player and border view. It must run before initThemeUI,
        // which draws into mBorderImage, and before createVideoByFrame, whose ffmpeg callbacks
        // show the dialog and start the player.
        iniUI();
        initThemeUI();
        initEffectUI();
        initMusicBarView();
        createVideoByFrame();
    }

    private void initEffectUI() {

    }

    /**
     * The frame chosen in the preview (FrameAdapter wrote it at the video size) is shown over the
     * player and laid over the video when it is saved.
     */
    private void initThemeUI() {
        if (FileUtils.frameFile.exists()) {
            frameCurrentPath = FileUtils.frameFile.getAbsolutePath();
            // This flag switches saving in checkPathVideoMain from a file copy to the ffmpeg
            // overlay.
            isFrameVideo = true;
            mBorderImage.setImageBitmap(BitmapFactory.decodeFile(frameCurrentPath));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSeekPosition is only set by onPause while the player was playing, so a video that was
        // paused by the user, or never started, is not restarted here.
        if (videoView != null && mSeekPosition > 0) {
            videoView.seekTo(mSeekPosition);
            videoView.start();
        }
    }

    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        try {
            // Loading is asynchronous. A load failure sends the user to LauncherActivity with a
            // toast, while an unsupported device throws instead and gets the dialog below.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.v("MergingVideo", "Start Load Binary : ");
                }

                @Override
                public void onFailure() {
                    startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                    Toast.makeText(getApplicationContext(), "Fast Video Compressor is not compatible with the mobile", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess() {
                    Log.v("MergingVideo", "Success Load Binary : ");
                }

                @Override
                public void onFinish() {
                    Log.v("MergingVideo", "Finish Load Binary : ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    private void showUnsupportedExceptionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.icon)
                .setTitle(getResources().getString(R.string.not_supported))
                .setMessage(getResources().getString(R.string.device_not))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

        // The dialog window is given the toast window type before show(). It cannot be cancelled,
        // and its only button just closes it.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        dialog.show();
    }


    public void iniUI() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        recyclerViewTheme = findViewById(R.id.recyclerViewTheme);
        recyclerViewEffect = findViewById(R.id.recyclerViewEffect);
        mBorderImage = findViewById(R.id.iv_video_border);
        imageBack = findViewById(R.id.imageBack);
        imageDone = findViewById(R.id.imageDone);

        RelativeLayout relativeLayout = findViewById(R.id.rlVideoView);
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        // The height is set to the screen width so the player area is square; the params object is
        // changed in place.
        params.height = Config.SCREENWIDTH;

        videoView = findViewById(R.id.videoView);
        videoView.setMediaController(findViewById(R.id.media_controller));
        mViewFlipperEditor = findViewById(R.id.view_flipper_editor);
        // Starts on child 1, the theme panel. onClick maps tabs 0, 1 and 2 to children 1, 2 and 3,
        // and no tab is highlighted until one is clicked.
        mViewFlipperEditor.setDisplayedChild(1);
        imageBack.setOnClickListener(this);
        imageDone.setOnClickListener(this);
        findViewById(R.id.linearTheme).setOnClickListener(this);
        findViewById(R.id.linearMusic).setOnClickListener(this);
        findViewById(R.id.linearEffect).setOnClickListener(this);
        filePathSave = FileUtil.getImageBorder() + "/.imageborder.jpg";
    }

    private void createVideoByFrame() {
        // The folder cleared here is the same one that later receives the slide video, the loop
        // list and the music outputs.
        FileUtil.deleteFileInDir(FileUtil.getSlideVideo());
        // The file count picks the command. A single image uses the fixed name .0.jpg, and more
        // images use the numbered pattern .%d.jpg, so the inputs are expected to be named .0.jpg,
        // .1.jpg and so on.
        int sizeImage = new File(FileUtil.getImageInput()).listFiles().length;
        Log.d(TAG, "Size input frame: " + sizeImage);

        // The per-slide duration arrives as a string extra and is parsed with Float.valueOf, which
        // throws if the extra is missing or is not a number.
        float durationSlide = Float.valueOf(getIntent().getStringExtra("duration_val"));
        outputSlideVideo = FileUtil.getSlideVideo() + "/.slide_video_tmp.mp4";
        if (sizeImage == 1) {
            execFFmpegBinary(FFmpegCmdUtil.cmdCreatVideoWith1Image(FileUtil.getImageInput() + "/.0.jpg", outputSlideVideo, durationSlide, sizeVideo), KEY_CMD_CREATE_SLIDE_VIDEO);
        } else {
            execFFmpegBinary(FFmpegCmdUtil.cmdCreateVideo(durationSlide, FileUtil.getImageInput() + "/.%d.jpg", outputSlideVideo, sizeVideo), KEY_CMD_CREATE_SLIDE_VIDEO);
        }
    }

    public void createAudioVideo(String inputSlidePath, String audioMergePath) {
        // addAudioToVideo
        outputAudioVideo = FileUtil.getSlideVideo() + "/.audio_video_tmp.mp4";
        // Its success plays outputAudioVideo, deletes the looped audio and sets isAddAudioVideo.
        execFFmpegBinary(FFmpegCmdUtil.cmdAddAudiotoVideo(inputSlidePath, audioMergePath, outputAudioVideo), KEY_CMD_ADD_AUDIO_VIDEO);
    }

    private void execFFmpegBinary(final String[] command, final int requestCode) {
        try {
            // Each callback switches on the captured requestCode, so every ffmpeg step shares this
            // one handler.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // A failure only shows a toast; flags and files stay as they were, so the
                    // preview keeps showing the previous video.
                    switch (requestCode) {
                        case KEY_CMD_MERGE_FILE:
                            showToast("Merge video fail");
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            showToastCenter("Create slide video failure");
                            Log.e(TAG, s);
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            showToast("Add audio to video failure");
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            showToast("Add Frame to video failure");
                            break;
                    }
                }

                @Override
                public void onSuccess(String s) {
                    switch (requestCode) {
                        case KEY_CMD_MERGE_FILE:
                            // A finished merge goes straight on to the add-audio job on the slide
                            // video, which is why onFinish leaves the progress dialog up for this
                            // code.
                            createAudioVideo(outputSlideVideo, audioMergePath);
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            Log.e(TAG, "onSuccess: " + s);
                            // Only an existing output is played and measured. Otherwise
                            // durationSlideVideo stays 0, and the music loop count later falls
                            // back to one.
                            if (new File(outputSlideVideo).exists()) {
                                setupPlayer(outputSlideVideo);
                                durationSlideVideo = getDurationVideo(outputSlideVideo);
                            }
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            if (new File(outputAudioVideo).exists()) {
                                FileUtil.deleteFile(audioMergePath);
                                setupPlayer(outputAudioVideo);
                                isAddAudioVideo = true;
                            }
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            // The preview opens on the framed file that createFrameToVideo named
                            // in outputVideoMain.
                            isSave = true;
                            openPreviewActivity(outputVideoMain);
                            break;
                    }
                }

                @Override
                public void onProgress(String s) {
                    switch (requestCode) {
                        case KEY_CMD_MERGE_FILE:
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_audio));
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                    }
                }

                @Override
                public void onStart() {
                    // Jobs can follow each other while the dialog is still up, so it is only shown
                    // when hidden.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setTitle("Processing");
                        progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    // Every job except the merge closes the dialog when it ends.
                    if (requestCode != KEY_CMD_MERGE_FILE) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg job is still running, this command is not started and only the
            // stack trace is logged. No callback fires, so the dialog and flags stay unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Returns the media length in milliseconds from the retriever's duration metadata and is used
     * for both the slide video and the picked audio. A missing duration gives null, and
     * Long.parseLong then throws NumberFormatException.
     */
    public long getDurationVideo(String inputPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.fromFile(new File(inputPath)));

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Long.parseLong(duration);
    }

    private void setupPlayer(String inputPath) {
        videoView.setVideoPath(inputPath);
        videoView.start();
    }

    private void initMusicBarView() {
        findViewById(R.id.rlAddMusic).setOnClickListener(this);

        btnMusicChange = findViewById(R.id.btnMusicChange);
        btnDeleteMusic = findViewById(R.id.btnDeleteMusic);

        btnDeleteMusic.setOnClickListener(this);
        // isAddAudioVideo is still false when this runs from onCreate, so the delete button starts
        // hidden and the change button is shown.
        if (!isAddAudioVideo) {
            btnDeleteMusic.setVisibility(View.GONE);
        }

        btnMusicChange.setOnClickListener(this);

        txt_playesongname = findViewById(R.id.txt_playesongname);
        txt_songartistname = findViewById(R.id.txt_songartistname);
        img_bottom_slideone = findViewById(R.id.img_bottom_slideone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                onBackPressed();
                break;

            case R.id.imageDone:
                showDialogRenameFile();
                break;

            case R.id.linearTheme:
                setTabMenuBottom(0);
                mViewFlipperEditor.setDisplayedChild(1);
                break;

            case R.id.linearMusic:
                setTabMenuBottom(1);
                mViewFlipperEditor.setDisplayedChild(2);
                break;

            case R.id.linearEffect:
                setTabMenuBottom(2);
                mViewFlipperEditor.setDisplayedChild(3);
                break;

            case R.id.btnDeleteMusic:
                // Removing music only switches the player back to the slide video and clears the
                // flag. The music video file stays until the next pick deletes it, and saving then
                // uses outputSlideVideo.
                btnDeleteMusic.setVisibility(View.GONE);
                btnMusicChange.setVisibility(View.VISIBLE);
                videoView.setVideoPath(outputSlideVideo);
                isAddAudioVideo = false;
                break;

            case R.id.btnMusicChange:
                gotoPickMusic();
                break;

            case R.id.rlAddMusic:
                gotoPickMusic();
                break;
        }

    }

    private void gotoPickMusic() {
        // Any audio type can be chosen, and the result comes back to onActivityResult under
        // REQUEST_CODE_AUDIO.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        startActivityForResult(intent, REQUEST_CODE_AUDIO);
    }

    private void showDialogRenameFile() {
        final RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(this);
        dialog.setTitle(getString(R.string.enter_video_name));
        dialog.setSure(getString(R.string.save));
        dialog.getEditText().setHeight(ConvertUtil.dpToPx(this, 100));
        dialog.getEditText().setMaxLines(3);

        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String myVideo;
                // An empty name falls back to the app name plus the current time in milliseconds.
                if (dialog.getEditText().getText().length() == 0) {
                    myVideo = getString(R.string.app_name) + System.currentTimeMillis();
                } else {
                    myVideo = dialog.getEditText().getText().toString();
                }
                // ".mp4" is appended below, so a typed or prefilled extension is dropped first.
                if (myVideo.endsWith(".mp4")) {
                    myVideo = myVideo.substring(0, myVideo.length() - 4);
                }
                String videoDir = FileUtil.getMyVideo();
                File videoFile = new File(videoDir + "/" + myVideo + ".mp4");
                // A taken name shows a toast and opens a fresh dialog, so the user is asked again
                // until they give a free name or cancel.
                if (videoFile.exists()) {
                    Toast.makeText(SelectAudioActivity.this, getString(R.string.video_name_already_exist_), Toast.LENGTH_SHORT).show();
                    showDialogRenameFile();
                } else {
                    checkPathVideoMain(myVideo);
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
        // The prefilled name is "MergeVideo_" plus the date and time in MMddyyyy_HHmm form and
        // ".mp4". It is all selected, so typing replaces it, and the extension is stripped again
        // on save.
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy_HHmm", Locale.getDefault());
        String date = sdf.format(cal.getTime());
        dialog.getEditText().setText("MergeVideo_" + date + ".mp4");
        dialog.getEditText().selectAll();
        dialog.getEditText().requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void checkPathVideoMain(final String videoName) {
        // Without a frame no ffmpeg job is needed: the chosen video is copied on a background
        // thread, and the preview opens once the copy completes.
        if (!isFrameVideo) {
            showLoading();
            UtilWork.doBackGround(new IDoBackGround() {
                @Override
                public void onDoBackGround(boolean isStart) {
                    // The music video is saved when music is on; otherwise the plain slide video
                    // is saved.
                    if (isAddAudioVideo)
                        mainPath = outputAudioVideo;
                    else
                        mainPath = outputSlideVideo;

                    FileUtil.copyFile(mainPath, FileUtil.getMyVideo() + "/" + videoName + ".mp4");
                }

                @Override
                public void onCompleted() {
                    dismissLoading();
                    openPreviewActivity(FileUtil.getMyVideo() + "/" + videoName + ".mp4");
                }
            });
        } else {
            // With a frame, the overlay job writes straight into the saved-video folder, and the
            // preview opens from its success callback.
            if (isAddAudioVideo) {
                createFrameToVideo(outputAudioVideo, videoName);
            } else {
                createFrameToVideo(outputSlideVideo, videoName);
            }
        }
    }

    public void createFrameToVideo(String inputPathVideo, String videoName) {
        // Kept in a field because the success callback for KEY_CMD_ADD_FRAME_VIDEO opens the
        // preview on it.
        outputVideoMain = FileUtil.getMyVideo() + "/" + videoName + ".mp4";
        Log.e(TAG, "frameCurrentPath create = " + frameCurrentPath);
        execFFmpegBinary(FFmpegCmdUtil.cmdAddBorderToVideo(inputPathVideo, frameCurrentPath, outputVideoMain), KEY_CMD_ADD_FRAME_VIDEO);
    }

    private void openPreviewActivity(String pathToPreview) {
        // Both save routes call this with the final saved path before the player screen starts.
        updateMedia(pathToPreview);
        Intent intent = new Intent(this, Activity_VideoPlay.class);
        // The player screen gets the path as EXTRA_TEXT and the marker "FromProgress" under "KEY".
        intent.putExtra(Intent.EXTRA_TEXT, pathToPreview);
        intent.putExtra("KEY", "FromProgress");
        startActivity(intent);
    }

    private void setTabMenuBottom(int pos) {
        // The three tab views are looked up once and then cached.
        if (viewMenuBottomList == null) {
            viewMenuBottomList = new View[TAB_SIZE];
            viewMenuBottomList[0] = findViewById(R.id.linearTheme);
            viewMenuBottomList[1] = findViewById(R.id.linearMusic);
            viewMenuBottomList[2] = findViewById(R.id.linearEffect);
        }

        // All tabs go gray first, then the chosen one is highlighted; a negative pos leaves every
        // tab gray.
        for (View view : viewMenuBottomList) {
            view.setBackgroundResource(R.color.gray);
        }
        if (pos >= 0) {
            viewMenuBottomList[pos].setBackgroundResource(R.color.colorPrimaryDark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and empty results are ignored. It also stops when
        // the picked Uri cannot be resolved to a file path.
        if (requestCode != REQUEST_CODE_AUDIO || resultCode != RESULT_OK || data == null) {
            return;
        }
        String audioPath = com.teldanix.videomaster.util.FileUtils.getPath(this, data.getData());
        if (audioPath == null) {
            return;
        }
        String name = new File(audioPath).getName();
        txt_playesongname.setText(name);
        btnDeleteMusic.setVisibility(View.VISIBLE);
        btnMusicChange.setVisibility(View.GONE);

        // The add-audio command does not overwrite: an earlier music video goes first.
        if (outputAudioVideo != null) {
            FileUtil.deleteFile(outputAudioVideo);
        }
        // Cleared because the old music video is gone; it is set again only after the new
        // add-audio job writes its file.
        isAddAudioVideo = false;

        // The music repeated until it is as long as the slide video (the add-audio step cuts it
        // to the video with -shortest), listed for ffmpeg's concat demuxer.
        long durationAudio = getDurationVideo(audioPath);
        // For example, a 10000 ms slide video and a 3000 ms track give ceil(3.33) = 4 copies, and
        // a 12000 ms track gives ceil(0.83) = 1. A zero audio length, or a slide video not yet
        // measured, also gives 1.
        int count = durationAudio > 0 ? (int) Math.max(1, Math.ceil(durationSlideVideo / (double) durationAudio)) : 1;
        String listPath = FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP;
        // The list is rewritten on each pick, in UTF-8, and try-with-resources closes it before
        // the merge job reads it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(listPath), StandardCharsets.UTF_8)) {
            for (int i = 0; i < count; i++) {
                // Each line names the same file. A single quote in the path is written as '\''
                // (close, escaped quote, reopen), so a path ending in it's.mp3 ends in
                // 'it'\''s.mp3'.
                writer.write("file '" + audioPath.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            // If the list cannot be written, the merge is not started and the failed-merge toast
            // is shown; the music buttons have already switched, and isAddAudioVideo stays false.
            e.printStackTrace();
            showToast("Merge video fail");
            return;
        }
        int dot = name.lastIndexOf('.');
        // The looped file keeps the extension after the picked name's last dot, so song.mp3 gives
        // .audio_loop.mp3 and a name without a dot gives .audio_loop.
        audioMergePath = FileUtil.getSlideVideo() + "/.audio_loop" + (dot >= 0 ? name.substring(dot) : "");
        // The merge job's success chains into createAudioVideo with this file, as handled in
        // execFFmpegBinary.
        execFFmpegBinary(FFmpegCmdUtil.cmdCreateLoopAudio(listPath, audioMergePath), KEY_CMD_MERGE_FILE);
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back, including the imageBack button, asks for confirmation, and only "Yes" finishes the
        // activity.
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while playing, so onResume restarts playback only for a video
        // that was running.
        if (videoView != null && videoView.isPlaying()) {
            mSeekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // The player is closed before super.onDestroy runs.
            videoView.closePlayer();
        }
        super.onDestroy();
    }
}
