/* Stand-in for org.insta.IFToasterFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFToasterFilter extends InstaFilter {

    public IFToasterFilter(Context context) {
        super(context);
    }
}
