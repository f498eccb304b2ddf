/*
 * The home screen: it routes each tool entry to its screen and shows the progress of a merge.
 * onCreate sets up the drawer through NavHelper and registers this screen with MyApplication as
 * the receiver of merge progress. It then points every entry at one click handler and asks for
 * permissions when needed. Create is the only entry that returns a result: the picked photos are
 * added to the application's selected images before PreviewActivity opens. onDestroy unregisters
 * the receiver so the application stops calling a finished screen.
 */
package com.teldanix.videomaster.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.dialog.DialogUpgratePremium;
import com.teldanix.videomaster.menu.NavHelper;
import com.teldanix.videomaster.menu.NavListener;
import com.teldanix.videomaster.merge.VideoPickerActivity;
import com.teldanix.videomaster.myinterface.OnProgressReceiver;
import com.teldanix.videomaster.util.FileUtils;
import com.teldanix.videomaster.util.PermissionModelUtil;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;
import butterknife.ButterKnife;

/**
 * The home screen: one entry per tool, the drawer, and the progress of a merge running in the
 * background.
 */
public class LauncherActivity extends AppCompatActivity implements NavListener, OnProgressReceiver, View.OnClickListener {
    /**
     * Request code that onActivityResult matches for the photo picker.
     */
    static final int REQUEST_PICK_PHOTOS = 300;

    TextView tvCreate;
    ProgressBar progressBarCreate;
    TextView tvMerge;
    ProgressBar progressBarMerge;
    ImageView ivMerge;

    private final NavHelper navHelper = new NavHelper();
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ButterKnife.bind(this);
        navHelper.init(this, savedInstanceState);
        navHelper.setNavListener(this);
        application = MyApplication.getInstance();
        // Progress comes from the application object, so it reaches this screen only while it is
        // the registered receiver.
        application.setOnProgressReceiver(this);

        for (int id : new int[]{R.id.tv_create, R.id.tv_merge, R.id.tv_reverse, R.id.tv_speed, R.id.tv_trim,
                R.id.tv_banner, R.id.tv_my_videos}) {
            findViewById(id).setOnClickListener(this);
        }

        PermissionModelUtil permissionModel = new PermissionModelUtil(this);
        if (permissionModel.needPermissionCheck()) {
            permissionModel.showPermissionExplanationThenAuthorization();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                // EXTRA_ALLOW_MULTIPLE lets pickers that support it return several images.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pick, REQUEST_PICK_PHOTOS);
                break;
            case R.id.tv_merge:
                startActivity(new Intent(this, VideoPickerActivity.class));
                break;
            // Reverse, speed and trim all open ProcessVideoActivity and are told apart by
            // "action_mode" 0, 1 and 2.
            case R.id.tv_reverse:
                startProcess(0);
                break;
            case R.id.tv_speed:
                startProcess(1);
                break;
            case R.id.tv_trim:
                startProcess(2);
                break;
            case R.id.tv_banner:
                startActivity(new Intent(this, PadVideoActivity.class));
                break;
            case R.id.tv_my_videos:
                startActivity(new Intent(this, AlbumActivity.class));
                break;
        }
    }

    private void startProcess(int actionMode) {
        startActivity(new Intent(this, ProcessVideoActivity.class).putExtra("action_mode", actionMode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Several picks arrive as ClipData, so ClipData is checked first and getData is the
        // fallback for a single pick.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // a new slideshow: no title frames and no frame chosen yet
        application.clearAllSelection();
        application.setFrame("");
        MyApplication.isStoryAdded = false;
        for (Uri uri : uris) {
            ImageData imageData = new ImageData();
            imageData.imagePath = FileUtils.getPath(this, uri);
            // Uris that FileUtils.getPath cannot turn into a file path are dropped without notice.
            if (imageData.imagePath != null) {
                application.selectedImages.add(imageData);
            }
        }
        // If no Uri resolved to a path, nothing opens and the user stays here.
        if (!application.selectedImages.isEmpty()) {
            startActivity(new Intent(this, PreviewActivity.class));
        }
    }

    @Override
    public void onUpgrade() {
        DialogUpgratePremium dialog = new DialogUpgratePremium(this);
        dialog.setOnDialogListener(new DialogUpgratePremium.OnUpgratePremiumListener() {
            @Override
            public void OnUpgrate(int typePayment) {
                // A typePayment of 0 starts no purchase; any other value is passed to
                // Billing.purchase.
                if (typePayment != 0) {
                    Billing.purchase(LauncherActivity.this, typePayment);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onVideoProgressFrameUpdate(int progress) {
        // Example: progress 40 hides the icon, fills the bar to 40 and shows the merge label
        // followed by " 40%".
        ivMerge.setVisibility(View.GONE);
        progressBarMerge.setVisibility(View.VISIBLE);
        progressBarMerge.setProgress(progress);
        tvMerge.setText(getString(R.string.merge_videos) + " " + progress + "%");
    }

    @Override
    public void onProgressFinish(String path) {
        // path is not used; only the entry's idle look comes back.
        progressBarMerge.setVisibility(View.GONE);
        tvMerge.setText(R.string.merge_videos);
        ivMerge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first and leaves the screen only when the drawer is
        // already closed.
        if (navHelper.isOpenMenuNav()) {
            navHelper.closeMenuNav();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is cleared only if this instance is still the one registered, so a screen
        // that registered later keeps its callbacks.
        if (application.getOnProgressReceiver() == this) {
            application.setOnProgressReceiver(null);
        }
        super.onDestroy();
    }
}
