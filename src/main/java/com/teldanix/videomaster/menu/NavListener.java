/*
 * Callback fired when the side menu's upgrade item is picked.
 */
package com.teldanix.videomaster.menu;

public interface NavListener {
	void onUpgrade();
}
