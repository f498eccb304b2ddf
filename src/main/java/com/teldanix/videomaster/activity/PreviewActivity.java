/*
 * Shows the photos chosen for a slideshow, lets the user pick a frame and add titles, then renders
 * the slide images. The photos live in MyApplication.selectedImages: the grid reads that list
 * directly and edit results change it in place. The chosen frame is mirrored into the application
 * through setFrame. Make copies the photo paths, renders each into a video-sized JPEG on a
 * background thread through writeSlide, then opens SelectAudioActivity with the slide duration. A
 * static reference lets other screens reach the live instance until onDestroy clears it.
 */
package com.teldanix.videomaster.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garbevio.huy.baseads.asyntask.IDoBackGround;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.CacheAndServer;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.FrameAdapter;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.makebanner.FileUtil;
import com.teldanix.videomaster.makebanner.SelectAudioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The slideshow's preview: the selected photos (a tap opens the photo editor, whose result
 * replaces the photo), the frame list, Title (start and end title images) and Make, which writes
 * the photos as the slide images .0.jpg, .1.jpg … and opens SelectAudioActivity.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * Request code for AddTextActivity, whose result carries the edited image path under
     * "ImgPath".
     */
    private static final int REQUEST_EDIT_PHOTO = 21;
    /**
     * Seconds each photo is shown, handed to SelectAudioActivity as "duration_val".
     */
    private static final String SLIDE_DURATION = "2";

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points at this instance.
     */
    private static PreviewActivity mActivity;

    private MyApplication application;
    private String frame;
    private RecyclerView rvFrame;
    private PhotoAdapter photoAdapter;
    /**
     * The photo being edited, or -1 before editPhoto runs. It is kept because the result arrives
     * later, in onActivityResult.
     */
    private int editPosition = -1;

    /**
     * The live preview screen (TitleActivity closes it before opening a new one).
     */
    public static PreviewActivity getmActivity() {
        return mActivity;
    }

    /**
     * The chosen frame's path or url; "" means no frame.
     */
    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        // Null becomes "", so getFrame never returns null. The value is also stored in the
        // application so it outlives this screen.
        this.frame = frame == null ? "" : frame;
        application.setFrame(this.frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mActivity = this;
        application = MyApplication.getInstance();
        // Starts from the frame stored in the application, so reopening the preview keeps the
        // earlier choice.
        frame = application.getFrame();
        if (frame.isEmpty()) {
            // No frame chosen: a frame file left from an earlier slideshow must not be used.
            FileUtils.deleteFile(FileUtils.frameFile);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.preview_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rvPhotos = findViewById(R.id.rv_photos);
        rvPhotos.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoAdapter();
        rvPhotos.setAdapter(photoAdapter);

        rvFrame = findViewById(R.id.rv_frame);
        rvFrame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // "No frame" shows at once; the frames follow from the cache and the server.
        rvFrame.setAdapter(new FrameAdapter(this, new ArrayList<String>()));
        // onError does nothing, so on failure the empty adapter stays and only the no-frame choice
        // is offered.
        CacheAndServer.loadFrameAndListener(this, new CacheAndServer.OnTaskFrameCompleted() {
            @Override
            public void onSuccess(List<String> list) {
                rvFrame.setAdapter(new FrameAdapter(PreviewActivity.this, list));
            }

            @Override
            public void onError(String mess) {
            }
        });

        findViewById(R.id.btn_title).setOnClickListener(v -> {
            Intent intent = new Intent(PreviewActivity.this, TitleActivity.class);
            // Tells the title screen that this preview opened it.
            intent.putExtra("ISFROMPREVIEW", true);
            startActivity(intent);
        });
        findViewById(R.id.btn_make).setOnClickListener(v -> makeSlides());
    }

    private void editPhoto(int position) {
        editPosition = position;
        Intent intent = new Intent(this, AddTextActivity.class);
        // The photo's current path is sent, so a photo that was already edited is edited again
        // from its edited version.
        intent.putExtra("IMAGE_SOURCE", application.selectedImages.get(position).imagePath);
        startActivityForResult(intent, REQUEST_EDIT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == RESULT_OK && data != null
                && editPosition >= 0 && editPosition < application.selectedImages.size()) {
            // The edited file's path replaces the old one in the shared list, so Make renders the
            // edited photo.
            application.selectedImages.get(editPosition).imagePath = data.getStringExtra("ImgPath");
            photoAdapter.notifyItemChanged(editPosition);
        }
    }

    /**
     * Empties the slide folder, writes each photo there as a VIDEO_WIDTH x VIDEO_HEIGHT JPEG
     * (.0.jpg, .1.jpg …), then opens SelectAudioActivity.
     */
    private void makeSlides() {
        // The paths are copied on the main thread; the background job reads only this copy.
        final List<String> paths = new ArrayList<>();
        for (ImageData imageData : application.getSelectedImages()) {
            paths.add(imageData.imagePath);
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user stays until the slides are written and onCompleted dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        UtilWork.doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isStart) {
                String inputDir = FileUtil.getImageInput();
                // Old slides are deleted first, so a shorter slideshow does not keep extra slides
                // from an earlier run.
                FileUtil.deleteFileInDir(inputDir);
                new File(inputDir).mkdirs();
                int index = 0;
                for (String path : paths) {
                    // index grows only when a slide was written, so the names have no gaps. For
                    // photos A, B and C with B unreadable, A becomes .0.jpg and C becomes .1.jpg.
                    if (writeSlide(path, new File(inputDir, "." + index + ".jpg"))) {
                        index++;
                    }
                }
            }

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
                Intent intent = new Intent(PreviewActivity.this, SelectAudioActivity.class);
                // SLIDE_DURATION goes as a String, the type this extra is sent with.
                intent.putExtra("duration_val", SLIDE_DURATION);
                startActivity(intent);
            }
        });
    }

    /**
     * The photo fitted, centred, on a black slide of the video size.
     */
    private static boolean writeSlide(String photoPath, File out) {
        int width = MyApplication.VIDEO_WIDTH;
        int height = MyApplication.VIDEO_HEIGHT;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int sample = 1;
        // The sample doubles only while halving again still leaves both sides at least the slide
        // size, so the decoded photo is never smaller than the slide on both sides. A photo 4.5
        // times the slide size stops at sample 4 (1.125 times the slide), since sample 8 would
        // give 0.56 times.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap photo = BitmapFactory.decodeFile(photoPath, options);
        // Also covers an unreadable path: the bounds decode leaves outWidth at -1, the loop never
        // runs and this decode returns null.
        if (photo == null) {
            return false;
        }
        Bitmap slide = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slide);
        canvas.drawColor(Color.BLACK);
        // Fit-centre on black. For a slide twice as wide as it is tall (2H x H) and a square
        // photo, the height sets the scale. The photo is drawn H wide and each side bar is a
        // quarter of the width.
        float scale = Math.min(width * 1f / photo.getWidth(), height * 1f / photo.getHeight());
        float w = photo.getWidth() * scale;
        float h = photo.getHeight() * scale;
        RectF dst = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        canvas.drawBitmap(photo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The photo is freed once drawn. The slide is freed in finally, whether or not the write
        // succeeded.
        photo.recycle();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            slide.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            slide.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only when it points at this instance, so a newer preview
        // opened in the meantime stays reachable.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_preview_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Rows read selectedImages live, so an edit result shows once notifyItemChanged
            // rebinds the row.
            String path = application.selectedImages.get(position).imagePath;
            // An edited photo may come back under the same name, so no cache is used.
            Glide.with(PreviewActivity.this).load(new File(path))
                    .apply(new RequestOptions().centerCrop().skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(holder.ivPhoto);
            // The position is read at tap time, not captured at bind time, so the index follows
            // any later change in the row's place.
            holder.ivPhoto.setOnClickListener(v -> editPhoto(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return application.selectedImages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView ivPhoto;

            Holder(View view) {
                super(view);
                ivPhoto = view.findViewById(R.id.iv_photo);
            }
        }
    }
}
