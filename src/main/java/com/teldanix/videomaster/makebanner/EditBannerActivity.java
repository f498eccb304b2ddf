/*
 * Lets the user color a band at the top and bottom of a video frame, lay text and image stickers
 * over it, and burn that overlay into a video with FFmpeg. onCreate reads the source path, frame
 * size and band height from the intent, and drawBitmap builds the banded frame. The frame, the
 * sticker canvas and a still of the source video are then fitted into one box. The bottom menu,
 * the text settings fragment and the color picker all act on the StickerView's current sticker,
 * through textEditInterface and onColorSelected. Saving composes the stickers over the frame as a
 * temp PNG, and a background thread waits for VideoPadService.isVideoReady before running FFmpeg
 * on the padded temp video. One progress dialog is fed first by the padding broadcast and then by
 * FFmpeg, and the shared runTaskBanner flag lets cancel or failure stop the wait.
 */
package com.teldanix.videomaster.makebanner;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.teldanix.videomaster.CacheAndServer;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.adapter.MenuAdapter;
import com.teldanix.videomaster.adapter.PackStickerAdapter;
import com.teldanix.videomaster.adapter.StickerAdapter;
import com.teldanix.videomaster.data.FontProvider;
import com.teldanix.videomaster.data.ImageFolder;
import com.teldanix.videomaster.data.ImageObj;
import com.teldanix.videomaster.data.MenuItem;
import com.teldanix.videomaster.data.TextObject;
import com.teldanix.videomaster.fragment.TextCustomFragment;
import com.teldanix.videomaster.myinterface.TextEditInterface;
import com.teldanix.videomaster.service.VideoPadService;
import com.teldanix.videomaster.util.BitmapUtils;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.garbevio.huy.baseads.asyntask.IHandler;
import com.garbevio.huy.baseads.base.BaseActivityCompat;
import com.garbevio.huy.baseads.utils.ConvertUtil;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.garbevio.huy.utils.AnimationUtils;
import com.garbevio.huy.utils.StatusBarUtil;
import com.snatik.storage.Storage;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.RotateIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditBannerActivity extends BaseActivityCompat implements ColorPickerDialogListener {
    /**
     * Which bottom panel is up. NONE hides both the text settings panel and the sticker panel,
     * TEXT shows only the text panel, and STICKER shows only the sticker panel; showHideTools
     * reads it.
     */
    public enum MenuState {
        NONE,
        TEXT, STICKER;
    }
    /**
     * Set by the menu, by a tap on a text sticker and by the hide button, each followed by
     * showHideTools so the panels match it.
     */
    private MenuState currentState = MenuState.NONE;
    /**
     * Source video path from the "srcPath" extra. Glide shows a still of it under the frame, and
     * MediaPlayer opens it to read the duration used for progress and for the MediaStore row.
     */
    private String srcPath;

    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    @BindView(R.id.rv_sticker)
    RecyclerView rv_sticker;
    @BindView(R.id.rv_pack)
    RecyclerView rv_pack;

    @BindView(R.id.iv_frame)
    ImageView iv_frame;
    /**
     * Frame at the size given by the intent (mWidth x mHeight), rebuilt by drawBitmap whenever the
     * band color changes. The view shows it scaled, and loadDone lays the sticker layer over it
     * for FFmpeg.
     */
    private Bitmap mBitmapFrame;
    /**
     * Frame size in pixels from the "width" and "height" extras, 500 and 700 when they are absent.
     */
    private int mWidth,mHeight;
    /**
     * Height of each colored band from the "pad" extra, 100 when absent; the same height is used
     * at the top and the bottom.
     */
    private int mHeightBanner;

    //maxsize of layout
    private int maxWidth,maxHeight;
    /**
     * Width over height of the area the frame may fill, compared with the frame's own ratio to
     * pick which side touches the edge.
     */
    private float maxRatio;
    /**
     * Frame bitmap size, and the size it is shown at after being fitted into maxWidth x maxHeight
     * with its ratio kept.
     */
    private int wBitmap, hBitmap,wLayout,hLayout;

    @BindView(R.id.sticker_view)
    StickerView stickerView;
    private FontProvider fontProvider;
    @BindView(R.id.layout_text_setting)
    FrameLayout layout_setting_text;
    private TextCustomFragment textCustomFragment;
    /**
     * Band color, black at start; replaced by the picker with dialog id 2 before drawBitmap runs
     * again.
     */
    private int mColorBanner = Color.parseColor("#000000");
    @BindView(R.id.frame_center)
    FrameLayout frameLayout;
    @BindView(R.id.layout_sticker)
    LinearLayout layout_sticker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_banner);
        StatusBarUtil.setStatusBarGradiant(this, R.drawable.gradient_seablue);
        ButterKnife.bind(this);
        // MyConfig.init runs before MyConfig.SCREENWIDTH and SCREENHEIGHT are read below.
        MyConfig.init(this);
        setupToolbar();
        // Registered on the application context once here and removed in onDestroy. Both calls
        // must use the same context.
        getApplicationContext().registerReceiver(myBroadcast_padVideo, new IntentFilter("myBroadcastPadVideo"));
        // The extras are read before drawBitmap because it sizes the frame from mWidth, mHeight
        // and mHeightBanner, and the fitting below reads the bitmap it makes.
        srcPath =  getIntent().getStringExtra("srcPath");
        mWidth = getIntent().getIntExtra("width",500);
        mHeight = getIntent().getIntExtra("height",700);
        mHeightBanner = getIntent().getIntExtra("pad",100);
        Log.e("data get in intent","width "+mWidth+" height "+mHeight+" pad"+mHeightBanner);
        drawBitmap();
        //get max size layout
        maxWidth = MyConfig.SCREENWIDTH;
        maxHeight = MyConfig.SCREENHEIGHT - ConvertUtil.dpToPx(this,110);
        maxRatio = maxWidth*1.0f/maxHeight;
        //set size layout
        frameLayout.getLayoutParams().width = maxWidth;
        frameLayout.getLayoutParams().height = maxHeight;
        fontProvider = new FontProvider(getResources());
        wBitmap = mBitmapFrame.getWidth();
        hBitmap = mBitmapFrame.getHeight();
        float ratio = wBitmap*1.0f/hBitmap;
        // A frame at least as wide for its height as the area fills the full width; otherwise it
        // fills the full height. E.g. an area of 1080 x 1800 (ratio 0.6) and a 500 x 700 frame
        // (ratio about 0.714): 0.714 >= 0.6, so wLayout is 1080 and hLayout is 1080 / 0.714 =
        // 1512.
        if(ratio>=maxRatio){
            wLayout = maxWidth;
            hLayout = (int)(maxWidth/ratio);
        }else{
            hLayout = maxHeight;
            wLayout = (int)(ratio*maxHeight);
        }
        // The frame image, the sticker canvas and the preview still all get the same fitted size,
        // so stickers line up with the frame and video beneath them.
        iv_frame.getLayoutParams().height = hLayout;
        iv_frame.getLayoutParams().width = wLayout;
        stickerView.getLayoutParams().height = hLayout;
        stickerView.getLayoutParams().width = wLayout;

        // Still of the source video, loaded by Glide at the end of onCreate and scaled to fit
        // inside the same box as the frame.
        ImageView ivFrameAt1s = findViewById(R.id.iv_frame_at_1s);
        ivFrameAt1s.getLayoutParams().height = hLayout;
        ivFrameAt1s.getLayoutParams().width = wLayout;
        ivFrameAt1s.setScaleType(ImageView.ScaleType.FIT_CENTER);

        iv_frame.setImageBitmap(mBitmapFrame);
        initRecyclerViewMenu();
        initRecyclerViewSticker();
        initStickerView();
        // The fragment is created and its listener set here, so edits made in the text panel reach
        // the current sticker through textEditInterface.
        textCustomFragment = new TextCustomFragment();
        addFragment(R.id.layout_text_setting,textCustomFragment,TextCustomFragment.class.getName());
        textCustomFragment.setListener(textEditInterface);
        // The FFmpeg binary is loaded now, so the overlay command can run later when saving.
        loadFFMpegBinary();
        addListener();
        Glide.with(this).load(Uri.fromFile(new File(srcPath))).into(ivFrameAt1s);

    }
    /**
     * Touching the hide button sets NONE, so both bottom panels slide down.
     */
    private void addListener(){
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(findViewById(R.id.iv_hide_sticker),((v, event) -> {
            currentState = MenuState.NONE;
            showHideTools();
        }));
    }
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    /**
     * Stores the FFmpeg singleton in the ffmpeg field that execFFmpegBinary and the cancel button
     * use. If loading the binary fails, the launcher screen opens with a toast. If the device is
     * refused outright, the not-supported dialog is shown instead.
     */
    private void loadFFMpegBinary() {
            ffmpeg = FFmpeg.getInstance(getApplicationContext());
            try {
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
                // Handle if FFmpeg is not supported by device
                showUnsupportedExceptionDialog();
            }

    }
    /**
     * The dialog cannot be cancelled by back or by a touch outside, and its single OK button only
     * closes it. The window type is set to TYPE_TOAST before show.
     */
    private void showUnsupportedExceptionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(EditBannerActivity.this)
                .setIcon(R.mipmap.icon)
                .setTitle(getResources().getString(R.string.not_supported))
                .setMessage(getResources().getString(R.string.device_not))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        alertDialog.show();

    }
    /**
     * Makes a new transparent ARGB_4444 bitmap of mWidth x mHeight and fills a band of
     * mHeightBanner rows at the top and at the bottom in mColorBanner, leaving the middle
     * transparent. With 500 x 700 and a pad of 100, rows 0 to 100 and 600 to 700 are filled.
     * Corner radii of 0 make drawRoundRect draw plain rectangles. Each call replaces mBitmapFrame
     * with a new bitmap, so callers must set it on iv_frame again.
     */
    private void drawBitmap() {
        mBitmapFrame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mBitmapFrame);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(mColorBanner);
        RectF topBand = new RectF(0, 0, mWidth, mHeightBanner);
        canvas.drawRoundRect(topBand, 0, 0 , paint);
        RectF bottomBand = new RectF(0, mHeight - mHeightBanner, mWidth,mHeight);
        canvas.drawRoundRect(bottomBand, 0, 0 , paint);
    }
    /**
     * Three entries in a fixed order; the click handler goes by position, so 0 is Color, 1 is Text
     * and 2 is Sticker.
     */
    private void initRecyclerViewMenu(){
        //config menu bottom
        RecyclerView rvMenu = findViewById(R.id.rv_menu);
        rvMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<MenuItem> data = new ArrayList<>();
        data.add(new MenuItem(null,"Color",R.drawable.ic_colorwhite));
        data.add(new MenuItem(null,"Text",R.drawable.ic_add_text));
        data.add(new MenuItem(null,"Sticker",R.drawable.ic_sticker));
        MenuAdapter adapter = new MenuAdapter(data);
        adapter.openLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(position ==0){
                    // Dialog id 2 marks this as the band color in onColorSelected; this picker has
                    // no alpha slider.
                    ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_PRESETS)
                            .setAllowPresets(false).setDialogId(2).setColor(Color.BLACK)
                            .setShowAlphaSlider(false).show(EditBannerActivity.this);
                }else if(position==1){
                    // Each tap adds a new text sticker built from this fixed template.
                    TextObject textObject = new TextObject(1,"Double tap to edit","#FFFFFF","#00FFFFFF",11,2,"segoeuib",0,0.1f,0.1f,0.8f,0.1f,0.0f,false);
                    addTextFromTemplate(textObject);
                }else if(position==2){
                    // Only opens the sticker panel; stickers are added by tapping entries in its
                    // lists.
                    currentState = MenuState.STICKER;
                    showHideTools();
                }
            }
        });
        rvMenu.setAdapter(adapter);
    }
    /**
     * Sizes a text sticker against a box that is MyConfig.SCREENWIDTH on the frame's longer side
     * and scaled on the other side. That box goes to addSticker together with the template's
     * position fractions and rotation. E.g. with SCREENWIDTH 1080 and a 500 x 700 frame, the frame
     * is taller, so w = (int)(1080 x 500/700) = 771 and h = 1080; a width percent of 0.5 would
     * then give a 385 px wide background bitmap.
     */
    private void addTextFromTemplate(TextObject textObject){
        int w ,h;
        if(wBitmap>hBitmap){
            w = MyConfig.SCREENWIDTH;
            h = (int)(MyConfig.SCREENWIDTH *(hBitmap*1.0f/wBitmap));
        }else{
            w = (int)(MyConfig.SCREENWIDTH *(wBitmap*1.0f/hBitmap));
            h = MyConfig.SCREENWIDTH;
        }
        // The bitmap, filled with the template's background color, becomes the sticker's drawable.
        // resizeText runs only after the text, color, typeface and alignment are all set.
        Bitmap b = Bitmap.createBitmap((int)(textObject.getWidthPercent()*w), (int)(textObject.getHeightPercent()*h), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.parseColor(textObject.getBackgroundColor()));
        TextSticker textSticker = new TextSticker(getApplicationContext(), new BitmapDrawable(getResources(), b));
        textSticker.setText(textObject.getText());
        textSticker.setTextColor(Color.parseColor(textObject.getTextColor()));
        textSticker.setTypeface(fontProvider.getTypeface(textObject.getFont()));
        textSticker.setFontName(textObject.getFont());
        textSticker.setTextAlign(textObject.getAlign());
        textSticker.resizeText();
        textSticker.setLocked(textObject.isLocked());
        UtilWork.handlerDoWork(new IHandler() {
            @Override
            public void doWork() {
                stickerView.addSticker(textSticker,w,h,ConvertUtil.dpToPx(0.0),ConvertUtil.dpToPx(50.0),textObject.getXPosPercent(),textObject.getYPosPercent(),textObject.getRotate());
            }
        });

    }
    /**
     * Each state slides down every panel except the one it needs and slides that one up, so at
     * most one bottom panel is up at a time.
     */
    private void showHideTools(){
        switch(currentState){
            case NONE:
                AnimationUtils.slideToDown(layout_setting_text,null);
                AnimationUtils.slideToDown(layout_sticker,null);
                break;
            case TEXT:
                AnimationUtils.slideToDown(layout_sticker,null);
                AnimationUtils.slideToUp(layout_setting_text);
                break;
            case STICKER:
                AnimationUtils.slideToDown(layout_setting_text,null);
                AnimationUtils.slideToUp(layout_sticker);
                break;
        }
    }
    /**
     * Builds seven bundled packs of twenty asset images each, with paths sticker1/1.png through
     * sticker7/20.png and no url. Packs from CacheAndServer are only appended after them, so pack
     * positions 0 to 6 are the bundled ones.
     */
    private void initRecyclerViewSticker(){
        List<ImageFolder> packList = new ArrayList<>();
        for(int i=1;i<=7;i++){
            List<ImageObj> list = new ArrayList<>();
            for(int j=1;j<=20;j++){
                ImageObj imageObj = new ImageObj("sticker"+i+"/"+j+".png",null);
                list.add(imageObj);
            }
            ImageFolder image = new ImageFolder(list);
            packList.add(image);
        }
        rv_sticker.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // The sticker list starts empty, and a pack tap fills it.
        StickerAdapter stickerAdapter = new StickerAdapter(this,new ArrayList<>());
        stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Both disk and memory caching are off for these loads. A bundled sticker loads
                // from its assets path, a server sticker from its url.
                ImageObj imageObj = stickerAdapter.getData().get(position);
                Glide.with(getApplicationContext())
                        .load(imageObj.getAssetsPath() != null ? Uri.parse("file:///android_asset/" + imageObj.getAssetsPath()) : imageObj.getUrl())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Image stickers get a square MyConfig.SCREENWIDTH box, the
                                // fractions 0.1 and 0.1, a 50 dp value and a rotation of 0.
                                DrawableSticker drawableSticker = new DrawableSticker(resource);
                                stickerView.addSticker(drawableSticker,MyConfig.SCREENWIDTH,MyConfig.SCREENWIDTH,0,ConvertUtil.dpToPx(EditBannerActivity.this,50),0.1f,0.1f,0);
                            }
                        });
            }
        });
        rv_pack.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        PackStickerAdapter packStickerAdapter = new PackStickerAdapter(this,packList);
        packStickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Swaps the sticker list for the tapped pack's images and marks that pack selected
                // before the pack list redraws.
                stickerAdapter.replaceData(packList.get(position).getImageList());
                packStickerAdapter.setSellected(position);
                adapter.notifyDataSetChanged();
            }
        });
        rv_pack.setAdapter(packStickerAdapter);

        rv_sticker.setAdapter(stickerAdapter);
        // Server packs are appended to the same list the pack adapter holds, and the adapter is
        // then told to redraw. An error leaves only the bundled packs.
        CacheAndServer.loadStickerAndListener(this, new CacheAndServer.OnTaskStickerCompleted() {
            @Override
            public void onSuccess(List<ImageFolder> arrayList) {
                packList.addAll(arrayList);
                packStickerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String mess) {

            }
        });
    }
    /**
     * Puts four icons on a selected sticker's corners: delete at top left, zoom at bottom right,
     * edit at top right and rotate at bottom left. Delete acts on finger up and removes the
     * current sticker.
     */
    private void initStickerView(){
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                stickerView.removeCurrentSticker();
            }
        });

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());


        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_edit_white_18dp),
                BitmapStickerIcon.RIGHT_TOP);
        // The edit icon opens the same text dialog as a double tap and does nothing for image
        // stickers.
        editIcon.setIconEvent(new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {

            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                final Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {

                    final RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(EditBannerActivity.this,true);
                    dialog.setTitle(getString(R.string.enter_video_name));
                    dialog.setSure(getString(R.string.save));
                    dialog.getEditText().setHeight(ConvertUtil.dpToPx(EditBannerActivity.this,130));
                    dialog.getEditText().setMaxLines(3);
                    // On save, the entered text replaces the sticker's text, resizeText refits it,
                    // and replace plus invalidate redraw it. Cancel leaves the sticker unchanged.
                    dialog.setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextSticker) sticker).setText(dialog.getEditText().getText().toString());
                            ((TextSticker) sticker).resizeText();
                            stickerView.replace(sticker);
                            stickerView.invalidate();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancel(EditBannerActivity.this.getString(R.string.cancel));
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The field is prefilled with the current text, all selected, and the keyboard
                    // is requested, so typing replaces the text.
                    dialog.getEditText().setText(((TextSticker) sticker).getText());
                    dialog.getEditText().selectAll();
                    dialog.getEditText().requestFocus();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });
        BitmapStickerIcon rotateIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_rotate_white_18dp),
                BitmapStickerIcon.LEFT_BOTTOM);
        rotateIcon.setIconEvent(new RotateIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, editIcon, rotateIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setShowBorderAndIcon();

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

                // A click on the sticker that is already current shows its border and icons again.
                if(stickerView.getCurrentSticker()==sticker){
                    stickerView.setShowBorderAndIcon();
                }
                if (sticker instanceof TextSticker) {
                    // A tap on a text brings up its settings panel.
                    currentState = MenuState.TEXT;
                    showHideTools();
                    // The panel is loaded from the sticker's settings. An exception thrown there
                    // is printed, and the click still leaves the panel up.
                    try {
                        textCustomFragment.updateArticleView((TextSticker) sticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                // A double tap on a text sticker opens the text edit dialog; image stickers are
                // ignored.
                if (sticker instanceof TextSticker) {
                    final RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(EditBannerActivity.this,true);
                    dialog.setTitle(getString(R.string.enter_video_name));
                    dialog.setSure(getString(R.string.save));
                    dialog.getEditText().setHeight(ConvertUtil.dpToPx(EditBannerActivity.this,130));
                    dialog.getEditText().setMaxLines(3);
                    dialog.setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextSticker) sticker).setText(dialog.getEditText().getText().toString());
                            ((TextSticker) sticker).resizeText();
                            stickerView.replace(sticker);
                            stickerView.invalidate();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancel(EditBannerActivity.this.getString(R.string.cancel));
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getEditText().setText(((TextSticker) sticker).getText());
                    dialog.getEditText().selectAll();
                    dialog.getEditText().requestFocus();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }

            @Override
            public void onTouchOutsideSticker() {

                // A touch away from every sticker hides all sticker boxes.
                stickerView.clearAllStickerBox();
            }
        });
    }

    /**
     * Panel callbacks from TextCustomFragment. Each one acts only when the current sticker is a
     * TextSticker and does nothing otherwise. Changes to typeface, alignment and line spacing call
     * resizeText before invalidate, while the size and alpha changes only invalidate.
     */
    TextEditInterface textEditInterface = new TextEditInterface() {
        @Override
        public void onTypefaceCurrentText(Typeface typeface, String fontName) {
            if (stickerView.getCurrentSticker() instanceof TextSticker){

                ((TextSticker) stickerView.getCurrentSticker()).setTypeface(typeface);
                ((TextSticker) stickerView.getCurrentSticker()).setFontName(fontName);
                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                stickerView.invalidate();
            }

        }

        @Override
        public void onCurrentTextAlign(int align) {
            if (stickerView.getCurrentSticker() instanceof TextSticker){
                ((TextSticker) stickerView.getCurrentSticker()).setTextAlign(align);
                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                stickerView.invalidate();
            }
        }

        @Override
        public void onCurrentTextSizeChange(boolean increase) {
            if (stickerView.getCurrentSticker() instanceof TextSticker){
                ((TextSticker) stickerView.getCurrentSticker()).changeTextSize(increase);
                stickerView.invalidate();
            }
        }

        @Override
        public void onCurrentTextSpace(int alpha) {
            if (stickerView.getCurrentSticker() instanceof TextSticker){
                ((TextSticker) stickerView.getCurrentSticker()).setAlpha(alpha);
                stickerView.invalidate();
            }
        }

        @Override
        public void onCurrentTextSpace(float add,float multi) {
            if (stickerView.getCurrentSticker() instanceof TextSticker){
                ((TextSticker) stickerView.getCurrentSticker()).setLineSpacing(add,multi);
                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                stickerView.invalidate();
            }
        }

        @Override
        public void onHideTextSettingLayout() {
            AnimationUtils.slideToDown(layout_setting_text,null);
        }

        @Override
        public void onChangeColorTextSticker(int mode) {
            // The mode from the panel becomes the dialog id, and onColorSelected treats 0 as text
            // color and 1 as background color. This picker shows the alpha slider.
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setAllowPresets(false).setDialogId(mode).setColor(Color.BLACK)
                    .setShowAlphaSlider(true).show(EditBannerActivity.this);
        }
    };

    /**
     * Applies the picked color to the current text sticker's text; nothing happens when no text
     * sticker is current.
     */
    public void setColorCurrentText(int color) {
        if (stickerView.getCurrentSticker() instanceof TextSticker){
            ((TextSticker) stickerView.getCurrentSticker()).setTextColor(color);
            stickerView.invalidate();
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        if(dialogId == 0) {
            setColorCurrentText(color);
        }else if(dialogId==1){
            if(stickerView.getCurrentSticker() instanceof TextSticker){
                // A text sticker's background is its drawable. A new solid bitmap at the old
                // drawable's intrinsic size replaces it, which keeps the sticker's size while
                // changing its fill.
                int h = stickerView.getCurrentSticker().getDrawable().getIntrinsicHeight();
                int w = stickerView.getCurrentSticker().getDrawable().getIntrinsicWidth();

                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                b.eraseColor(color);
                stickerView.getCurrentSticker().setDrawable(new BitmapDrawable(getResources(), b));
                stickerView.invalidate();
                try {
                    textCustomFragment.updateArticleViewBGColor(color);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if(dialogId==2){
            // Redraws both bands in the new color and sets the image again, since drawBitmap makes
            // a new bitmap rather than changing the one already shown.
            mColorBanner = color;
            drawBitmap();
            iv_frame.setImageBitmap(mBitmapFrame);
        }

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        // The clear item is removed from the shared menu on this screen.
        menu.removeItem(R.id.menu_clear);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Up goes through onBackPressed, so a running padding service is stopped; done opens the
        // save dialog.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            switch (id) {
                case R.id.menu_done:
                    showSaveDialog();
                    break;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }


    private FFmpeg ffmpeg;

    /**
     * Asks for the output name, prefilled with Banner_, the current local time as MMddyyyy_HHmm
     * and .mp4. An empty name, or a name whose .mp4 file already exists in
     * FileUtils.APP_DIRECTORY, is refused with a toast and the dialog stays open. Otherwise .mp4
     * is appended if missing, the keyboard is hidden and loadDone starts the export.
     */
    private void showSaveDialog() {

        final RxDialogEditSureCancel dialog = new RxDialogEditSureCancel(this);
        dialog.setTitle(getString(R.string.enter_video_name));
        dialog.setSure(getString(R.string.save));
        dialog.getEditText().setHeight(ConvertUtil.dpToPx(this,100));
        dialog.getEditText().setMaxLines(3);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating an empty string turns the Editable into a String.
                strVideoName = dialog.getEditText().getText() + "";
                if (strVideoName.equals("")) {
                    Toast.makeText(EditBannerActivity.this, R.string.please_enter_story_name_, Toast.LENGTH_SHORT).show();
                    dialog.getEditText().setFocusable(true);
                    dialog.getEditText().setSelected(true);
                } else if(new File(new File(FileUtils.APP_DIRECTORY.getAbsolutePath()), (strVideoName.endsWith(".mp4") ? strVideoName : strVideoName + ".mp4")).exists()){
                    Toast.makeText(EditBannerActivity.this,R.string.video_name_already_exist_, Toast.LENGTH_SHORT).show();
                    dialog.getEditText().setFocusable(true);
                    dialog.getEditText().setSelected(true);
                } else {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    if(!strVideoName.endsWith(".mp4")) {
                        strVideoName += ".mp4";
                    }
                    loadDone();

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
        long timeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy_HHmm", Locale.getDefault());
        String time = dateFormat.format(calendar.getTime());

        dialog.getEditText().setText("Banner_" + time + ".mp4");
        dialog.getEditText().selectAll();
        dialog.getEditText().requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();

    }

    /**
     * The sticker view is locked while it is captured into a bitmap and unlocked right after. The
     * capture is laid over mBitmapFrame, and if that gives null, only a log line follows.
     * Otherwise the result is written as .temp_frame.png in FileUtils.TEMP_DIRECTORY, and the
     * output path is built from strVideoName before the progress dialog opens.
     */
    private void loadDone() {
        stickerView.setLocked(true);
        Bitmap stickerLayer = BitmapUtils.getBitmapFromView(stickerView, 2, true);

        Bitmap frame = BitmapUtils.overlay(mBitmapFrame,stickerLayer);
        stickerView.setLocked(false);
        if(frame==null){
            Log.e("DONE","frame null");
        }else {
            Storage storage = new Storage(this);
            String pathInput = FileUtils.TEMP_DIRECTORY + "/.temp_frame.png";
            storage.createFile(pathInput, frame);
            String inputVideo = FileUtils.TEMP_DIRECTORY.getAbsolutePath()+"/.pad_video.mp4";
            outputVideoPath = new File(FileUtils.APP_DIRECTORY, strVideoName).getAbsolutePath();
            // runTaskBanner is set before the thread starts so the loop below runs; the cancel
            // button and a failure broadcast clear it.
            runTaskBanner = true;
            processvideoWithDialog();
            // wait until the padded video is ready, then add the frame on top of it
            new Thread(() -> {
                // The loop polls every 500 ms and ends when VideoPadService.isVideoReady turns
                // true or runTaskBanner is cleared. FFmpeg then starts only if the flag is still
                // set.
                while (!VideoPadService.isVideoReady&&runTaskBanner) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(runTaskBanner)
                    execFFmpegBinary(FFmpegCmdUtil.cmdAddBorderToVideo(inputVideo, pathInput, outputVideoPath));
            }).start();
        }
    }
    /**
     * Output file in FileUtils.APP_DIRECTORY named from strVideoName. The FFmpeg success handler
     * reads it, and the cancel button deletes it.
     */
    private String outputVideoPath;
    /**
     * Path reported by the padding broadcast. On failure it is deleted only when it lies inside
     * FileUtils.TEMP_DIRECTORY.
     */
    private String inputVideoPath;
    /**
     * Name from the save dialog; it always ends in .mp4 by the time loadDone reads it.
     */
    private String strVideoName;
    /**
     * Runs one command on the shared FFmpeg instance. If a command is already running, the
     * FFmpegCommandAlreadyRunningException is only printed. onStart records the source duration,
     * onProgress maps FFmpeg output to the last quarter of the bar, and onSuccess registers the
     * file and opens the player.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {

                    Log.e("onFailure", s);
                }

                @Override
                public void onSuccess(String s) {

                    Log.e("onSuccess", s);

                    try {
                        // The row holds the path, size in bytes, type, artist string and a
                        // duration of videoLengthInSec times 1000, which is whole seconds because
                        // onStart truncates it.
                        long finalsize = new File(outputVideoPath).length();

                        String artistName = getResources().getString(R.string.artist_name);
                        ContentValues content = new ContentValues();
                        content.put(MediaStore.Video.Media.DATA, outputVideoPath);
                        content.put(MediaStore.Video.Media.SIZE, finalsize);
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        content.put(MediaStore.Video.Media.ARTIST, artistName);
                        content.put(MediaStore.Video.Media.DURATION, videoLengthInSec * 1000);
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A media scan broadcast for the same file follows. Each step has its own
                        // catch, so a failed insert does not stop the scan or the move to the
                        // player.
                        Uri newuri = Uri.fromFile(new File(outputVideoPath));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newuri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    process_txt.setText(getResources().getString(R.string.process_complete));


                    videoProcessdialog.dismiss();

                    // The player gets the output path in EXTRA_TEXT and KEY set to FromProgress.
                    Intent i = new Intent(EditBannerActivity.this, Activity_VideoPlay.class);
                    i.putExtra(Intent.EXTRA_TEXT, outputVideoPath);
                    i.putExtra("KEY", "FromProgress");
                    startActivity(i);

                }

                @Override
                public void onProgress(String s) {

                    Log.d("FFmpeg", "" + s);
                    // Pulls three fields from an FFmpeg progress line: time= as H:MM:SS.fraction,
                    // size= ending in kB, and speed= as a signed decimal. A line without a speed
                    // keeps the previous value in lastSpeed.
                    Pattern finalTimePattern = Pattern.compile("(?<=time=)\\d+:\\d{2}:\\d{2}\\.\\d+");
                    Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");
                    Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                    String timeText = new Scanner(s).findWithinHorizon(finalTimePattern, 0);
                    int sizekb = 0;
                    Matcher matcher = speedPattern.matcher(s);
                    if (matcher.find()) {
                        lastSpeed = Float.parseFloat(matcher.group(0));
                    }
                    matcher = sizePattern.matcher(s);

                    if (matcher.find()) {
                        // Whitespace and the kB suffix are stripped before parsing, so "size=
                        // 1024kB " gives 1024.
                        sizekb = Integer.parseInt(matcher.group(0).replaceAll("\\s", "").replaceAll("kB", ""));
                    }

                    if (timeText != null) {
                        String[] durArr = timeText.split(":");

                        if (videoLengthInSec != 0) {
                            // Example: time=00:01:05.50 is 0 x 3600 + 1 x 60 + 5.5 = 65.5 s. With
                            // a 100 s source that is 65.5 percent, shown as 65.5 x 25/100 + 75 =
                            // 91.375, so the bar reads 91. A zero videoLengthInSec skips the
                            // update.
                            float curDuration = Integer.parseInt(durArr[0]) * 3600 + Integer.parseInt(durArr[1]) * 60 + Float.parseFloat(durArr[2]);
                            float videoProgress = curDuration / videoLengthInSec * 100f;

                            // The estimate is the remaining seconds divided by speed, e.g. 34.5 s
                            // left at speed 1.5 gives 23 s, shown as 23s. Until a size above zero
                            // is seen, a please-wait text replaces the estimate.
                            String mess = calculateTimeEstimation(Math.abs(videoLengthInSec-curDuration),lastSpeed);

                            if (sizekb <= 0) {
                                mess = getResources().getString(R.string.estimated_time) + "-" + getResources().getString(R.string.please_wait);
                            } else {
                                mess = getResources().getString(R.string.estimated_time) + " - " + mess;
                            }
                            // padding takes the first 75%, adding the frame the last 25%
                            changePercentageOnText((videoProgress*25/100f)+75,mess);
                        }
                    }
                }

                @Override
                public void onStart() {

                    // Reads the source video's duration in milliseconds and keeps whole seconds,
                    // e.g. 65900 ms becomes 65, then releases the player at once.
                    MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(srcPath)));

                    videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
                    mp.release();

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so the receiver and the FFmpeg handlers can both call it. Updates
     * are dropped when the progress dialog is not showing, and the bar takes the integer part of
     * the percentage.
     */
    private void changePercentageOnText(final float progress,final String mess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoProcessdialog != null && videoProcessdialog.isShowing()) {
                    process_txt.setText(mess);
                    progressBar.setProgress((int) progress);
                }
            }
        });
    }

    /**
     * Last speed= value seen. It is kept between progress lines because not every line carries
     * one.
     */
    private float lastSpeed;

    private Dialog videoProcessdialog;
    private ProgressBar progressBar;
    /**
     * Source duration in whole seconds, set in onStart; while it is 0, FFmpeg progress is not
     * shown.
     */
    private long videoLengthInSec;
    private float progressInService;
    private TextView process_txt;

    /**
     * Id of the notification cancelled when the error dialog's OK button is pressed.
     */
    private int notification_id = 112;

    /**
     * Remaining seconds over speed, turned into milliseconds for msToString.
     */
    private String calculateTimeEstimation(float estimatedTime, float speed) {
        long time =(long) ((estimatedTime/speed)*1000);
        return msToString(time);
    }
    /**
     * Formats milliseconds as Xh MMm SSs, Mm SSs or SSs, leaving out leading units that are zero
     * and padding the later ones to two digits. E.g. 3725000 ms is 3725 s, that is 1 h, 2 min and
     * 5 s, giving 1h 02m 05s; 65000 ms gives 1m 05s; 500 ms gives 00s.
     */
    public static String msToString(long ms) {
        long totalSecs = ms/1000;
        long hours = (totalSecs / 3600);
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;
        String minsString = (mins == 0)
                ? "00"
                : ((mins < 10)
                ? "0" + mins
                : "" + mins);
        String secsString = (secs == 0)
                ? "00"
                : ((secs < 10)
                ? "0" + secs
                : "" + secs);
        return (hours > 0 ? hours + "h " + minsString + "m " + secsString + "s" :((mins > 0 ? mins + "m " + secsString + "s" : secsString + "s")));
    }
    /**
     * Progress from the padding service. Its 0 to 100 is shown as 0 to 75 on the shared bar (40
     * becomes 30), and its message replaces the dialog text. A message of Failed clears
     * runTaskBanner so the waiting thread ends without running FFmpeg, deletes the reported video
     * only inside the temp directory, and shows the error dialog.
     */
    private BroadcastReceiver myBroadcast_padVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                progressInService = bundle.getFloat("progress", 0);
                String message = bundle.getString("message");
                inputVideoPath = bundle.getString("pathVideo");
                Log.i("myBroadcast_padVideo","progress "+progressInService);
                changePercentageOnText((progressInService*75)/100f,message);
                if(message.equals("Failed")){
                    //failure
                    runTaskBanner = false;
                    if (isInTempDirectory(inputVideoPath)) {
                        deleteFile(Uri.parse(inputVideoPath));
                    }
                    showerrorVideo();
                }else{
                    if(message.equals(getResources().getString(R.string.process_complete))&&progressInService==100){
                    }
                }
            }
        }
    };
    /**
     * Written on the main thread and read by the polling thread in loadDone; volatile makes a
     * clear from the cancel button or a failure broadcast visible to that thread.
     */
    private volatile boolean runTaskBanner = false;
    /**
     * Error dialog whose only visible button finishes this screen and cancels notification 112;
     * the continue button is hidden.
     */
    private void showerrorVideo() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);

        final TextView main_txt = dialog.findViewById(R.id.txt);
        main_txt.setText(getResources().getString(R.string.error_merging));

        final Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.ok));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditBannerActivity.this.finish();
                final NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notification_id);
            }
        });

        Button btn_conti = dialog.findViewById(R.id.btn_conti);
        btn_conti.setVisibility(View.GONE);

        dialog.show();

    }
    @Override
    protected void onDestroy() {
        try {
            // Matches the registration in onCreate on the application context. An
            // IllegalArgumentException from unregistering is caught and printed.
            getApplicationContext().unregisterReceiver(myBroadcast_padVideo);
        }catch (IllegalArgumentException e){e.printStackTrace();}
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * True only when the path, read through Uri.parse, resolves to a file strictly inside
     * FileUtils.TEMP_DIRECTORY. Canonical paths fold away .. and symlinks first, and the trailing
     * separator keeps a sibling such as temp2, or the directory itself, from matching. Null input,
     * a URI without a path or an IOException all give false.
     */
    private boolean isInTempDirectory(String path) {
        if (path == null) {
            return false;
        }
        String filePath = Uri.parse(path).getPath();
        if (filePath == null) {
            return false;
        }
        try {
            String base = FileUtils.TEMP_DIRECTORY.getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file at the URI's path when it exists and broadcasts a media scan for it.
     * Returns false when the file is absent or the delete fails.
     */
    private boolean deleteFile(Uri uri) {
        File fileFinal = new File(uri.getPath());
        boolean isDelete = false;
        if (fileFinal.exists()) {
            isDelete = fileFinal.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(fileFinal)));
        }
        return isDelete;
    }
    @Override
    public void onBackPressed() {
        // A running padding service is stopped before the screen is left.
        if(MyApplication.isMyServiceRunning(this,VideoPadService.class)){
            stopService(new Intent(getApplicationContext(),VideoPadService.class));
        }
        super.onBackPressed();
    }
    /**
     * Opens the non-cancelable progress dialog that both stages write into, with the bar at 0 of
     * 100. Its text and bar views are kept in fields for changePercentageOnText. The notify button
     * row is hidden, and its handler opens the launcher and finishes this screen.
     */
    private void processvideoWithDialog() {
        videoProcessdialog = new Dialog(EditBannerActivity.this);
        videoProcessdialog.setContentView(R.layout.video_process_dialog_2);
        videoProcessdialog.setCancelable(false);

        process_txt = videoProcessdialog.findViewById(R.id.process_txt);

        progressBar = videoProcessdialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        Button btn_notify = videoProcessdialog.findViewById(R.id.btn_notify);
        btn_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
                videoProcessdialog.dismiss();
            }
        });

        View layout_btn_not = videoProcessdialog.findViewById(R.id.layout_btn_notify);
        layout_btn_not.setVisibility(View.GONE);

        Button btnCancel = videoProcessdialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the padded video is ready, the overlay may be running in FFmpeg, so it is
                // killed, and clearing runTaskBanner keeps a thread that has not started it yet
                // from starting it. Before that point, clearing it ends the waiting thread.
                if(VideoPadService.isVideoReady){
                    runTaskBanner = false;
                    if (ffmpeg != null)
                        ffmpeg.killRunningProcesses();
                } else {
                    runTaskBanner = false;
                }
                videoProcessdialog.dismiss();
                // Any file already written at the output path is removed; an exception from this
                // is printed.
                try {
                    deleteFile(Uri.parse(outputVideoPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        videoProcessdialog.show();
    }
}
