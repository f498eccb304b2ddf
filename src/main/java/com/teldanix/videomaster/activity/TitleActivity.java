/*
 * Lets the user pick a start frame and an end frame from a remote theme catalog, then puts them
 * around the app's selected images before opening the preview. onCreate calls initDataFromServer,
 * and loadSever scrapes the theme list page with Jsoup. The first theme's URL goes to
 * initRecyclerView and loadFolder, which find the theme's "start" and "end" subfolders and list
 * their image links through doLoadFolderStringUrl. Tapping a thumbnail stores its bitmap in
 * finalBitmapStart or finalBitmapEnd. The done menu item, after a confirm dialog, writes both
 * bitmaps to JPEG files on a worker thread, and updateVideoFramesNew rebuilds
 * application.selectedImages. Static flags on this class and on MyApplication record whether
 * frames were already added or removed, so a second pass replaces the old frames instead of
 * stacking new ones.
 */
package com.teldanix.videomaster.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.ImageTitlteAdapter;
import com.teldanix.videomaster.data.FolderFrame;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.data.ItemFrame;
import com.teldanix.videomaster.myinterface.RequestCallBack;
import com.teldanix.videomaster.myinterface.RequestFolder;
import com.teldanix.videomaster.util.ActivityAnimUtil;
import com.teldanix.videomaster.util.Utils;
import com.garbevio.huy.baseads.asyntask.IDoBackGround;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.garbevio.huy.utils.PDUtils;
import com.garbevio.huy.utils.StatusBarUtil;
import com.vondear.rxui.view.dialog.RxDialogSureCancel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TitleActivity extends AppCompatActivity {

    @BindView(R.id.rv_start)
    RecyclerView rvStart;
    @BindView(R.id.iv_start)
    ImageView ivStart;
    @BindView(R.id.rv_end)
    RecyclerView rvEnd;
    @BindView(R.id.iv_end)
    ImageView ivEnd;
    @BindView(R.id.rvThemeTitle)
    RecyclerView rvThemeTitle;
    @BindView(R.id.tv_theme)
    TextView tvTheme;
    /**
     * Last bitmap shown in ivStart, set only by Glide callbacks. It is null until one load
     * finishes, and then compress in saveImageStart throws; the catch there leaves
     * isSavingDoneStart false, so nothing is rebuilt.
     */
    private Bitmap finalBitmapStart;
    private Bitmap finalBitmapEnd;
    private MyApplication application;
    /**
     * Read from the "ISFROMPREVIEW" extra in onCreate. When it is true, updateVideoFramesNew
     * finishes the PreviewActivity returned by getmActivity before starting a new preview.
     */
    public static boolean isFromPreview;
    /**
     * Set to false just before each save and to true only after the JPEG is written. Both flags
     * must be true for the selection to be rebuilt.
     */
    public static boolean isSavingDoneStart;
    public static boolean isSavingDoneEnd;
    /**
     * Path of the most recent start JPEG, built as TEMP_IMG_DIRECTORY + "/" + fileName.
     * updateVideoFramesNew reads it after saveImageStart sets it.
     */
    public static String lastsaveTempPathStart;
    public static String lastsaveTempPathEnd;
    /**
     * Counts failed theme-list loads and is never reset. fail() retries while the count is at most
     * 5, so the sixth failure in a row ends the activity: six attempts in all.
     */
    private int numberRequest = 0;
    /**
     * Keeps the progress HUD from being shown a second time when fail() calls initDataFromServer
     * again.
     */
    private boolean isShowingProgress = false;
    /**
     * Theme list in the same order as ThemeAdapter rows, so a click position indexes it directly.
     */
    private List<ItemFrame> dataList;
    /**
     * Stays null until the theme list first loads, which is why onBackPressed and the tvTheme
     * touch handler check it before use.
     */
    private BottomSheetBehavior<View> behavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title2);
        ButterKnife.bind(this);

        StatusBarUtil.setStatusBarGradiant(TitleActivity.this, R.drawable.gradient_purpink_2);
        setupToolbar();
        application = MyApplication.getInstance();
        // getExtras() returns null when the launching intent has no extras, and this line then
        // throws, so callers must always supply the flag.
        TitleActivity.isFromPreview = getIntent().getExtras().getBoolean("ISFROMPREVIEW");
        initDataFromServer();

        // Premium users do not see the banner view.
        if (((MyApplication) getApplication()).isPremium()) {
            findViewById(R.id.banner).setVisibility(View.GONE);
        }



    }


    /**
     * Loads the theme list, fills the bottom-sheet picker and shows the first theme's frames. On
     * failure it calls itself again, and numberRequest limits how many times.
     */
    private void initDataFromServer() {
        if (!isShowingProgress) {
            PDUtils.showProgressHUD(TitleActivity.this);
            isShowingProgress = true;
        }
        // The theme label stays hidden until a list arrives, so it cannot be tapped before
        // behavior exists.
        tvTheme.setVisibility(View.GONE);
        loadSever(MyConfig.URL_FOLDER_VIDEO_TITLE, new RequestCallBack() {
            @Override
            public void success(List<ItemFrame> data) {
                dataList = data;
                rvThemeTitle.setHasFixedSize(true);
                rvThemeTitle.setLayoutManager(new LinearLayoutManager(TitleActivity.this));
                ThemeAdapter adapter = new ThemeAdapter(dataList);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        ThemeAdapter themeAdapter = (ThemeAdapter) adapter;
                        themeAdapter.setPosition(position);
                        themeAdapter.notifyDataSetChanged();
                        tvTheme.setText(dataList.get(position).getName());
                        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        initRecyclerView(dataList.get(position).getUrl());
                    }
                });
                rvThemeTitle.setAdapter(adapter);

                // The sheet is made visible but put straight into the hidden state; the only way
                // to expand it is tapping tvTheme.
                findViewById(R.id.bottom_sheet).setVisibility(View.VISIBLE);
                behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
                behavior.setHideable(true);
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                tvTheme.setVisibility(View.VISIBLE);
                // The first theme is the default, which matches ThemeAdapter's initial highlighted
                // position of 0. success is only called with a non-empty list, so index 0 exists.
                tvTheme.setText(dataList.get(0).getName());
                UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(tvTheme, (v, motionEvent) -> {
                    if (behavior != null)
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                });
                // Loads the default theme's frames; a theme chosen later calls initRecyclerView
                // again with its URL.
                initRecyclerView(data.get(0).getUrl());
                // The HUD is dismissed here, before the folder pages load, so the frame strips can
                // fill in after the spinner is gone.
                PDUtils.dismissProgressDialog();
                isShowingProgress = false;

            }

            @Override
            public void fail(String err) {
                // Each retry starts a new scrape through loadSever. isShowingProgress is still
                // true, so no extra HUD appears.
                numberRequest++;
                if (numberRequest <= 5) {
                    initDataFromServer();
                } else {
                    PDUtils.dismissProgressDialog();
                    isShowingProgress = false;
                    // The toast and finish() are posted to the UI thread, so this path does not
                    // depend on which thread runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TitleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                }
            }
        });
    }


    /**
     * Scrapes the theme folder, previews the first start and end image, and rebuilds both
     * thumbnail strips. These first loads use no size override, while taps load at 500x500.
     */
    private void initRecyclerView(String url) {
        loadFolder(url, new RequestFolder() {
            @Override
            public void success(FolderFrame folderFrame) {

                // Loads through the application context, so Glide ties the request to the app and
                // not to this activity's lifecycle. The callback still writes to this activity's
                // views.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(folderFrame.getListStart().get(0))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ivStart.setImageBitmap(resource);
                                finalBitmapStart = resource;
                            }
                        });


                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(folderFrame.getListEnd().get(0))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ivEnd.setImageBitmap(resource);
                                finalBitmapEnd = resource;
                            }
                        });


                // Both strips take the same folderFrame, so a click position indexes the list the
                // adapter shows.
                setupRecyclerviewStart(folderFrame);
                setupRecyclerviewEnd(folderFrame);
            }

            @Override
            public void fail(String err) {
                // A failed theme folder only shows a toast; the strips and previews keep the
                // previous theme's images.
                Toast.makeText(TitleActivity.this, "Error! Please try again.", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Builds the horizontal start-frame strip. A tap moves the highlight and loads that image,
     * scaled to fit 500x500, into ivStart and finalBitmapStart.
     */
    private void setupRecyclerviewStart(FolderFrame folderFrame) {
        ImageTitlteAdapter startApdapter = new ImageTitlteAdapter(folderFrame.getListStart());
        rvStart.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvStart.setItemAnimator(new DefaultItemAnimator());
        startApdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter is told which item to highlight, then redrawn in full so the old
                // highlight is cleared.
                startApdapter.setPosition(position);
                startApdapter.notifyDataSetChanged();
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(folderFrame.getListStart().get(position)).apply(new RequestOptions().override(500, 500))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ivStart.setImageBitmap(resource);
                                finalBitmapStart = resource;
                            }
                        });
            }
        });
        rvStart.setAdapter(startApdapter);

    }

    /**
     * Mirror of setupRecyclerviewStart for the end strip, ivEnd and finalBitmapEnd.
     */
    private void setupRecyclerviewEnd(FolderFrame folderFrame) {
        ImageTitlteAdapter endApdapter = new ImageTitlteAdapter(folderFrame.getListEnd());
        rvEnd.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEnd.setItemAnimator(new DefaultItemAnimator());
        endApdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                endApdapter.setPosition(position);
                endApdapter.notifyDataSetChanged();
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .apply(new RequestOptions().override(500, 500))
                        .load(folderFrame.getListEnd().get(position))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                ivEnd.setImageBitmap(resource);
                                finalBitmapEnd = resource;
                            }
                        });
            }
        });
        rvEnd.setAdapter(endApdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
        // The built-in title is turned off so the custom toolbar_title TextView shows the screen
        // name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setText(getString(R.string.add_story_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_selection, menu);

        // The shared selection menu has a clear item that is removed on this screen, leaving done
        // as the action handled here.
        menu.removeItem(R.id.menu_clear);

        // Applies the app font to every top-level item and to one level of sub-menu items.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // for applying a font to subMenu ...
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    Utils.applyFontToMenuItem(getApplicationContext(), subMenuItem);
                }
            }

            Utils.applyFontToMenuItem(getApplicationContext(), item);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {

            case R.id.menu_done:
                // Done opens the confirm dialog; the item still goes on to the superclass handler.
                saveBothStartAndEndFrame();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks before saving. On Apply it writes both frames on a worker thread behind a
     * non-cancelable progress dialog, and the rebuild runs only if both writes succeeded.
     */
    private void saveBothStartAndEndFrame() {
        final RxDialogSureCancel dialog = new RxDialogSureCancel(this);
        dialog.setTitle(getString(R.string.save_frame_dialog));
        dialog.setContent(getString(R.string.save_msg_start));
        dialog.setSure(getString(R.string.apply));
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final ProgressDialog progressDialog = new ProgressDialog(TitleActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.creating_your_preview_));
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                // The file writes and the list rebuild run off the UI thread; updateVideoFramesNew
                // posts its navigation back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Creates the temp directory and any missing parents before either save
                        // tries to open a file in it.
                        FileUtils.TEMP_IMG_DIRECTORY.mkdirs();
                        TitleActivity.isSavingDoneStart = false;
                        saveImageStart();
                        // isStartSave and isEndSave are set to true whether or not the write
                        // worked; the success check below relies on the isSavingDone flags.
                        MyApplication.isStartSave = true;
                        TitleActivity.isSavingDoneEnd = false;
                        saveImageEnd();
                        MyApplication.isEndSave = true;
                        // Both frames must be on disk before they go into the selection.
                        if (TitleActivity.isSavingDoneStart && TitleActivity.isSavingDoneEnd) {
                            updateVideoFramesNew(MyApplication.isStartSave, MyApplication.isEndSave);
                        }
                        progressDialog.dismiss();
                    }
                }).start();
            }
        });
        dialog.setCancel(getString(R.string.dialog_cancel));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears isStartSave and closes the dialog; no files are written.
                MyApplication.isStartSave = false;
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    // Drops previously added start/end frames, then wraps the selected images with the new ones.
    private void updateVideoFramesNew(boolean isStartSaved, boolean isEndSaved) {
        // The new order is built in a separate list and then copied back into selectedImages.
        ArrayList<ImageData> organizeFramesList = new ArrayList<>();

        // When frames from an earlier pass are still in the list, they are removed first. Example:
        // [S, a, b, E] loses index 0 to give [a, b, E], then its last index to give [a, b], and
        // the result becomes [S', a, b, E']. saveImageStart and saveImageEnd have just cleared
        // both removed flags, so the first branch is the one taken here.
        if (MyApplication.isStoryAdded) {

            if (!MyApplication.isStartRemoved && !MyApplication.isLastRemoved) {
                application.removeSelectedImage(0);
                MyApplication.isStartRemoved = true;
                // The last index is read after the first removal, so it points at the old end
                // frame in the shorter list.
                application.removeSelectedImage(application.selectedImages.size() - 1);
                MyApplication.isLastRemoved = true;
                MyApplication.isStoryAdded = false;
            } else {
                if (!MyApplication.isStartRemoved) {
                    application.removeSelectedImage(0);
                    MyApplication.isStartRemoved = true;
                }
                if (!MyApplication.isLastRemoved) {
                    application.removeSelectedImage(application.selectedImages.size() - 1);
                    MyApplication.isLastRemoved = true;
                }

                MyApplication.isStoryAdded = false;
            }
        }

        // Only imagePath is set on the two new entries; no other ImageData field is assigned here.
        final ImageData imageDataStart = new ImageData();
        final ImageData imageDataEnd = new ImageData();

        imageDataStart.imagePath = new File(lastsaveTempPathStart).getAbsolutePath();
        organizeFramesList.add(imageDataStart);
        organizeFramesList.addAll(application.getSelectedImages());
        imageDataEnd.imagePath = new File(lastsaveTempPathEnd).getAbsolutePath();
        organizeFramesList.add(imageDataEnd);

        // Empties the existing list object in place and refills it, keeping the same instance in
        // application.
        application.selectedImages.removeAll(application.selectedImages);
        application.selectedImages.addAll(organizeFramesList);

        // Marks that the list now holds a start and end frame, so the next pass removes them
        // first.
        MyApplication.isStoryAdded = true;
        application.isEditModeEnable = false;

        if (TitleActivity.isFromPreview) {

            PreviewActivity.getmActivity().finish();
        }

        // This method runs on the worker thread, so starting the preview and finishing this screen
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityAnimUtil.startActivitySafely(ivStart, new Intent(TitleActivity.this, PreviewActivity.class));
                finish();
            }
        });


    }

    /**
     * Writes finalBitmapStart as a JPEG with a new timestamped name, such as
     * Start_frame_<millis>.jpg, so each save creates a new file. It also marks the start frame as
     * not yet removed.
     */
    private void saveImageStart() {
        MyApplication.isStartRemoved = false;

        String fileName = "Start_frame_" + System.currentTimeMillis() + ".jpg";
        File folder = new File(FileUtils.TEMP_IMG_DIRECTORY.getAbsolutePath());
        String filePath = folder.getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        // A fallback in case the directory is missing; mkdir creates only the last path part.
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set before the write, so on failure it still names the new, possibly empty file;
        // isSavingDoneStart then stays false.
        TitleActivity.lastsaveTempPathStart = FileUtils.TEMP_IMG_DIRECTORY + "/" + fileName;

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality, so the saved frame is as close to the
            // bitmap as JPEG allows.
            finalBitmapStart.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Asks the media scanner to index the new file.
            this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(TitleActivity.lastsaveTempPathStart))));
            TitleActivity.isSavingDoneStart = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of saveImageStart for finalBitmapEnd, lastsaveTempPathEnd, isSavingDoneEnd and the
     * isLastRemoved flag.
     */
    private void saveImageEnd() {

        MyApplication.isLastRemoved = false;
        String fileName = "End_frame_" + System.currentTimeMillis() + ".jpg";
        File folder = new File(FileUtils.TEMP_IMG_DIRECTORY.getAbsolutePath());
        String filePath = folder.getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        TitleActivity.lastsaveTempPathEnd = FileUtils.TEMP_IMG_DIRECTORY + "/" + fileName;

        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmapEnd.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(TitleActivity.lastsaveTempPathEnd))));
            TitleActivity.isSavingDoneEnd = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrapes every link on the page at url into an ItemFrame holding the full URL and the last
     * path part as its name. The callback runs from onCompleted: success for a non-empty list,
     * fail otherwise.
     */
    private void loadSever(final String url, @NonNull final RequestCallBack callback) {
        UtilWork.doBackGround(new IDoBackGround() {
            // Held in the anonymous task so the background step fills it and onCompleted reads it.
            List<ItemFrame> data = new ArrayList<>();

            @Override
            public void onDoBackGround(boolean b) {

                try {
                    Document document = Jsoup.connect(url).get();
                    if (document != null) {
                        Elements elements = document.select("[href]");
                        // Index 0 is skipped, so the page's first link is never a theme.
                        for (int i = 1; i < elements.size(); i++) {
                            Element element = elements.get(i);
                            String content = element.attr("href");
                            String url_item = MyConfig.URL_BASE + content;
                            // String.split drops trailing empty parts, so an href like
                            // "themes/love/" gives ["themes", "love"] and the name "love".
                            String[] arr = content.split("/");
                            String name = arr[arr.length - 1];
                            ItemFrame frame = new ItemFrame();
                            frame.setUrl(url_item);
                            frame.setName(name);
                            data.add(frame);
                        }

                    }
                } catch (Exception e) {
                    // Network or parse errors are only logged; the list stays empty or partial,
                    // and an empty one reaches fail.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                // An empty result goes to fail, which drives the retry in initDataFromServer.
                if (data.size() > 0)
                    callback.success(data);
                else
                    callback.fail("size = 0");
            }
        });
    }

    /**
     * Scrapes a theme page for its start and end folder links and lists each folder's images into
     * one FolderFrame. Success needs both lists to be non-empty.
     */
    private void loadFolder(final String url, @NonNull final RequestFolder callback) {
        UtilWork.doBackGround(new IDoBackGround() {
            FolderFrame folderFrame = new FolderFrame();

            @Override
            public void onDoBackGround(boolean b) {

                try {
                    Document document = Jsoup.connect(url).get();
                    if (document != null) {
                        Elements elements = document.select("[href]");
                        for (int i = 1; i < elements.size(); i++) {
                            Element element = elements.get(i);
                            String content = element.attr("href");
                            // "start" is checked first, so an href containing both words is
                            // treated as the start folder. A later matching link replaces the list
                            // set by an earlier one.
                            if (content.contains("start")) {
                                String url_folder_start = MyConfig.URL_BASE + content;
                                // Each folder is fetched at once inside the same background step,
                                // so one theme takes up to three page loads.
                                List<String> liststart = doLoadFolderStringUrl(url_folder_start);
                                folderFrame.setListStart(liststart);
                            } else if (content.contains("end")) {
                                String url_folder_end = MyConfig.URL_BASE + content;
                                List<String> listend = doLoadFolderStringUrl(url_folder_end);
                                folderFrame.setListEnd(listend);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                // Both the start and end lists must hold at least one URL, because
                // initRecyclerView reads index 0 of each.
                if (folderFrame.getListStart().size() > 0 && folderFrame.getListEnd().size() > 0)
                    callback.success(folderFrame);
                else
                    callback.fail("size = 0");
            }
        });
    }


    /**
     * Fetches the folder page synchronously, so it must only run off the UI thread. It returns the
     * full URLs of links containing ".jpg" or ".png"; on error it returns what it had collected.
     */
    private List<String> doLoadFolderStringUrl(String url) {
        final List<String> list = new ArrayList<>();
        try {
            Document document = Jsoup.connect(url).get();
            if (document != null) {
                Elements elements = document.select("[href]");
                for (int i = 1; i < elements.size(); i++) {
                    Element element = elements.get(i);
                    String content = element.attr("href");

                    // The empty branches let jpg and png links through; every other href is
                    // skipped by continue.
                    if (content.contains(".jpg")) {

                    } else if (content.contains(".png")) {

                    } else {
                        continue;
                    }
                    String url_item = MyConfig.URL_BASE + content;
                    list.add(url_item);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Theme picker rows. The row at position is drawn larger, bold and in the accent color, and
     * all other rows are drawn normal.
     */
    private class ThemeAdapter extends BaseQuickAdapter<ItemFrame, BaseViewHolder> {
        /**
         * Starts at 0 to match the default theme picked in initDataFromServer.
         */
        int position = 0;

        public ThemeAdapter(@Nullable List<ItemFrame> data) {
            super(R.layout.item_string, data);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemFrame item) {
            TextView textView = helper.getView(R.id.tv_name);
            helper.setText(R.id.tv_name, item.getName());
            // Each bound row is compared with the selected position, so setPosition needs a full
            // redraw to clear the old highlight.
            if (position == helper.getAdapterPosition()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                textView.setTextSize(20);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                textView.setTextSize(18);
                textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open theme sheet; only when the sheet is not expanded does it leave
        // the screen.
        if (behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else super.onBackPressed();

    }
}
