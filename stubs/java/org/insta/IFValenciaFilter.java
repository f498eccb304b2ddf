/* Stand-in for org.insta.IFValenciaFilter (not served): a pass-through InstaFilter. */
package org.insta;

import android.content.Context;

/**
 * Adds nothing to InstaFilter; the context only reaches its constructor.
 */
public class IFValenciaFilter extends InstaFilter {

    public IFValenciaFilter(Context context) {
        super(context);
    }
}
