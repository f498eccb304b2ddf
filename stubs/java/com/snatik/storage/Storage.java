/* Stand-in for com.snatik.storage.Storage (android-storage, not served): only createFile(path,
   Bitmap), which writes the bitmap as a PNG file. */
package com.snatik.storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class Storage {

    public Storage(Context context) {
    }

    /** Returns whether the file was written. */
    public boolean createFile(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
