/*
 * Base for store link builders: subclasses build a store URI, using the app's own package name
 * unless a replacement has been set.
 */
package com.teldanix.videomaster.apprater;

import android.content.Context;
import android.net.Uri;

public abstract class Market {

  /**
   * Static, so a name set through any instance applies to every Market subclass.
   */
  protected static String packageName;

  public void overridePackageName(String _packageName) {
    packageName = _packageName;
  }

  /**
   * Override this method to generate Market's specific URI
   */
  protected abstract Uri getMarketURI(Context context);

  protected static String getPackageName(Context context) {
    return packageName != null ? packageName : context.getPackageName();
  }
}
