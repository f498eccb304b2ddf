/* Stand-in for myflipboard.bottomsheet.commons.BottomSheetFragment (Flipboard bottomsheet-commons,
   not served): a support Fragment base class; subclasses supply the view. */
package myflipboard.bottomsheet.commons;

import android.support.v4.app.Fragment;

/**
 * Adds nothing to the support Fragment.
 */
public class BottomSheetFragment extends Fragment {
}
