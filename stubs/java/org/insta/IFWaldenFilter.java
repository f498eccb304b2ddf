/* Stand-in for org.insta.IFWaldenFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFWaldenFilter extends InstaFilter {

    public IFWaldenFilter(Context context) {
        super(context);
    }
}
