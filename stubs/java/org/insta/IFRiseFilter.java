/* Stand-in for org.insta.IFRiseFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFRiseFilter extends InstaFilter {

    public IFRiseFilter(Context context) {
        super(context);
    }
}
