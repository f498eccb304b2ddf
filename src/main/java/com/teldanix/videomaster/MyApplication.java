/*
 * Extends BaseApplication, so ads and purchase state come from the same preferences, and adds the
 * slideshow's state held in memory for the whole process: the selected photos, the chosen frame,
 * and the listener for merge progress. Screens reach it through getInstance, set in onCreate. A
 * separate preferences file holds the app's own strings.
 */
package com.teldanix.videomaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbevio.huy.baseads.base.BaseApplication;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.merge.AppConstants;
import com.teldanix.videomaster.myinterface.OnProgressReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the photo selection of the slideshow, the chosen frame, and the receiver
 * of the background merge's progress.
 */
public class MyApplication extends BaseApplication {
    /**
     * The slide size; a chosen frame is scaled to it.
     */
    public static int VIDEO_WIDTH = 720;
    /**
     * Public and mutable, so every reader sees the last value written.
     */
    public static int VIDEO_HEIGHT = 720;

    public static boolean isStartSave, isEndSave, isStoryAdded, isStartRemoved, isLastRemoved;

    /**
     * Null until onCreate, so getInstance must not be called earlier, for example from a static
     * initializer run before the Application starts.
     */
    private static MyApplication instance;

    /**
     * Final, but the list itself is shared and changed in place; getSelectedImages returns this
     * same list, not a copy.
     */
    public final ArrayList<ImageData> selectedImages = new ArrayList<>();
    public boolean isEditModeEnable;
    private String frame = "";
    private OnProgressReceiver onProgressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean isPremium() {
        // The same field BaseApplication loads from KEY_PURCHASE.
        return isPurchase;
    }

    public List<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void removeSelectedImage(int index) {
        // An index outside 0 to size - 1 throws IndexOutOfBoundsException.
        selectedImages.remove(index);
    }

    public void clearAllSelection() {
        selectedImages.clear();
    }

    /**
     * "" means no frame.
     */
    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        // Null is stored as "", so getFrame never returns null.
        this.frame = frame == null ? "" : frame;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        // Null until a screen sets one, so callers must check before use.
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares full class names across all running services the system reports, so any service
        // of that class counts.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences preferences(Context context) {
        // A separate preferences file from BaseApplication's "base_ads".
        return context.getSharedPreferences(AppConstants.BINARY_SHAREDPREFERENCE, Context.MODE_PRIVATE);
    }

    public static String readStringFromSharedPreferences(Context context, String key) {
        // Null when the key was never saved.
        return preferences(context).getString(key, null);
    }

    public static void saveStringToSharedPreferences(Context context, String key, String value) {
        // apply writes in the background; a read right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
