/* Stand-in for org.insta.IFLordkelFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFLordkelFilter extends InstaFilter {

    public IFLordkelFilter(Context context) {
        super(context);
    }
}
