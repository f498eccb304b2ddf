/* Stand-in for org.insta.IFSutroFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFSutroFilter extends InstaFilter {

    public IFSutroFilter(Context context) {
        super(context);
    }
}
