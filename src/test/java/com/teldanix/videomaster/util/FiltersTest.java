/*
 * Checks two filter lookups. InstaFilterUtils maps each index of the editor's list to a filter
 * class. FilterHelper builds one filter per type, keeps the latest in a slot, and destroys every
 * kept filter on destroyFilters. A shadow replaces GPUImageFilter.destroy() with a record of which
 * filter was destroyed, in call order, so the tests can compare both identity and order.
 */
package com.teldanix.videomaster.util;

import android.content.Context;

import org.insta.InstaFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * InstaFilterUtils (the photo editor's filter list) and FilterHelper (one kept filter per type).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FiltersTest.ShadowDestroyedFilter.class)
public class FiltersTest {

    /** Records each GPUImageFilter.destroy(). */
    @Implements(GPUImageFilter.class)
    public static class ShadowDestroyedFilter {
        /**
         * The list is static and shared by all tests, so setUp clears it.
         */
        static final List<GPUImageFilter> DESTROYED = new ArrayList<>();
        @RealObject
        GPUImageFilter filter;

        @Implementation
        public void destroy() {
            DESTROYED.add(filter);
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowDestroyedFilter.DESTROYED.clear();
        // Empties any slots left by an earlier test in the same run, and the destroy records that
        // this produces are cleared just after.
        FilterHelper.destroyFilters();
        ShadowDestroyedFilter.DESTROYED.clear();
    }

    @Test
    public void eachIndexOfTheEditorsListGivesTheFilterOfItsName() {
        String[] names = {"Normal", "Amaro", "Rise", "Hudson", "Xproii", "Sierra", "Lomofi",
                "Earlybird", "Sutro", "Toaster", "Brannan", "Inkwell", "Walden", "Hefe", "Valencia",
                "Nashville", "1977", "Lordkel"};
        for (int i = 0; i < names.length; i++) {
            // Indices 0 to 17 map, in order, to the names above.
            assertEquals("IF" + names[i] + "Filter", InstaFilterUtils.getFilter(i, context).getClass().getSimpleName());
        }
    }

    @Test
    public void helperKeepsTheLastFilterOfEachTypeAndDestroysThemAllOnce() {
        // Types 0 and 5 both give the Normal filter.
        String[] names = {"Normal", "Nashville", "Hefe", "Walden", "Hudson", "Normal", "Earlybird",
                "Amaro", "Rise", "Lomofi", "Sutro", "Toaster"};
        List<InstaFilter> kept = new ArrayList<>();
        for (int type = 0; type < names.length; type++) {
            InstaFilter filter = FilterHelper.getFilter(context, type);
            assertEquals("IF" + names[type] + "Filter", filter.getClass().getSimpleName());
            kept.add(filter);
        }
        // A second call builds a new filter, which takes the slot; the first is not destroyed.
        InstaFilter again = FilterHelper.getFilter(context, 2);
        // Each call makes a new instance, so the kept entry for index 2 is replaced to match the
        // slot.
        assertNotSame(kept.get(2), again);
        kept.set(2, again);
        // Nothing is destroyed before destroyFilters, not even the filter that was replaced.
        assertEquals(0, ShadowDestroyedFilter.DESTROYED.size());

        FilterHelper.destroyFilters();
        assertEquals(kept.size(), ShadowDestroyedFilter.DESTROYED.size());
        for (int i = 0; i < kept.size(); i++) {
            // Filters are destroyed in type order, 0 to 11, the same order in which kept was
            // filled.
            assertSame(kept.get(i), ShadowDestroyedFilter.DESTROYED.get(i));
        }
        // The slots are empty now: nothing is destroyed twice.
        FilterHelper.destroyFilters();
        assertEquals(kept.size(), ShadowDestroyedFilter.DESTROYED.size());
    }
}
