/* Stand-in for org.insta.IF1977Filter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IF1977Filter extends InstaFilter {

    public IF1977Filter(Context context) {
        super(context);
    }
}
