/* Stand-in for org.insta.IFNormalFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFNormalFilter extends InstaFilter {

    public IFNormalFilter(Context context) {
        super(context);
    }
}
