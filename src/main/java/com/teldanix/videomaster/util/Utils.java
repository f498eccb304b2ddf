/*
 * Holds small app-wide actions: styling a menu item's title with a bundled font, and building the
 * share, store and feedback intents. Each action builds one intent and starts it at once, taking
 * the store URL prefix and the developer address from MyConfig.
 */
package com.teldanix.videomaster.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MenuItem;

import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.apprater.GoogleMarket;
import com.teldanix.videomaster.data.FontProvider;
import com.teldanix.videomaster.merge.MergeModes;

/**
 * Menu fonts and the drawer's share, rate and feedback actions.
 */
public class Utils {

    /**
     * The font the menu titles are drawn in.
     */
    private static final String MENU_FONT = "UTM Helve";

    /**
     * Redraws the item's title in the menu font.
     */
    public static void applyFontToMenuItem(Context context, MenuItem mi) {
        // The typeface is looked up through a new FontProvider on each call. MergeModes then
        // rebuilds the title as a spannable in that font.
        Typeface font = new FontProvider(context.getResources()).getTypeface(MENU_FONT);
        mi.setTitle(MergeModes.getSpannableString(context, font, mi.getTitle().toString()));
    }

    /**
     * Offers the app's store link to any app that shares text.
     */
    public static void shareApplication(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is the store URL prefix followed directly by this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, MyConfig.URL_STORE + activity.getPackageName());
        // The chooser, titled with the app name, makes the user pick the target app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Opens the package's page in the store app.
     */
    public static void openMarket(Activity activity, String packageName) {
        GoogleMarket market = new GoogleMarket();
        // overridePackageName makes the URI built next point at packageName, so any package's page
        // can be opened.
        market.overridePackageName(packageName);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(activity)));
    }

    /**
     * Opens a mail to the developer. The caller passes the application context, so the mail app
     * starts in a new task.
     */
    public static void sendFeedBack(Context context) {
        // ACTION_SENDTO with a mailto Uri limits the targets to mail apps, and the subject is
        // prefilled with the app name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MyConfig.DEV_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Android refuses to start an activity from a non-activity context unless this flag is
        // set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
