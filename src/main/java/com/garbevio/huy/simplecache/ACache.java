/*
 * Keeps one file per key under cacheDir/ACache, holding a Java-serialized ArrayList. A single
 * instance is shared and is rebuilt if the cache folder changes. put and getAsObjectList are
 * synchronized on that instance, so a read never sees a file half written by another thread of the
 * same instance. Any failure is printed, and it then leaves no file after put or returns null from
 * get.
 */
package com.garbevio.huy.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file cache of lists under the app's cache folder, one file per key. The list elements must be
 * Serializable.
 */
public class ACache {
    private static final String DIR_NAME = "ACache";

    /**
     * Replaced rather than reused when a context gives a different cache folder.
     */
    private static ACache instance;

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // Compares File paths, so two contexts of the same app share one instance.
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    /**
     * Writes the list under the key, replacing what was stored.
     */
    public synchronized <T> void put(String key, List<T> value) {
        // Created on every put, because the folder may have been cleared since the last one.
        cacheDir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileFor(key)));
            // Copying into an ArrayList gives a stream of one known Serializable type, whatever
            // List type the caller passed.
            out.writeObject(new ArrayList<T>(value));
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file, so a later read finds nothing instead of a broken
            // stream.
            fileFor(key).delete();
        } finally {
            close(out);
        }
    }

    /**
     * Reads the list stored under the key, as an ArrayList. Returns null when nothing is stored,
     * or when the stored data cannot be read as a list of clazz.
     */
    public synchronized <T> List<T> getAsObjectList(String key, Class<T> clazz) {
        File file = fileFor(key);
        // A missing file gives null rather than an empty list, so callers can tell "never stored"
        // from "stored empty".
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Data that is not a List throws a ClassCastException here, which the catch turns into
            // null.
            List<?> stored = (List<?>) in.readObject();
            ArrayList<T> list = new ArrayList<T>(stored.size());
            for (Object item : stored) {
                // An element of another class fails the cast and the whole read returns null; null
                // elements pass through.
                list.add(clazz.cast(item));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File fileFor(String key) {
        // The file name is the key's hash code in decimal, possibly negative, so keys with equal
        // hash codes map to the same file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * Errors on close are dropped, so they never replace the result or the exception of the read
     * or write.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
