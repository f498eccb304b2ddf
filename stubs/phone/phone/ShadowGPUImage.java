/* Stand-in for the GPU renderer (the phone has none): GPUImage's filtered bitmap comes back unfiltered. */
package phone;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The renderer's plain stand-in: the phone under Robolectric has no GPU (GPUImage's off-screen
 * rendering needs EGL), so a filtered picture comes back as an unfiltered copy of the bitmap.
 * getBitmapWithFilterApplied() hands its current image to this method.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
