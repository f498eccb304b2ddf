/* Stand-in for org.insta.IFInkwellFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFInkwellFilter extends InstaFilter {

    public IFInkwellFilter(Context context) {
        super(context);
    }
}
