/* Stand-in for org.insta.IFBrannanFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFBrannanFilter extends InstaFilter {

    public IFBrannanFilter(Context context) {
        super(context);
    }
}
