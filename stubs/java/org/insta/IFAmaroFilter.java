/* Stand-in for org.insta.IFAmaroFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFAmaroFilter extends InstaFilter {

    public IFAmaroFilter(Context context) {
        super(context);
    }
}
