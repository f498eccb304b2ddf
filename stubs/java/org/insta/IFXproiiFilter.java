/* Stand-in for org.insta.IFXproiiFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFXproiiFilter extends InstaFilter {

    public IFXproiiFilter(Context context) {
        super(context);
    }
}
