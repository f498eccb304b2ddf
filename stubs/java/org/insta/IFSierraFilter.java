/* Stand-in for org.insta.IFSierraFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFSierraFilter extends InstaFilter {

    public IFSierraFilter(Context context) {
        super(context);
    }
}
