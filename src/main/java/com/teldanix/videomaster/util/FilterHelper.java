/*
 * Keeps one static table of twelve `InstaFilter` slots shared by all callers. The table is created
 * on the first `getFilter` call, filled slot by slot on demand, and emptied by `destroyFilters`.
 */
package com.teldanix.videomaster.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.insta.IFAmaroFilter;
import org.insta.IFEarlybirdFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFNashvilleFilter;
import org.insta.IFNormalFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSutroFilter;
import org.insta.IFToasterFilter;
import org.insta.IFWaldenFilter;
import org.insta.InstaFilter;

public class FilterHelper extends GPUImageFilter {

    private final static int FILTER_NUM = 12;
    private static InstaFilter[] filters;

    /**
     * Destroys each built filter and clears its slot, and ignores any Throwable so one failing
     * filter does not stop the loop; the array itself is kept so `getFilter` can refill it.
     */
    public static void destroyFilters() {
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
                try {
                    if (filters[i] != null) {
                        filters[i].destroy();
                        filters[i] = null;
                    }
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Each call builds a fresh instance for the index and replaces what the slot held; types 0 and
     * 5 both give `IFNormalFilter`. An index outside 0 to 11 matches no case and then throws
     * `ArrayIndexOutOfBoundsException` at the return.
     */
    public static InstaFilter getFilter(Context context, int type) {
        if (filters == null) {
            filters = new InstaFilter[FILTER_NUM];
        }
        switch (type) {
            case 0:
                // If this constructor throws, the Throwable is dropped and the slot keeps its
                // earlier value, which may be null.
                try {
                    filters[type] = new IFNormalFilter(context);
                } catch (Throwable t) {
                }
                break;
            case 1:
                filters[type] = new IFNashvilleFilter(context);
                break;
            case 2:
                filters[type] = new IFHefeFilter(context);
                break;
            case 3:
                filters[type] = new IFWaldenFilter(context);
                break;
            case 4:
                filters[type] = new IFHudsonFilter(context);
                break;
            case 5:
                filters[type] = new IFNormalFilter(context);
                break;
            case 6:
                filters[type] = new IFEarlybirdFilter(context);
                break;
            case 7:
                filters[type] = new IFAmaroFilter(context);
                break;
            case 8:
                filters[type] = new IFRiseFilter(context);
                break;
            case 9:
                filters[type] = new IFLomofiFilter(context);
                break;
            case 10:
                filters[type] = new IFSutroFilter(context);
                break;
            case 11:
                filters[type] = new IFToasterFilter(context);
                break;
        }
        return filters[type];
    }

}
