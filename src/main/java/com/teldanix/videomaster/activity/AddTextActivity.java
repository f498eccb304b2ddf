/*
 * Shows a photo passed by file path in the "IMAGE_SOURCE" extra and lets the user crop it, pick a
 * colour filter, and place text and image stickers on it. The photo is drawn by a GPUImageView,
 * with a StickerView of the same size layered on top. Both are sized to fit the free screen area
 * at the photo's aspect ratio. The menus, sticker setup and text-settings fragment are built only
 * once Glide has decoded the photo. On Done, the chosen filter (the shared index pos) is applied
 * again to the full-size bitmap, the captured sticker layer is drawn over it, and the JPEG is
 * saved to the temp image folder. Its path goes back to the caller as "ImgPath". The field
 * currentState picks which bottom panel showHideTools slides up.
 */
package com.teldanix.videomaster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.CacheAndServer;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.FilterAdapter;
import com.teldanix.videomaster.adapter.MenuAdapter;
import com.teldanix.videomaster.adapter.PackStickerAdapter;
import com.teldanix.videomaster.adapter.StickerAdapter;
import com.teldanix.videomaster.data.FilterInfo;
import com.teldanix.videomaster.data.FontProvider;
import com.teldanix.videomaster.data.ImageFolder;
import com.teldanix.videomaster.data.ImageObj;
import com.teldanix.videomaster.data.MenuItem;
import com.teldanix.videomaster.data.TextObject;
import com.teldanix.videomaster.fragment.TextChangeFragment;
import com.teldanix.videomaster.fragment.TextCustomFragment;
import com.teldanix.videomaster.myinterface.TextEditInterface;
import com.teldanix.videomaster.util.BitmapUtils;
import com.teldanix.videomaster.util.InstaFilterUtils;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.garbevio.huy.baseads.asyntask.IHandler;
import com.garbevio.huy.baseads.base.BaseActivityCompat;
import com.garbevio.huy.baseads.utils.ConvertUtil;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.garbevio.huy.utils.AnimationUtils;
import com.garbevio.huy.utils.StatusBarUtil;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.RotateIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Implements ColorPickerDialogListener so that colours picked in the dialog opened by
 * onChangeColorTextSticker come back through onColorSelected, with the dialog id carrying the
 * mode.
 */
public class AddTextActivity extends BaseActivityCompat implements ColorPickerDialogListener {
  private static final String TAG = AddTextActivity.class.getName();

  @BindView(R.id.layout_filter) LinearLayout layout_filter;
  @BindView(R.id.rv_filter) RecyclerView rv_filter;
  @BindView(R.id.layout_sticker) LinearLayout layout_sticker;
  @BindView(R.id.rv_pack) RecyclerView rv_pack;
  @BindView(R.id.rv_sticker) RecyclerView rv_sticker;
  @BindView(R.id.layout_text_setting) FrameLayout layout_setting_text;
  @BindView(R.id.gpu_image_photo) GPUImageView gpuImage;
  @BindView(R.id.frame_center) FrameLayout frameLayout;

  @BindView(R.id.rv_menu) RecyclerView rvMenu;
  @BindView(R.id.sticker_view) StickerView stickerView;

  /**
   * Decoded photo; null until the first Glide callback runs, and replaced after a successful crop.
   * onDone filters this bitmap, not the on-screen preview.
   */
  private Bitmap mBitmap;

  private FontProvider fontProvider;
  private TextCustomFragment textCustomFragment;

  /**
   * File URI of the current photo: first the intent path, then crop.jpg in the cache folder after
   * a crop succeeds. It is also the data handed to CropActivity.
   */
  private Uri uriImage;
  /**
   * wBitmap/hBitmap are the decoded pixel size; wLayout/hLayout are the size given to both the
   * GPUImageView and the StickerView.
   */
  private int wBitmap, hBitmap, wLayout, hLayout;
  /**
   * Set before every showHideTools call; that call reads it to decide which panel to show.
   */
  private MenuState currentState = MenuState.NONE;

  /**
   * Free area for the photo: full screen width by screen height minus 110 dp. maxRatio is width
   * over height.
   */
  int maxWidth, maxHeight;
  float maxRatio;
  private int w, h;
  private FilterAdapter filterAdapter;
  private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
  /**
   * Index of the filter tapped in the filter list, 0 (Normal) by default. The same index drives
   * both the preview filter and the filter applied in onDone.
   */
  private int pos;

  /**
   * Request code for CropActivity, matched again in onActivityResult.
   */
  private static final int RC_CROP_IMAGE = 15;

  /**
   * Adds 18 entries in display order. The tapped position, not the name, is what goes to
   * InstaFilterUtils.getFilter, so the order of entries decides which filter each thumbnail
   * selects.
   */
  private void initFilterArray() {
    filterArray.add(new FilterInfo("Normal", R.mipmap.filter_normal));
    filterArray.add(new FilterInfo("Amaro", R.mipmap.filter_amaro));
    filterArray.add(new FilterInfo("Rise", R.mipmap.filter_rise));
    filterArray.add(new FilterInfo("Hudson", R.mipmap.filter_hudson));
    filterArray.add(new FilterInfo("Xproii", R.mipmap.filter_xproii));
    filterArray.add(new FilterInfo("Sierra", R.mipmap.filter_sierra));
    filterArray.add(new FilterInfo("Lomofi", R.mipmap.filter_lomofi));
    filterArray.add(new FilterInfo("Earlybird", R.mipmap.filter_earlybird));
    filterArray.add(new FilterInfo("Sutro", R.mipmap.filter_sutro));
    filterArray.add(new FilterInfo("Toaster", R.mipmap.filter_toaster));
    filterArray.add(new FilterInfo("Brannan", R.mipmap.filter_brannan));
    filterArray.add(new FilterInfo("Inkwell", R.mipmap.filter_inkwell));
    filterArray.add(new FilterInfo("Walden", R.mipmap.filter_walden));
    filterArray.add(new FilterInfo("Hefe", R.mipmap.filter_hefe));
    filterArray.add(new FilterInfo("Velencia", R.mipmap.filter_valencia));
    filterArray.add(new FilterInfo("Nashville", R.mipmap.filter_nashville));
    filterArray.add(new FilterInfo("1977", R.mipmap.filter_1977));
    filterArray.add(new FilterInfo("Lordkel", R.mipmap.filter_lordkel));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setStatusBarGradiant(this, R.drawable.gradient_main);
    setContentView(R.layout.activity_add_text);
    ButterKnife.bind(this);
    MyConfig.init(this);
    // Example: a 1080 x 1920 screen at density 3 loses 330 px, giving maxHeight 1590 and maxRatio
    // of about 0.679.
    maxWidth = MyConfig.SCREENWIDTH;
    maxHeight = MyConfig.SCREENHEIGHT - ConvertUtil.dpToPx(this, 110);
    maxRatio = (maxWidth * 1.0f) / maxHeight;

    // The centre frame is fixed to the free area; the photo views inside it are sized later, once
    // the bitmap is known.
    frameLayout.getLayoutParams().width = maxWidth;
    frameLayout.getLayoutParams().height = maxHeight;

    fontProvider = new FontProvider(this.getResources());

    // getExtras() returns null when no extras were sent, so starting this activity without
    // "IMAGE_SOURCE" throws here.
    String imagePath = this.getIntent().getExtras().getString("IMAGE_SOURCE");
    Log.e("path", imagePath);

    uriImage = Uri.fromFile(new File(imagePath));
    // Disk and memory caches are both skipped, so the file's current contents are decoded every
    // time.
    Glide.with(this)
        .asBitmap()
        .load(uriImage)
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
        .into(new SimpleTarget<Bitmap>() {
          // Runs once the bitmap is ready. Everything that depends on its size, or on the photo
          // existing, is built here; until then the menu is empty and onDone returns early.
          @Override public void onResourceReady(@NonNull Bitmap resource,
              @Nullable Transition<? super Bitmap> transition) {
            mBitmap = resource;

            wBitmap = resource.getWidth();
            hBitmap = resource.getHeight();

            // Fit rule: a ratio at or above maxRatio is width-bound. With maxWidth 1080 and
            // maxHeight 1590, a 4000x3000 photo (ratio 1.333) gets 1080 x 810, and a 3000x4000 one
            // (0.75) gets 1080 x 1440. A 1000x2000 one (0.5 < 0.679) is height-bound and gets 795
            // x 1590.
            float ratio = wBitmap * 1.0f / hBitmap;
            if (ratio >= maxRatio) {
              // Size theo chieu rong
              wLayout = maxWidth;
              hLayout = (int) (maxWidth / ratio);
            } else {
              hLayout = maxHeight;
              wLayout = (int) (maxHeight * ratio);
            }
            gpuImage.getLayoutParams().height = hLayout;
            gpuImage.getLayoutParams().width = wLayout;

            // The sticker layer gets exactly the image size so stickers line up with the picture,
            // and onDone captures this view as the overlay.
            stickerView.getLayoutParams().height = hLayout;
            stickerView.getLayoutParams().width = wLayout;

            gpuImage.setRatio(ratio);
            gpuImage.setImage(uriImage);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

            initRecyclerViewFilter();
            initRecyclerViewMenu();
            initRecyclerViewSticker();
            initStickerView();
            // The text-settings fragment lives in layout_text_setting. Its listener sends each
            // edit to whichever text sticker is current.
            textCustomFragment = new TextCustomFragment();
            addFragment(R.id.layout_text_setting, textCustomFragment, TextCustomFragment.class.getName());
            textCustomFragment.setListener(textEditInterface);
          }
        });
    UtilTouch.getInstance()
        .setOnCustomTouchViewScaleNotOther(findViewById(R.id.tv_done),
            (view, motionEvent) -> onDone());
    // Both hide buttons reset the state to NONE, which slides every panel down.
    UtilTouch.getInstance()
        .setOnCustomTouchViewAlphaNotOther(findViewById(R.id.iv_hide_sticker),
            (view, motionEvent) -> {
              currentState = MenuState.NONE;
              showHideTools();
            });
    UtilTouch.getInstance()
        .setOnCustomTouchViewAlphaNotOther(findViewById(R.id.iv_hide_filter),
            (view, motionEvent) -> {
              currentState = MenuState.NONE;
              showHideTools();
            });
  }

  private void onDone() {
    // Without the loaded photo there is nothing to save.
    if (mBitmap == null) {
      return;
    }
    // The view is locked before capture and never unlocked here, because the activity finishes in
    // both outcomes below.
    stickerView.setLocked(true);

    Bitmap bmp = BitmapUtils.getBitmapFromView(stickerView, 2, true);

    // A separate off-screen GPUImage applies filter index pos to the full-resolution mBitmap, so
    // the output does not depend on the preview's screen size.
    GPUImage mGPUImage = new GPUImage(this);
    mGPUImage.setFilter(InstaFilterUtils.getFilter(pos, this));
    mGPUImage.setImage(mBitmap);
    Bitmap background = mGPUImage.getBitmapWithFilterApplied();
    // This local mBitmap is the combined image that gets written; the field keeps the unfiltered
    // photo.
    Bitmap mBitmap = BitmapUtils.overlay(background, bmp);

    if (!FileUtils.TEMP_IMG_DIRECTORY.exists()) {
      FileUtils.TEMP_IMG_DIRECTORY.mkdirs();
    }
    // The file name is the local time to the second in yyyyMMdd_HHmmss form, so two saves within
    // the same second target the same file.
    String imgTimeSample =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    String imgTempSavePath = imgTimeSample + ".jpeg";
    File imgTempSavePathFile = new File(FileUtils.TEMP_IMG_DIRECTORY, imgTempSavePath);
    // Same file as imgTempSavePathFile, as a string, for the scanner broadcast and the result
    // extra.
    imgTempSavePath = FileUtils.TEMP_IMG_DIRECTORY + "/" + imgTimeSample + ".jpeg";

    // A failed write is logged and ends the edit with RESULT_CANCELED, so the caller keeps its
    // photo. Otherwise the path below is returned with RESULT_OK.
    try (FileOutputStream out = new FileOutputStream(imgTempSavePathFile)) {
      // Quality 100 JPEG. The media-scanner broadcast asks the system to index the new file so
      // gallery apps can see it.
      mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
          Uri.fromFile(new File(imgTempSavePath))));
    } catch (Exception e) {
      e.printStackTrace();
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    Intent it = new Intent();
    it.putExtra("ImgPath", imgTempSavePath);
    setResult(RESULT_OK, it);
    finish();
  }

  /**
   * Selecting a filter stores its index in pos, moves the adapter's highlight, and filters only
   * the preview; the saved image applies pos again in onDone.
   */
  private void initRecyclerViewFilter() {
    initFilterArray();
    rv_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    filterAdapter = new FilterAdapter(filterArray);
    filterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        filterAdapter.setPosition(position);
        filterAdapter.notifyDataSetChanged();
        pos = position;
        gpuImage.setFilter(InstaFilterUtils.getFilter(position, AddTextActivity.this));
      }
    });
    rv_filter.setAdapter(filterAdapter);
  }

  /**
   * Menu actions are chosen by position (0 crop, 1 filter, 2 text, 3 sticker), so the order of
   * data must match the branches below.
   */
  private void initRecyclerViewMenu() {
    RecyclerView rvMenu = findViewById(R.id.rv_menu);
    rvMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    List<MenuItem> data = new ArrayList<>();
    data.add(new MenuItem(null, "Crop", R.drawable.ic_crop));
    data.add(new MenuItem(null, "Filter", R.drawable.ic_fillter));
    data.add(new MenuItem(null, "Text", R.drawable.ic_add_text));
    data.add(new MenuItem(null, "Sticker", R.drawable.ic_sticker));
    final MenuAdapter adapter = new MenuAdapter(data);
    adapter.openLoadAnimation();
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (position == 0) {
          // crop
          Intent intent = new Intent(AddTextActivity.this, CropActivity.class);
          // CropActivity gets the current image as intent data. On RESULT_OK, onActivityResult
          // loads the cropped file from the cache folder.
          intent.setData(uriImage);
          startActivityForResult(intent, RC_CROP_IMAGE);
        } else if (position == 1) {
          // filter
          currentState = MenuState.FILTER;
          showHideTools();
        } else if (position == 2) {
          // text
          TextObject mTextObject =
              new TextObject(1, "Double tap to edit", "#FFFFFF", "#00FFFFFF", 11, 2, "segoeuib",
                  0, 0.1f, 0.1f, 0.8f, 0.1f, 0.0f, false);
          addTextFromTemplate(mTextObject);
        } else if (position == 3) {
          //sticker
          currentState = MenuState.STICKER;
          showHideTools();
        }
      }
    });
    rvMenu.setAdapter(adapter);
  }

  /**
   * Only a successful crop is handled. The cropped file becomes the new photo and goes through the
   * same fit rule as onCreate. Menus, the sticker view and existing stickers are left as they are,
   * and skipping caches makes a reused crop.jpg path read fresh.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_CROP_IMAGE && resultCode == RESULT_OK) {
      uriImage = Uri.fromFile(new File(getCacheDir() + "/crop.jpg"));
      Glide.with(this)
          .asBitmap()
          .load(uriImage)
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
              .skipMemoryCache(true))
          .into(new SimpleTarget<Bitmap>() {
            @Override public void onResourceReady(@NonNull Bitmap resource,
                @Nullable Transition<? super Bitmap> transition) {
              mBitmap = resource;
              wBitmap = resource.getWidth();
              hBitmap = resource.getHeight();

              float ratio = wBitmap * 1.0f / hBitmap;
              if (ratio >= maxRatio) {
                // Size theo chieu rong
                wLayout = maxWidth;
                hLayout = (int) (maxWidth / ratio);
              } else {
                hLayout = maxHeight;
                wLayout = (int) (maxHeight * ratio);
              }
              gpuImage.getLayoutParams().height = hLayout;
              gpuImage.getLayoutParams().width = wLayout;

              stickerView.getLayoutParams().height = hLayout;
              stickerView.getLayoutParams().width = wLayout;

              gpuImage.setRatio(ratio);
              gpuImage.setImage(uriImage);
              gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            }
          });
    }
  }

  /**
   * Builds a text sticker on a solid background bitmap. These local w and h form a reference box
   * whose longer side is the screen width. Example: width 1080 and a 4000x3000 photo give 1080 x
   * 810; a square or portrait photo gets height 1080 and a scaled width. With a width percent of
   * 0.8, the background would be 864 px wide. A percent that yields 0 px makes createBitmap throw.
   */
  private void addTextFromTemplate(TextObject mTextObject) {

    int w, h;
    if (wBitmap > hBitmap) {
      w = MyConfig.SCREENWIDTH;
      h = (int) (MyConfig.SCREENWIDTH * (1.0f * hBitmap / wBitmap));
    } else {
      w = (int) (MyConfig.SCREENWIDTH * (1.0f * wBitmap / hBitmap));
      h = MyConfig.SCREENWIDTH;
    }

    Bitmap mBitmap =
        Bitmap.createBitmap((int) (mTextObject.getWidthPercent() * w),
            (int) (mTextObject.getHeightPercent() * h),
            Bitmap.Config.ARGB_8888);

    // Color.parseColor accepts #RRGGBB and #AARRGGBB, so an alpha-zero template colour gives a
    // transparent box; a malformed string throws IllegalArgumentException.
    mBitmap.eraseColor(Color.parseColor(mTextObject.getBackgroundColor()));

    // The text is laid over this bitmap drawable, whose size sets the sticker's size.
    TextSticker textSticker =
        new TextSticker(getApplicationContext(), new BitmapDrawable(getResources(), mBitmap));

    textSticker.setText(mTextObject.getText());
    textSticker.setTextColor(Color.parseColor(mTextObject.getTextColor()));
    textSticker.setTypeface(fontProvider.getTypeface(mTextObject.getFont()));
    textSticker.setFontName(mTextObject.getFont());
    textSticker.setTextAlign(mTextObject.getAlign());
    textSticker.resizeText();
    textSticker.setLocked(mTextObject.isLocked());

    UtilWork.handlerDoWork(new IHandler() {
      @Override public void doWork() {
        // The reference box, pixel offsets, position percents and rotation are handed to the
        // sticker view together.
        stickerView.addSticker(textSticker, w, h, ConvertUtil.dpToPx(0.0), ConvertUtil.dpToPx(50.0),
            mTextObject.getXPosPercent(), mTextObject.getYPosPercent(), mTextObject.getRotate());
      }
    });

  }

  /**
   * Builds 7 built-in packs of 20 asset paths each, stickerN/1.png to stickerN/20.png. The sticker
   * list starts empty and shows a pack only after that pack is tapped.
   */
  private void initRecyclerViewSticker() {

    List<ImageFolder> list = new ArrayList<>();
    for (int i = 1; i <= 7; i++) {
      List<ImageObj> listIcon = new ArrayList<>();
      for (int j = 1; j <= 20; j++) {
        listIcon.add(new ImageObj("sticker" + i + "/" + j + ".png", null));
      }
      list.add(new ImageFolder(listIcon));
    }

    this.rv_sticker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    final StickerAdapter stickerAdapter = new StickerAdapter(this, new ArrayList<>());
    stickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        boolean isLoadFromAsset = stickerAdapter.getData().get(position).getAssetsPath() != null;
        String pathAsset = stickerAdapter.getData().get(position).getAssetsPath();
        Object url = stickerAdapter.getData().get(position).getUrl();
        Glide.with(getApplicationContext())
            .load(isLoadFromAsset ? Uri.parse("file:///android_asset/" + pathAsset) : url)
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true))
            .into(new SimpleTarget<Drawable>() {
              @Override public void onResourceReady(@NonNull Drawable resource,
                  @Nullable Transition<? super Drawable> transition) {
                DrawableSticker sticker = new DrawableSticker(resource);
                // Image stickers use a square reference box of the screen width, position percents
                // 0.1/0.1 and no rotation.
                stickerView.addSticker(sticker, MyConfig.SCREENWIDTH, MyConfig.SCREENWIDTH, 0,
                    ConvertUtil.dpToPx(AddTextActivity.this, 50), 0.1f, 0.1f, 0);
              }
            });
      }
    });
    this.rv_pack.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    PackStickerAdapter packStickerAdapter = new PackStickerAdapter(this, list);
    packStickerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Swaps the sticker list to the tapped pack's images and marks that pack selected; adapter
        // here is the pack adapter, redrawn to move the highlight.
        stickerAdapter.replaceData(list.get(position).getImageList());
        packStickerAdapter.setSellected(position);
        adapter.notifyDataSetChanged();
      }
    });

    this.rv_pack.setAdapter(packStickerAdapter);
    this.rv_sticker.setAdapter(stickerAdapter);

    // Packs fetched by CacheAndServer are appended to the same list after the 7 built-in ones, so
    // they take positions 7 onward in the pack adapter.
    CacheAndServer.loadStickerAndListener(this, new CacheAndServer.OnTaskStickerCompleted() {
      @Override public void onSuccess(List<ImageFolder> arrayList) {
        list.addAll(arrayList);
        packStickerAdapter.notifyDataSetChanged();
      }

      @Override public void onError(String mess) {

      }
    });
  }

  /**
   * Sets the four corner icons and the touch listener. Delete (left-top) removes the current
   * sticker on release. Zoom and rotate use the library's events. Edit (right-top) opens the text
   * dialog, but only for text stickers.
   */
  private void initStickerView() {
    BitmapStickerIcon deleteIcon =
        new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
            BitmapStickerIcon.LEFT_TOP);
    deleteIcon.setIconEvent(new StickerIconEvent() {
      @Override public void onActionDown(StickerView stickerView, MotionEvent event) {

      }

      @Override public void onActionMove(StickerView stickerView, MotionEvent event) {

      }

      @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
      }
    });

    BitmapStickerIcon zoomIcon = new BitmapStickerIcon(
        ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
        BitmapStickerIcon.RIGHT_BOTOM);
    zoomIcon.setIconEvent(new ZoomIconEvent());

    BitmapStickerIcon editIcon =
        new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_edit_white_18dp),
            BitmapStickerIcon.RIGHT_TOP);
    editIcon.setIconEvent(new StickerIconEvent() {
      @Override public void onActionDown(StickerView stickerView, MotionEvent event) {
      }

      @Override public void onActionMove(StickerView stickerView, MotionEvent event) {
      }

      @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The dialog is seeded with the sticker's current text. Its callback sets the new text,
        // resizes the sticker to fit it, and replaces the sticker in the view.
        final Sticker sticker = stickerView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
          TextChangeFragment textChangeFragment =
              TextChangeFragment.getInstance(((TextSticker) sticker).getText());
          textChangeFragment.setOnTextLayerCallback(new TextChangeFragment.OnTextLayerCallback() {
            @Override public void onTextChanged(@NonNull String text) {
              ((TextSticker) sticker).setText(text);
              ((TextSticker) sticker).resizeText();

              stickerView.replace(sticker);
              stickerView.invalidate();
            }
          });
          textChangeFragment.show(getFragmentManager(), TextChangeFragment.class.getName());
        }
      }
    });

    BitmapStickerIcon rotateIcon = new BitmapStickerIcon(
        ContextCompat.getDrawable(this, R.drawable.sticker_ic_rotate_white_18dp),
        BitmapStickerIcon.LEFT_BOTTOM);
    rotateIcon.setIconEvent(new RotateIconEvent());

    stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, editIcon, rotateIcon));
    stickerView.setBackgroundColor(Color.TRANSPARENT);
    stickerView.setLocked(false);
    stickerView.setConstrained(true);
    stickerView.setShowBorderAndIcon();

    // Tapping a text sticker opens the text panel and loads that sticker into the fragment;
    // tapping any other sticker closes the panels. Touching outside all stickers clears their
    // boxes and closes the panels.
    stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
      @Override public void onStickerAdded(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerClicked(@NonNull final Sticker sticker) {
        if (stickerView.getCurrentSticker() == sticker) {
          stickerView.setShowBorderAndIcon();
        }

        if (sticker instanceof TextSticker) {
          currentState = MenuState.TEXT;
          showHideTools();
          // The panel is already sliding up before this call, so a failure here is only printed
          // and the panel stays open.
          try {
            textCustomFragment.updateArticleView((TextSticker) sticker);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        } else {
          currentState = MenuState.NONE;
          showHideTools();
        }
      }

      @Override public void onStickerDeleted(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerDragFinished(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerTouchedDown(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerZoomFinished(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerFlipped(@NonNull final Sticker sticker) {
      }

      @Override public void onStickerDoubleTapped(@NonNull final Sticker sticker) {
        if (sticker instanceof TextSticker) {
          TextChangeFragment textChangeFragment =
              TextChangeFragment.getInstance(((TextSticker) sticker).getText());
          textChangeFragment.setOnTextLayerCallback(new TextChangeFragment.OnTextLayerCallback() {
            @Override public void onTextChanged(@NonNull String text) {
              ((TextSticker) sticker).setText(text);
              ((TextSticker) sticker).resizeText();

              stickerView.replace(sticker);
              stickerView.invalidate();
            }
          });
          textChangeFragment.show(getFragmentManager(), TextChangeFragment.class.getName());
        }
      }

      @Override public void onTouchOutsideSticker() {
        stickerView.clearAllStickerBox();

        currentState = MenuState.NONE;
        showHideTools();
      }
    });
  }

  /**
   * Callbacks from TextCustomFragment. Each one acts only when the current sticker is a
   * TextSticker and does nothing otherwise. Changes that alter the text layout call resizeText
   * before redrawing.
   */
  TextEditInterface textEditInterface = new TextEditInterface() {

    @Override public void onTypefaceCurrentText(Typeface mTypeface, String name) {
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        ((TextSticker) stickerView.getCurrentSticker()).setTypeface(mTypeface);
        ((TextSticker) stickerView.getCurrentSticker()).setFontName(name);
        ((TextSticker) stickerView.getCurrentSticker()).resizeText();
        stickerView.invalidate();
      }
    }

    @Override public void onCurrentTextAlign(int align) {
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        ((TextSticker) stickerView.getCurrentSticker()).setTextAlign(align);
        ((TextSticker) stickerView.getCurrentSticker()).resizeText();
        stickerView.invalidate();
      }
    }

    @Override public void onCurrentTextSizeChange(boolean isIncrease) {
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        ((TextSticker) stickerView.getCurrentSticker()).changeTextSize(isIncrease);
        stickerView.invalidate();
      }
    }

    // Despite its name, this overload sets the sticker's alpha to the given value.
    @Override public void onCurrentTextSpace(int alpha) {
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        ((TextSticker) stickerView.getCurrentSticker()).setAlpha(alpha);
        stickerView.invalidate();
      }
    }

    @Override public void onCurrentTextSpace(float textSize_add, float lineSpacing_mul) {
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        ((TextSticker) stickerView.getCurrentSticker()).setLineSpacing(textSize_add,
            lineSpacing_mul);
        ((TextSticker) stickerView.getCurrentSticker()).resizeText();
        stickerView.invalidate();
      }
    }

    @Override public void onHideTextSettingLayout() {
      AnimationUtils.slideToDown(layout_setting_text, null);
    }

    // The mode becomes the dialog id, which onColorSelected reads as 0 for text colour and 1 for
    // background. The dialog opens on black with an alpha slider.
    @Override public void onChangeColorTextSticker(int mode) {
      ColorPickerDialog.newBuilder()
          .setDialogType(ColorPickerDialog.TYPE_PRESETS)
          .setAllowPresets(false)
          .setDialogId(mode)
          .setColor(Color.BLACK)
          .setShowAlphaSlider(true)
          .show(AddTextActivity.this);
    }
  };

  /**
   * Leaves at most one panel up: every state slides the other panels down, and NONE slides all
   * three down.
   */
  private void showHideTools() {
    switch (currentState) {
      case NONE:
        AnimationUtils.slideToDown(layout_setting_text, null);
        AnimationUtils.slideToDown(layout_filter, null);
        AnimationUtils.slideToDown(layout_sticker, null);
        break;
      case TEXT:
        AnimationUtils.slideToDown(layout_sticker, null);
        AnimationUtils.slideToDown(layout_filter, null);
        AnimationUtils.slideToUp(layout_setting_text);
        break;
      case STICKER:
        AnimationUtils.slideToDown(layout_setting_text, null);
        AnimationUtils.slideToDown(layout_filter, null);
        AnimationUtils.slideToUp(layout_sticker);
        break;
      case FILTER:
        AnimationUtils.slideToDown(layout_setting_text, null);
        AnimationUtils.slideToDown(layout_sticker, null);
        AnimationUtils.slideToUp(layout_filter);
        break;
    }
  }

  public void setColorCurrentText(int color) {
    if (stickerView.getCurrentSticker() instanceof TextSticker) {
      ((TextSticker) stickerView.getCurrentSticker()).setTextColor(color);
      stickerView.invalidate();
    }
  }

  /**
   * Which bottom panel is open: none, text settings, stickers or filters.
   */
  public enum MenuState {
    NONE, TEXT, STICKER, FILTER
  }

  /**
   * Id 0 recolours the current text. Id 1 replaces the text sticker's background with a new bitmap
   * of the same intrinsic size filled with the colour, so the sticker keeps its size. Other ids
   * are ignored.
   */
  @Override public void onColorSelected(int dialogId, int color) {
    if (dialogId == 0) {
      setColorCurrentText(color);
    } else if (dialogId == 1) {
      // Dialog background
      if (stickerView.getCurrentSticker() instanceof TextSticker) {
        int h = stickerView.getCurrentSticker().getDrawable().getIntrinsicHeight();
        int w = stickerView.getCurrentSticker().getDrawable().getIntrinsicWidth();
        Bitmap mBG = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mBG.eraseColor(color);
        stickerView.getCurrentSticker().setDrawable(new BitmapDrawable(getResources(), mBG));
        stickerView.invalidate();
        try {
          // The fragment is told the new background colour; a failure there is only printed,
          // because the sticker has already changed.
          textCustomFragment.updateArticleViewBGColor(color);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  @Override public void onDialogDismissed(int dialogId) {

  }
}
