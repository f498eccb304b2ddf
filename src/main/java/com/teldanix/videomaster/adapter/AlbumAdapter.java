/*
 * Binds each VideoData into an album row with a thumbnail, name, path, duration and size, plus
 * swipe-revealed delete and share actions. For users who are not premium, some rows also show a
 * native ad. One ViewBinderHelper is shared by all rows and tracks each swipe layout by the video
 * name. Ad placement and the position sent to the player both come from indexOf on the list passed
 * to the constructor. After a delete, every row is redrawn so those positions are worked out
 * again.
 */
package com.teldanix.videomaster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.data.VideoData;
import com.teldanix.videomaster.myinterface.IAlbum;
import com.teldanix.videomaster.view.swipereveallayout.ViewBinderHelper;
import com.garbevio.huy.baseads.NativeAdmobHelper;
import com.garbevio.huy.baseads.NativeFanHelper;
import com.garbevio.huy.baseads.OnAdsLoaderListener;
import com.garbevio.huy.baseads.utils.UtilTouch;
import com.vondear.rxui.view.dialog.RxDialogSureCancel;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AlbumAdapter extends BaseQuickAdapter<VideoData, BaseViewHolder> {

    /**
     * Keeps each row's open or closed swipe state under the key given to bind, so the state
     * survives holder recycling.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private IAlbum listener;
    /**
     * Kept only for indexOf lookups that turn an item into its list position.
     */
    private List<VideoData> mVideoDatas;
    /**
     * Overwritten on every bind, so it only holds the position of the row bound last.
     */
    private int index;
    private Activity activity;
    /**
     * When true, every row hides its ad frame.
     */
    private boolean isPremium = false;



    public AlbumAdapter(Activity activity, List<VideoData> data,boolean isPremium) {
        super(R.layout.item_album, data);
         mVideoDatas = data;
         this.activity = activity;
         this.isPremium = isPremium;
    }

    public void setListener(IAlbum listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoData item) {

        // indexOf compares with equals, returns the first match and takes time linear in the list
        // size. If the item is not found it returns -1, and -1 % 5 is -1, so that row gets no ad.
        index = mVideoDatas.indexOf(item);
        // Non-ad rows hide the frame explicitly because a recycled holder may have shown an ad
        // before.
        if(!isPremium) {
            // Every fifth row, starting with the second, shows a native ad
            if (index % 5 == 1) {
                FrameLayout frameAds = helper.getView(R.id.frame_ads);
                loadNativeAds(activity, frameAds);
            } else {
                helper.getView(R.id.frame_ads).setVisibility(View.GONE);
            }
        }
        else {
            helper.getView(R.id.frame_ads).setVisibility(View.GONE);
        }
        // Videos with the same name share a key, and so share a swipe state.
        binderHelper.bind(helper.getView(R.id.swipe_layout), item.getVideoName());

        // The thumbnail is decoded from the video file itself, at the view's size. Loading into
        // the view cancels the load of a row that the holder showed before. DiskCacheStrategy.ALL
        // caches both the source and the resized result.
        Glide.with(mContext).asBitmap().load(item.getVideoFullPath())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().fitCenter())
                .into((ImageView) helper.getView(R.id.iv_thumbnail));

        // ".mp4" is always appended to the stored name, whatever the file is.
        helper.setText(R.id.tv_name, "Name : " + item.getVideoName() + ".mp4");
        helper.setText(R.id.tv_path, "Path : " + item.getVideoFullPath());
        helper.setText(R.id.tv_duration, "Duaration : " + FileUtils.getDuration(item.videoDuration));

        // The size is read from disk at bind time. File.length() returns 0 for a missing file, so
        // such a row shows a size of zero.
        helper.setText(R.id.tv_size, "Size : " + (Formatter.formatFileSize(mContext, new File(item.getVideoFullPath()).length())));


        // The delete button only opens a confirm dialog; the file is untouched until "Delete" is
        // pressed.
        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(helper.getView(R.id.rl_delete), (v, event) -> {
            final RxDialogSureCancel dialog = new RxDialogSureCancel(mContext);
            dialog.setTitle(mContext.getString(R.string.delete_video_));
            dialog.setContent(mContext.getResources().getString(R.string.are_you_sure_to_delete_) + item.videoName + ".mp4" + " ?");
            dialog.setSure("Delete");
            dialog.setSureListener(view -> {
                dialog.dismiss();
                FileUtils.deleteFile(new File(item.videoFullPath));
                // Tells the media store the path changed, so gallery queries stop listing the
                // deleted file.
                FileUtils.updateMedia(mContext, item.getVideoFullPath());
                // The position is read when the button is pressed, not at bind time, so it stays
                // correct after earlier rows were removed.
                remove(helper.getAdapterPosition());
                // A full redraw is needed because the ad slots and player positions of the shifted
                // rows depend on indexOf.
                notifyDataSetChanged();
            });
            dialog.setCancel("Cancel");
            dialog.setCancelListener(view -> dialog.dismiss());
            dialog.show();
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(helper.getView(R.id.rl_share), (v, event) -> {
            File mFile = new File(item.videoFullPath);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.videoName);
            sendIntent.putExtra(Intent.EXTRA_TITLE, item.videoName);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
            mContext.startActivity(Intent.createChooser(sendIntent, "Share Video"));
        });

        UtilTouch.getInstance().setOnCustomTouchViewAlphaNotOther(helper.getView(R.id.iv_thumbnail), (v, event) -> loadVideoPlayer(item));
    }

    /**
     * Opens Activity_VideoPlay on the tapped video, passing its path and its position in
     * mVideoDatas under a key read from resources.
     */
    private void loadVideoPlayer(VideoData item) {
        Intent intent = new Intent(mContext, Activity_VideoPlay.class);
        // NEW_TASK lets mContext start an activity even when it is not an Activity. CLEAR_TOP
        // closes any activities above an existing player in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY", "FromVideoAlbum");
        intent.putExtra(Intent.EXTRA_TEXT, item.getVideoFullPath());
        intent.putExtra(mContext.getResources().getString(R.string.video_position_key), mVideoDatas.indexOf(item));
        mContext.startActivity(intent);
    }

    // Picks the first ad network at random and falls back to the others on failure
    private void loadNativeAds(Activity activity, final FrameLayout frameLayout) {

        // This gives about a 50/50 choice of which helper is tried first.
        boolean random = new Random().nextBoolean();
        if (random) {
            // Order: NativeFanHelper, then the app-install ad, then the content ad with a null
            // listener, so a last failure is not reported.
            NativeFanHelper.loadNative(activity, frameLayout, new OnAdsLoaderListener() {

                @Override
                public void onLoadAdFailed(int code) {
                    NativeAdmobHelper.loadAppInstallAd(activity, frameLayout, true, new OnAdsLoaderListener() {

                        @Override
                        public void onLoadAdFailed(int code) {
                            NativeAdmobHelper.loadContentAd(activity, frameLayout, null);
                        }
                    });
                }
            });
        } else {
            // Order: app-install ad, then content ad, then NativeFanHelper; a failure of the last
            // one is ignored.
            NativeAdmobHelper.loadAppInstallAd(activity, frameLayout, true, new OnAdsLoaderListener() {

                @Override
                public void onLoadAdFailed(int code) {
                    NativeAdmobHelper.loadContentAd(activity, frameLayout, new OnAdsLoaderListener() {
                        @Override
                        public void onLoadAdFailed(int code) {
                            NativeFanHelper.loadNative(activity, frameLayout, new OnAdsLoaderListener() {
                                @Override
                                public void onLoadAdFailed(int code) {
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
