/*
 * Builds the side menu for an AppCompatActivity. init sets the toolbar as the action bar and
 * injects the sliding drawer layout. It then fills the drawer's RecyclerView with six items whose
 * icons and titles come from two resource arrays indexed by the POS_ constants. Picking an item
 * closes the menu and, after a 200 ms delay, shares the app, opens the market page, sends
 * feedback, opens the policy or settings screen, or passes the upgrade request to the registered
 * NavListener. init must run first: start, color and the menu open/close queries all use the state
 * it stores.
 */
package com.teldanix.videomaster.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.PolicyActivity;
import com.teldanix.videomaster.activity.SettingsActivity;
import com.teldanix.videomaster.util.Utils;
import com.garbevio.huy.baseads.asyntask.IHandlerDelay;
import com.garbevio.huy.baseads.utils.UtilWork;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;

import java.util.Arrays;

public class NavHelper {
    /**
     * Log tag for init failures, the fully qualified class name.
     */
    private static final String tag = NavHelper.class.getName();

    /**
     * These values index both the title and icon resource arrays. The adapter list is built in
     * this same order, so the position given to onItemSelected equals one of these constants.
     */
    private static final int POS_SETTING = 0;
    private static final int POS_UPGRADE = 1;
    private static final int POS_SHARE = 2;
    private static final int POS_RATE = 3;
    private static final int POS_CONTACT = 4;
    private static final int POS_POLICY = 5;

    private Toolbar toolbar;
    private Drawable[] screenIcons;
    private String[] screenTitles;
    private SlidingRootNav slidingRootNav;
    /**
     * Optional. Only the upgrade item uses it, and with no listener set that item does nothing.
     */
    private NavListener navListener;
    /**
     * Kept from init so start, color and the delayed menu actions can reach the activity later.
     */
    private AppCompatActivity activity;

    /**
     * Call after the activity's content view is set, because both the toolbar and the list are
     * found with findViewById. savedInstanceState may be null on a first launch.
     */
    public void init(final AppCompatActivity activity, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        // If either call throws, init logs and returns before building the menu, so slidingRootNav
        // stays null and no items are set up.
        try {
            toolbar = activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "init error. can't fint R.id.toolbar");
            return;
        }
        // The menu starts closed, and taps on the content are blocked while it is open. The saved
        // state lets the library restore the menu across activity recreation.
        slidingRootNav = new SlidingRootNavBuilder(activity)
                .withToolbarMenuToggle(toolbar)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .inject();

        // Both arrays must be loaded before the adapter is built, since createItemFor indexes
        // them. Each array needs at least six entries, or createItemFor throws
        // ArrayIndexOutOfBoundsException.
        screenIcons = loadScreenIcons(activity.getApplicationContext());
        screenTitles = loadScreenTitles(activity.getApplicationContext());

        final DrawerAdapter adapter = new DrawerAdapter(Arrays.asList(
                createItemFor(POS_SETTING),
                createItemFor(POS_UPGRADE),
                createItemFor(POS_SHARE),
                createItemFor(POS_RATE),
                createItemFor(POS_CONTACT),
                createItemFor(POS_POLICY)));
        adapter.setListener(new DrawerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position) {
                NavHelper.this.slidingRootNav.closeMenu();
                // run the action after the menu has had time to close
                UtilWork.handlerDelay(200, new IHandlerDelay() {
                    @Override
                    public void doWork() {
                        // position is final, so the delayed work sees the tapped row. For example,
                        // tapping the third row gives 2, which is POS_SHARE.
                        if (position == POS_SHARE) {
                            Utils.shareApplication(activity);
                        } else if (position == POS_UPGRADE) {
                            if (navListener != null) {
                                navListener.onUpgrade();
                            }
                        } else if (position == POS_RATE) {
                            Utils.openMarket(activity, activity.getPackageName());
                        } else if (position == POS_CONTACT) {
                            Utils.sendFeedBack(activity.getApplicationContext());
                        } else if (position == POS_POLICY) {
                            start(PolicyActivity.class);
                        } else if (position == POS_SETTING) {
                            start(SettingsActivity.class);
                        }
                    }
                });
            }
        });

        // The lookup comes after inject(), which adds the menu layout to the activity.
        RecyclerView list = activity.findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
    }

    public void setNavListener(NavListener navListener) {
        this.navListener = navListener;
    }

    /**
     * Uses request code 100, so results return to the hosting activity's onActivityResult. It
     * relies on init having stored activity.
     */
    public void start(Class act) {
        activity.startActivityForResult(new Intent(activity, act), 100);
    }

    /**
     * Items are white when idle and take colorAccent when selected. position is the shared index
     * into screenIcons and screenTitles.
     */
    private DrawerItem createItemFor(int position) {
        return new SimpleItem(screenIcons[position], screenTitles[position])
                .withIconTint(color(R.color.white))
                .withTextTint(color(R.color.white))
                .withSelectedIconTint(color(R.color.colorAccent))
                .withSelectedTextTint(color(R.color.colorAccent));
    }

    private String[] loadScreenTitles(Context context) {
        return context.getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    /**
     * An entry whose resource id reads as 0 (not a resource reference) leaves its slot null.
     * recycle returns the TypedArray to the system once all ids are read.
     */
    private Drawable[] loadScreenIcons(Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] icons = new Drawable[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            int id = ta.getResourceId(i, 0);
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(context, id);
            }
        }
        ta.recycle();
        return icons;
    }

    /**
     * Resolves a color resource to an ARGB int through the application context.
     */
    @ColorInt
    private int color(@ColorRes int res) {
        return ContextCompat.getColor(activity.getApplicationContext(), res);
    }

    public boolean isOpenMenuNav(){
        return slidingRootNav.isMenuOpened();
    }

    /**
     * Does nothing if init never built the menu or the menu is already closed.
     */
    public void closeMenuNav() {
        if (slidingRootNav != null && slidingRootNav.isMenuOpened())
            slidingRootNav.closeMenu();
    }

    /**
     * Does nothing if init never built the menu or the menu is already open.
     */
    public void openMenuNav() {
        if (slidingRootNav != null && slidingRootNav.isMenuClosed())
            slidingRootNav.openMenu();
    }
}
