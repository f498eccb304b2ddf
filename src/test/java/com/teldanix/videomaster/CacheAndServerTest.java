/*
 * Tests CacheAndServer's frame and sticker loaders against a content server started once for the
 * class. A listener records each delivered list and each error in order. Each test seeds or checks
 * the ACache entry under frame or sticker_list_url, calls a loader, and idles the main looper so
 * the server result can arrive. AsyncTask work runs inline and only its result is posted, so
 * anything delivered before the idle came from the cache.
 */
package com.teldanix.videomaster;

import android.content.Context;
import android.os.Looper;

import com.garbevio.huy.simplecache.ACache;
import com.teldanix.videomaster.data.ImageFolder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * CacheAndServer's cache-first rule against the content server stand-in (stubs/server, whose frame
 * folder holds frame1..3.png and whose sticker folder holds the packs circles and diamonds of
 * 1..3.png each).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAndServerTest {
    /**
     * The server's base URL, on which every expected URL is built, including the made-up cached
     * ones.
     */
    private static String base;
    private Context context;
    /**
     * Each onSuccess call adds one list, so the outer list's size counts deliveries and its order
     * shows which came first.
     */
    private final List<List<String>> frames = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    private final CacheAndServer.OnTaskFrameCompleted frameListener = new CacheAndServer.OnTaskFrameCompleted() {
        @Override
        public void onSuccess(List<String> list) {
            frames.add(list);
        }

        @Override
        public void onError(String mess) {
            errors.add(mess);
        }
    };

    @BeforeClass
    public static void startServer() {
        // Before MyConfig loads, so its URLs follow the stand-in.
        base = ContentServer.start(0);
    }

    @Before
    public void setUp() {
        // Never let a request reach the real address.
        assertEquals(base, MyConfig.URL_BASE);
        context = RuntimeEnvironment.getApplication();
        // The server is read inside execute(); its result still reaches the listener only
        // through the main looper (onPostExecute), as on the phone.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static List<String> serverFrames() {
        return Arrays.asList(base + "/2018/VideoMaker/frame/frame1.png",
                base + "/2018/VideoMaker/frame/frame2.png",
                base + "/2018/VideoMaker/frame/frame3.png");
    }

    /**
     * Builds count URLs distinct from the server's frames, so a cached delivery can be told from a
     * server one; the lengths 1 and 4 fall on either side of the server's 3.
     */
    private static ArrayList<String> cachedFrames(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(base + "/cached/" + i + ".png");
        }
        return list;
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A cached list

    @Test
    public void cachedListIsDeliveredAtOnce() {
        ArrayList<String> cached = cachedFrames(1);
        ACache.get(context).put("frame", cached);

        CacheAndServer.loadFrameAndListener(context, frameListener);

        // The looper was never idled, so the only delivery is the cached list, handed over during
        // the load call itself.
        assertEquals(Arrays.asList(cached), frames);
    }

    @Test
    public void longerServerListReplacesTheCachedOne() {
        ArrayList<String> cached = cachedFrames(1);
        ACache.get(context).put("frame", cached);

        CacheAndServer.loadFrameAndListener(context, frameListener);
        idleMainLooper();

        // There are two deliveries: the cached single item first, then the server's three, which
        // also overwrite the cache.
        assertEquals(Arrays.asList(cached, serverFrames()), frames);
        assertEquals(serverFrames(), ACache.get(context).getAsObjectList("frame", String.class));
    }

    @Test
    public void shorterServerListIsDropped() {
        ArrayList<String> cached = cachedFrames(4);
        ACache.get(context).put("frame", cached);

        CacheAndServer.loadFrameAndListener(context, frameListener);
        idleMainLooper();

        // The server's three items are fewer than the four cached, so there is no second delivery
        // and the cache keeps all four.
        assertEquals(Arrays.asList(cached), frames);
        assertEquals(cached, ACache.get(context).getAsObjectList("frame", String.class));
    }

    // No cache

    @Test
    public void withoutCacheTheServerListIsDeliveredAndCached() {
        assertNull(ACache.get(context).getAsObjectList("frame", String.class));

        CacheAndServer.loadFrameAndListener(context, frameListener);
        idleMainLooper();

        // With nothing cached there is a single delivery, which arrives only after the idle and
        // comes from the server.
        assertEquals(Arrays.asList(serverFrames()), frames);
        assertEquals(serverFrames(), ACache.get(context).getAsObjectList("frame", String.class));
        assertEquals(0, errors.size());
    }

    @Test
    public void withoutCacheTheServerStickerPacksAreDeliveredAndCached() {
        final List<List<ImageFolder>> packs = new ArrayList<>();
        assertNull(ACache.get(context).getAsObjectList("sticker_list_url", ImageFolder.class));

        CacheAndServer.loadStickerAndListener(context, new CacheAndServer.OnTaskStickerCompleted() {
            @Override
            public void onSuccess(List<ImageFolder> list) {
                packs.add(list);
            }

            @Override
            public void onError(String mess) {
                errors.add(mess);
            }
        });
        idleMainLooper();

        // Exactly one delivery, because there was no cached pack list to hand over first.
        assertEquals(1, packs.size());
        assertPacks(packs.get(0));
        assertPacks(ACache.get(context).getAsObjectList("sticker_list_url", ImageFolder.class));
        assertEquals(0, errors.size());
    }

    /**
     * Each pack's folder URL ends with a slash, and each image URL is that folder plus 1.png,
     * 2.png or 3.png; for example the second diamonds image is the folder plus diamonds/2.png.
     */
    private static void assertPacks(List<ImageFolder> packs) {
        String folder = base + "/2018/VideoMaker/sticker/sticker/";
        assertEquals(2, packs.size());
        // Packs are expected in this order, circles before diamonds, both in the delivered list
        // and in the cache.
        String[] names = {"circles/", "diamonds/"};
        for (int i = 0; i < names.length; i++) {
            ImageFolder pack = packs.get(i);
            assertEquals(folder + names[i], pack.getUrlFolder());
            assertEquals(3, pack.getImageList().size());
            for (int j = 0; j < 3; j++) {
                // Server images carry no assets path, only a URL.
                assertNull(pack.getImageList().get(j).getAssetsPath());
                assertEquals(folder + names[i] + (j + 1) + ".png", pack.getImageList().get(j).getUrl());
            }
        }
    }
}
