/* Stand-in for org.insta.IFHefeFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFHefeFilter extends InstaFilter {

    public IFHefeFilter(Context context) {
        super(context);
    }
}
