/*
 * Lets the user pick between two and five videos, listed in a horizontal strip above a gallery
 * fragment, then name an output file and start VideoEncodeService to merge them. addVideo and
 * removeUri keep mSelectedVideos, the strip adapter, the empty-state views and the "n/max" label
 * in step. The done button leads to the name dialog, then to the service start, then to a
 * non-cancelable progress dialog. A receiver on "myBroadcastMergeVideo" feeds that dialog, opens
 * the player when the merge completes, and on failure deletes the partial output and shows an
 * error. destPath, rewritten by each broadcast, is the file the cancel button deletes.
 */
package com.teldanix.videomaster.merge;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.service.VideoEncodeService;
import com.garbevio.huy.baseads.utils.ConvertUtil;
import com.garbevio.huy.utils.StatusBarUtil;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VideoPickerActivity extends AppCompatActivity {

    /**
     * Selected videos in pick order, the same list instance given to the strip adapter and,
     * wrapped in ParcelableUri, to the service.
     */
    public ArrayList<Uri> mSelectedVideos;
    private TextView mSelectedImageEmptyMessage;
    private RecyclerView rc_selected_photos;
    private Adapter_SelectedItems adapter_selectedPhoto;
    /**
     * Upper bound used by both addVideo's rejection check and the count label.
     */
    private int max = 5;
    private GalleryFragment galleryFragment;
    private TextView txtCount;
    private ImageView img;
    private SharedPreferences remove_ad_pref;

    private Dialog videoProcessdialog;
    private ProgressBar progressBar;
    private TextView process_txt;
    /**
     * Output path from the latest broadcast; it stays null until the first one arrives, which is
     * why the cancel handler wraps its delete in a catch.
     */
    private String destPath;
    /**
     * Id cancelled by the error dialog's OK button; the cancel button in the progress dialog
     * clears id 1001 instead.
     */
    private int notification_id = 112;
    /**
     * Built on each valid done click and read later by the save dialog's confirm handler when it
     * starts the service.
     */
    private ParcelableUri parcelableUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        StatusBarUtil.setStatusBarGradiant(this, R.drawable.gradient_flare2);
        setupToolbar();
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSelectedVideos = new ArrayList<>();
        mSelectedImageEmptyMessage = findViewById(R.id.selected_photos_empty);
        img = findViewById(R.id.ihj);
        txtCount = findViewById(R.id.txt_count);
        // The list is still empty here, so the label starts at "0/5".
        updateCount();
        //Selected Item recycleview
        rc_selected_photos = findViewById(R.id.rc_selected_photos);
        setSelectedPhotoRecyclerView();

        // With 0 videos it asks for a selection, and with 1 it shows the error toast, because a
        // merge needs at least 2. With 2 or more it wraps the list and opens the name dialog.
        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedVideos.size() <= 0) {
                    Toast.makeText(VideoPickerActivity.this, getResources().getString(R.string.select_video_alert), Toast.LENGTH_SHORT).show();
                } else if (mSelectedVideos.size() >= 2) {
                    parcelableUri = new ParcelableUri();
                    parcelableUri.setUris(mSelectedVideos);
                    // While a merge service is already running the click does nothing, so only one
                    // merge runs at a time.
                    if (!isMyServiceRunning(VideoEncodeService.class)) {
                        showSaveDialog();
                    }
                } else {
                    Toast.makeText(VideoPickerActivity.this, getResources().getString(R.string.error_command), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * Holds the typed name; ".mp4" is appended before it is sent to the service as "VideoName".
     */
    private String strVideoName;
    private void showSaveDialog() {
        final RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(this);
        dialog.setTitle(getString(R.string.enter_video_name));
        dialog.setSure(getString(R.string.save));
        dialog.getEditText().setHeight(ConvertUtil.dpToPx(this, 100));
        dialog.getEditText().setMaxLines(3);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strVideoName = dialog.getEditText().getText() + "";
                // Only an exactly empty field is rejected here; a name of spaces goes on to the
                // existence check.
                if (strVideoName.equals("")) {
                    Toast.makeText(VideoPickerActivity.this, R.string.please_enter_story_name_, Toast.LENGTH_SHORT).show();
                    dialog.getEditText().setFocusable(true);
                    dialog.getEditText().setSelected(true);
                } else {
                    File file = new File(FileUtils.APP_DIRECTORY.getAbsolutePath());
                    // Checks the name, with ".mp4" added if it lacks it, inside APP_DIRECTORY. A
                    // clash keeps the dialog open so the user can edit the name.
                    if (new File(file, strVideoName.endsWith(".mp4") ? strVideoName : strVideoName + ".mp4").exists()) {
                        Toast.makeText(VideoPickerActivity.this, R.string.video_name_already_exist_, Toast.LENGTH_SHORT).show();
                        dialog.getEditText().setFocusable(true);
                        dialog.getEditText().setSelected(true);
                    } else {
                        // Hides the soft keyboard before dismissing so it does not stay up over
                        // the progress dialog.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        dialog.dismiss();
                        if (!strVideoName.endsWith(".mp4")) {
                            strVideoName = strVideoName + ".mp4";
                        }
                        // Registered on the application context so updates can still arrive after
                        // this activity finishes. Broadcast receivers run on the main thread, as
                        // this click handler does, so processvideoWithDialog() creates the dialog
                        // before any onReceive can touch it.
                        getApplicationContext().registerReceiver(myBroadcast_mergeVideo, new IntentFilter("myBroadcastMergeVideo"));
                        final Intent intent = new Intent(VideoPickerActivity.this, VideoEncodeService.class);
                        intent.putExtra("VideoName", strVideoName);
                        intent.putExtra("ParcelableUri", parcelableUri);
                        startService(intent);
                        processvideoWithDialog();
                    }
                }
            }
        });
        dialog.setCancel(getString(R.string.cancel));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Prefills a default such as "MergeVideo_" followed by eight date digits, an underscore,
        // four time digits and ".mp4". The text is fully selected so typing replaces it.
        long start = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(start);
        SimpleDateFormat recordingTime = new SimpleDateFormat("MMddyyyy_HHmm", Locale.getDefault());
        String str_recordingTime = recordingTime.format(mCalendar.getTime());
        dialog.getEditText().setText("MergeVideo_" + str_recordingTime + ".mp4");
        dialog.getEditText().selectAll();
        dialog.getEditText().requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.select_video));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity through onBackPressed; the super call still
        // runs afterwards.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches running services by fully qualified class name against the given class.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, with no confirmation even if videos were selected.
        finish();
    }


    private void setSelectedPhotoRecyclerView() {
        LinearLayoutManager mLayoutManager_Linear = new LinearLayoutManager(this);
        mLayoutManager_Linear.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_selected_photos.setLayoutManager(mLayoutManager_Linear);
        // Adds 5dp of spacing between strip items and none vertically.
        rc_selected_photos.addItemDecoration(new SpacesItemDecoration(new MergeModes().dpToPx(this, 5), 0));
        rc_selected_photos.setHasFixedSize(true);
        adapter_selectedPhoto = new Adapter_SelectedItems(this);
        // Tapping remove on a strip item goes through removeUri so the label, empty views and
        // gallery stay in sync.
        adapter_selectedPhoto.setAdapterListener(new Adapter_SelectedItems.AdapterListener() {
            @Override
            public void removeVideo(Uri u) {
                removeUri(u);
            }
        });
        adapter_selectedPhoto.updateItems(mSelectedVideos);
        rc_selected_photos.setAdapter(adapter_selectedPhoto);
        // In onCreate the list is new and empty, so this branch does not run and the empty message
        // and image stay visible.
        if (mSelectedVideos.size() >= 1) {
            mSelectedImageEmptyMessage.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with 4 videos selected, an add makes 5 and the label "5/5". The next add only shows
     * max_error formatted with 5.
     */
    @SuppressLint("StringFormatInvalid")
    public void addVideo(Uri uri) {
        // Rejects at exactly max, so addVideo never grows the list past 5. The same Uri can be
        // added more than once.
        if (mSelectedVideos.size() == max) {
            Toast.makeText(this, String.format(getResources().getString(R.string.max_error), max), Toast.LENGTH_SHORT).show();
        } else {
            mSelectedVideos.add(uri);
            adapter_selectedPhoto.updateItems(mSelectedVideos);
            if (mSelectedVideos.size() >= 1) {
                mSelectedImageEmptyMessage.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
            // Scrolls to the last position, which is the video just appended.
            rc_selected_photos.smoothScrollToPosition(adapter_selectedPhoto.getItemCount() - 1);
            updateCount();

        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal Uri, so if the same video was added
     * twice one copy stays. The empty views come back only when the list reaches 0.
     */
    public void removeUri(Uri uri) {
        mSelectedVideos.remove(uri);
        adapter_selectedPhoto.updateItems(mSelectedVideos);
        if (mSelectedVideos.size() == 0) {
            mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
        }
        // Calls notifyDataSetChangedAdapter on the current fragment; the null check covers calls
        // made before onResume has created it.
        if (galleryFragment != null) {
            galleryFragment.notifyDataSetChangedAdapter();
        }
        updateCount();
    }

    /**
     * Shows size over max, for example "3/5".
     */
    private void updateCount() {
        txtCount.setText(mSelectedVideos.size() + "/" + max);
    }

    private String createFileName(int i) {
        return "Photo_" + System.currentTimeMillis() + i;
    }

    /**
     * A new GalleryFragment replaces the previous one on every resume, and the field is updated so
     * removeUri talks to the one on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        galleryFragment = new GalleryFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, galleryFragment);
        fragmentTransaction.commit();
    }

    /**
     * The receiver is registered only after a name is confirmed, and the cancel button may already
     * have unregistered it. unregisterReceiver then throws IllegalArgumentException, which is
     * ignored here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(myBroadcast_mergeVideo);
        } catch (IllegalArgumentException e) {
        }
        rc_selected_photos = null;
        adapter_selectedPhoto = null;
        txtCount = null;
        mSelectedImageEmptyMessage = null;
        img = null;
        galleryFragment = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads "progress", "time" and "pathVideo" from each update. A time of "Failed" ends the merge
     * with cleanup and an error dialog. Any other time is shown as status text, and the player
     * opens only when that text equals process_complete and progress is exactly 100.
     */
    private BroadcastReceiver myBroadcast_mergeVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int progress = bundle.getInt("progress");
                String time = bundle.getString("time");
                String pathVideo = bundle.getString("pathVideo");
                destPath = pathVideo;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
                if (time.equals("Failed")) {
                    videoProcessdialog.dismiss();
                    // Removes the partial output only if it lies inside APP_DIRECTORY, as
                    // deleteFile checks.
                    deleteFile(Uri.parse(pathVideo));
                    showerrorVideo();
                } else {
                    process_txt.setText(time);
                    if (time.equals(getResources().getString(R.string.process_complete))) {
                        if (progress == 100) {
                            process_txt.setText(getResources().getString(R.string.process_complete));
                            videoProcessdialog.dismiss();
                            // The player gets the output path as EXTRA_TEXT, and "KEY" set to
                            // "FromProgress".
                            Intent playIntent = new Intent(VideoPickerActivity.this, Activity_VideoPlay.class);
                            playIntent.putExtra(Intent.EXTRA_TEXT, pathVideo);
                            playIntent.putExtra("KEY", "FromProgress");
                            startActivity(playIntent);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the progress dialog that the receiver updates through progressBar and process_txt. It
     * cannot be dismissed by back or an outside tap, so the user leaves only through its two
     * buttons or through a broadcast.
     */
    private void processvideoWithDialog() {
        videoProcessdialog = new Dialog(VideoPickerActivity.this);
        videoProcessdialog.setContentView(R.layout.video_process_dialog_2);
        videoProcessdialog.setCancelable(false);
        process_txt = videoProcessdialog.findViewById(R.id.process_txt);
        progressBar = videoProcessdialog.findViewById(R.id.progress_bar);
        // The range 0 to 100 matches the progress == 100 check in the receiver.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Button btn_notify = videoProcessdialog.findViewById(R.id.btn_notify);
        btn_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the launcher and finishes this activity without stopping the service.
                // The receiver stays registered on the application context, so later broadcasts
                // still reach it.
                Intent startMain = new Intent(getApplicationContext(), LauncherActivity.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                videoProcessdialog.dismiss();
            }
        });
        Button btnCancel = videoProcessdialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the service first, then unregisters so no later broadcast touches the
                // dismissed dialog. It then deletes whatever output path was last reported and
                // clears notification 1001.
                stopService(new Intent(VideoPickerActivity.this, VideoEncodeService.class));
                try {
                    getApplicationContext().unregisterReceiver(myBroadcast_mergeVideo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                videoProcessdialog.dismiss();
                try {
                    deleteFile(Uri.parse(destPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelNotification(getApplicationContext(), 1001);
            }
        });
        videoProcessdialog.show();
    }

    /**
     * Static, so it needs only a context; it cancels the single notification with that id.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * A cancelable error dialog with one visible button. OK finishes the activity and clears
     * notification 112, while back only closes the dialog.
     */
    private void showerrorVideo() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);
        TextView main_txt = dialog.findViewById(R.id.txt);
        main_txt.setText(getResources().getString(R.string.error_merging));
        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.ok));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                NotificationManager mNotificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notification_id);
            }
        });
        Button btn_conti = dialog.findViewById(R.id.btn_conti);
        btn_conti.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Returns true only when the file exists inside APP_DIRECTORY and File.delete succeeds. A
     * missing file or one outside that folder returns false and is left untouched. This private
     * overload takes a Uri, so it does not replace Context.deleteFile(String).
     */
    private boolean deleteFile(Uri uri) {
        boolean deleted = true;
        File file = new File(uri.getPath());
        if (file.exists() && isInAppDirectory(file)) {
            deleted = file.delete();
            // The media scanner is told about the path after deletion, whatever delete returned,
            // so its media index can be updated.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            deleted = false;
        }
        return deleted;

    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The trailing separator
     * stops a sibling from matching: with APP_DIRECTORY at /a/App, /a/AppOther/x.mp4 fails the
     * "/a/App/" prefix. An IOException counts as outside, so nothing is deleted.
     */
    private boolean isInAppDirectory(File file) {
        try {
            String base = FileUtils.APP_DIRECTORY.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


}
