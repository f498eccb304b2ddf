/*
 * Maps an integer position to a new GPUImage filter from org.insta, each built with the given
 * context. Every call constructs a fresh instance, so no two callers share one filter object. The
 * switch covers 0 through 17. Any other value, negative ones included, gives the Normal filter
 * rather than failing.
 */
package com.teldanix.videomaster.util;

import android.content.Context;

import org.insta.IF1977Filter;
import org.insta.IFAmaroFilter;
import org.insta.IFBrannanFilter;
import org.insta.IFEarlybirdFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFInkwellFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFLordkelFilter;
import org.insta.IFNashvilleFilter;
import org.insta.IFNormalFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSierraFilter;
import org.insta.IFSutroFilter;
import org.insta.IFToasterFilter;
import org.insta.IFValenciaFilter;
import org.insta.IFWaldenFilter;
import org.insta.IFXproiiFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The photo editor's filters by their index in AddTextActivity's filter list.
 */
public class InstaFilterUtils {

    /**
     * Returns a new filter for the index, in the order Normal, Amaro, Rise, Hudson, Xproii,
     * Sierra, Lomofi, Earlybird, Sutro, Toaster, Brannan, Inkwell, Walden, Hefe, Valencia,
     * Nashville, 1977, Lordkel. Any other index gives Normal.
     */
    public static GPUImageFilter getFilter(int index, Context context) {
        // Each case value is a position in the order listed above, e.g. 16 builds the 1977 filter
        // and 17 builds Lordkel. Renumbering cases without matching the list's order would give
        // entries the wrong look.
        switch (index) {
            case 1:
                return new IFAmaroFilter(context);
            case 2:
                return new IFRiseFilter(context);
            case 3:
                return new IFHudsonFilter(context);
            case 4:
                return new IFXproiiFilter(context);
            case 5:
                return new IFSierraFilter(context);
            case 6:
                return new IFLomofiFilter(context);
            case 7:
                return new IFEarlybirdFilter(context);
            case 8:
                return new IFSutroFilter(context);
            case 9:
                return new IFToasterFilter(context);
            case 10:
                return new IFBrannanFilter(context);
            case 11:
                return new IFInkwellFilter(context);
            case 12:
                return new IFWaldenFilter(context);
            case 13:
                return new IFHefeFilter(context);
            case 14:
                return new IFValenciaFilter(context);
            case 15:
                return new IFNashvilleFilter(context);
            case 16:
                return new IF1977Filter(context);
            case 17:
                return new IFLordkelFilter(context);
            // Case 0 shares the default branch, so 0, 18 and -1 all return a new IFNormalFilter.
            case 0:
            default:
                return new IFNormalFilter(context);
        }
    }
}
