/* Stand-in for org.insta.IFLomofiFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFLomofiFilter extends InstaFilter {

    public IFLomofiFilter(Context context) {
        super(context);
    }
}
