/* Stand-in for org.insta.InstaFilter (not served): the base of the org.insta filters, a plain
   pass-through GPUImageFilter with GPUImageFilter's default shaders. */
package org.insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaFilter extends GPUImageFilter {

    public InstaFilter(Context context) {
        // The context is never kept, so nothing here can load a texture or shader file.
        super();
    }
}
