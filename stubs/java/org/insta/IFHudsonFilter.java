/* Stand-in for org.insta.IFHudsonFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFHudsonFilter extends InstaFilter {

    public IFHudsonFilter(Context context) {
        super(context);
    }
}
